/*
 * Response type whose payload is one UserVipEntity object.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.UserVipEntity;

import org.hm.aloha.framework.network.BaseResponse;

public class UserVipResponse extends BaseResponse {

	public UserVipEntity data;

}
