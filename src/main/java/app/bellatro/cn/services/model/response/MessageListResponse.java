/*
 * Response type whose payload is one MessageListBean object.
 */
package app.bellatro.cn.services.model.response;

import app.bellatro.cn.services.model.entity.MessageListBean;

import org.hm.aloha.framework.network.BaseResponse;

public class MessageListResponse extends BaseResponse {

	public MessageListBean data;

}
