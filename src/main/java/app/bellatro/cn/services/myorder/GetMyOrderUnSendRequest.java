package app.bellatro.cn.services.myorder;

import app.bellatro.cn.services.model.response.MyOrderUnSendResponse;

/**
 * My orders' "未发货" tab, parsed into MyOrderUnSendResponse.
 */
public class GetMyOrderUnSendRequest extends GetMyOrderListRequest<MyOrderUnSendResponse> {

	public GetMyOrderUnSendRequest(Object tag) {
		super(tag, MyOrderUnSendResponse.class);
	}
}
