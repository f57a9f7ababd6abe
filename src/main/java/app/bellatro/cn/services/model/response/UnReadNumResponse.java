/*
 * Response type whose payload is a single int, zero until set.
 */
package app.bellatro.cn.services.model.response;

import org.hm.aloha.framework.network.BaseResponse;

public class UnReadNumResponse extends BaseResponse {

	public int data;
}
