package app.bellatro.cn.services.myorder;

import app.bellatro.cn.services.model.response.MyOrderUnPaidResponse;

/**
 * My orders' "未付款" tab, parsed into MyOrderUnPaidResponse.
 */
public class GetMyOrderUnpaidRequest extends GetMyOrderListRequest<MyOrderUnPaidResponse> {

	public GetMyOrderUnpaidRequest(Object tag) {
		super(tag, MyOrderUnPaidResponse.class);
	}
}
