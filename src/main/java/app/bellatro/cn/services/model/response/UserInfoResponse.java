/*
 * Response type whose payload is one UserEntity object.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.UserEntity;

import org.hm.aloha.framework.network.BaseResponse;

public class UserInfoResponse extends BaseResponse {

	public UserEntity data;

}
