/*
 * Response type whose payload is a string, empty until set.
 */
package app.bellatro.cn.services.model.response;

import org.hm.aloha.framework.network.BaseResponse;

public class UserGetVerifycodeResponse extends BaseResponse {
	
	public String data = "";

}
