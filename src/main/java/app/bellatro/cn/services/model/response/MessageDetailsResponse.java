/*
 * Response type whose payload is one MessageDetailsEntity object.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.MessageDetailsEntity;

import org.hm.aloha.framework.network.BaseResponse;

public class MessageDetailsResponse extends BaseResponse {

	public MessageDetailsEntity data;

}
