/*
 * Asks the server to change an order's price through a GET query that carries the order id and the
 * new price, and parses the reply into a BaseResponse. The price is held as a String and sent
 * without encodeParam. start reads both fields when it builds the URL, so they must be set first.
 */
package app.bellatro.cn.services.myorder;

import app.bellatro.cn.services.NetworkConstants;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class UpdateOrderPriceRequest extends BaseRequset<BaseResponse> {

	private long orderId;
	private String price;
	
	
	
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public long getOrderId() {
		return orderId;
	}
	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
	
	public UpdateOrderPriceRequest(Object tag) {
		super(tag);
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public String generateUrl() {
		UrlDecorator decorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		decorator.append("order/GetUpdatePirce");
		decorator.add("id", orderId+"");
		// Concatenation with "" turns an unset null price into the text "null", while a value such
		// as "12.50" is sent as written.
		decorator.add("price", price + "");
		return decorator.toString();
	}

	@Override
	public void start(Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
		setRequest(GsonRequest.newInstance(Method.GET, generateUrl(), BaseResponse.class, getHeaders(), getBody(), listener, errorListener));
		executeRequest();
	}

}
