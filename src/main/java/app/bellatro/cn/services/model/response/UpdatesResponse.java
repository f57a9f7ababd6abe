/*
 * Response type whose payload is one UpdatesEntity object.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.UpdatesEntity;

import org.hm.aloha.framework.network.BaseResponse;

public class UpdatesResponse extends BaseResponse {
	
	public UpdatesEntity data;
}
