/*
 * Asks the server to close an order through a GET call whose query carries the order id, the
 * encoded user name and a purchaser flag. The fields are read only when start calls generateUrl,
 * so the setters must run first. The reply is parsed into a BaseResponse and delivered to the
 * given listener or error listener.
 */
package app.bellatro.cn.services.myorder;

import app.bellatro.cn.services.NetworkConstants;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class CancelOrderRequest extends BaseRequset<BaseResponse> {

	private long orderId;
	/**
	 * Defaults to false, and concatenation with "" turns it into the text "true" or "false" in the
	 * query.
	 */
	private boolean isPurchaser;
	private String userName;
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public boolean isPurchaser() {
		return isPurchaser;
	}
	public void setPurchaser(boolean isPurchaser) {
		this.isPurchaser = isPurchaser;
	}
	public long getOrderId() {
		return orderId;
	}
	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
	
	public CancelOrderRequest(Object tag) {
		super(tag);
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public String generateUrl() {
		UrlDecorator decorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		decorator.append("order/GetCloseOrder");
		// The order id is sent under the key "id", as decimal text; for example 1234 becomes
		// "1234".
		decorator.add("id", orderId +"");
		decorator.add("userName", UrlDecorator.encodeParam(userName));
		decorator.add("isPurchaser", isPurchaser + "");
		return decorator.toString();
	}

	@Override
	public void start(Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
		// getBody returns null, so the request carries no body and every input travels in the URL.
		setRequest(GsonRequest.newInstance(Method.GET, generateUrl(), BaseResponse.class, getHeaders(), getBody(), listener, errorListener));
		executeRequest();
	}

}
