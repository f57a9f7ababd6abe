/*
 * Requests order/GetProcurement with productId, orderId, num and a fixed platform value, and
 * parses the reply as ContractDetailsResponse. Callers set the three fields through the setters
 * before start, since generateUrl reads them when start runs.
 */
package app.bellatro.cn.services.contract;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.ContractDetailsResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class CreateOrderRequest extends BaseRequset<ContractDetailsResponse> {

	/**
	 * Starts as an empty string rather than null, so generateUrl has a non-null value to add even
	 * if setProductId is never called.
	 */
	private String productId = "";

	private String orderId = "";

	/**
	 * Defaults to 1 and is sent as its decimal string; for example, setNum(3) sends "3".
	 */
	private int num = 1;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public CreateOrderRequest(Object tag) {
		super(tag);
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public String generateUrl() {
		UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		urlDecorator.append("order/GetProcurement");
		urlDecorator.add("productId", this.productId);
		urlDecorator.add("orderId", orderId);
		urlDecorator.add("num", num + "");
		// Always sends platform as the string "2", whatever the fields hold.
		urlDecorator.add("platform", 2 + "");
		return urlDecorator.toString();
	}

	@Override
	public void start(Response.Listener<ContractDetailsResponse> listener, Response.ErrorListener errorListener) {
		setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), ContractDetailsResponse.class,
				getHeaders(), getBody(), listener, errorListener));
		executeRequest();
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

}
