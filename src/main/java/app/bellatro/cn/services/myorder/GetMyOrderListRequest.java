package app.bellatro.cn.services.myorder;

import app.bellatro.cn.services.NetworkConstants;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * Paged GET request to order/GetOrderList. The four order list requests send the same query to the
 * same path; the status says which orders are wanted and the response class tells the tabs apart.
 */
public abstract class GetMyOrderListRequest<T extends BaseResponse> extends BaseRequset<T> {

	private final Class<T> responseClass;
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * 0 all, 1 unpaid, 2 unsent, 3 unreceived.
	 */
	private int status;
	/**
	 * 0 my orders as buyer, 1 as seller.
	 */
	private int type;

	protected GetMyOrderListRequest(Object tag, Class<T> responseClass) {
		super(tag);
		this.responseClass = responseClass;
	}

	public void setpageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public String generateUrl() {
		UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		urlDecorator.append("order/GetOrderList");
		urlDecorator.add("pageIndex", pageIndex);
		urlDecorator.add("pageSize", pageSize);
		urlDecorator.add("status", status);
		urlDecorator.add("type", type);
		return urlDecorator.toString();
	}

	@Override
	public void start(Response.Listener<T> listener, Response.ErrorListener errorListener) {
		setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), responseClass,
				getHeaders(), getBody(), listener, errorListener));
		executeRequest();
	}

}
