package app.bellatro.cn.services.myorder;

import app.bellatro.cn.services.model.response.MyOrderAllResponse;

/**
 * My orders' "全部" tab, parsed into MyOrderAllResponse.
 */
public class GetMyOrderAllRequest extends GetMyOrderListRequest<MyOrderAllResponse> {

	public GetMyOrderAllRequest(Object tag) {
		super(tag, MyOrderAllResponse.class);
	}
}
