/*
 * Response type whose payload is a single boolean, false until set.
 */
package app.bellatro.cn.services.model.response;

import org.hm.aloha.framework.network.BaseResponse;

public class AuthContactResponse extends BaseResponse {

	 public boolean data;
}
