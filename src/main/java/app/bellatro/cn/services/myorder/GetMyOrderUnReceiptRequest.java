package app.bellatro.cn.services.myorder;

import app.bellatro.cn.services.model.response.MyOrderUnReceiptResponse;

/**
 * My orders' "未收货" tab, parsed into MyOrderUnReceiptResponse.
 */
public class GetMyOrderUnReceiptRequest extends GetMyOrderListRequest<MyOrderUnReceiptResponse> {

	public GetMyOrderUnReceiptRequest(Object tag) {
		super(tag, MyOrderUnReceiptResponse.class);
	}
}
