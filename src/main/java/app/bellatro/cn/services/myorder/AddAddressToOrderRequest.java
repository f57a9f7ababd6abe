/*
 * Asks the server to attach a saved address to an order through a GET call whose query carries the
 * order id, the address id and the user name. Callers set the three fields and then call start,
 * which builds the URL from their values at that moment. It wraps the URL and the two listeners in
 * a GsonRequest that expects a BaseResponse, then hands it to executeRequest.
 */
package app.bellatro.cn.services.myorder;

import app.bellatro.cn.services.NetworkConstants;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class AddAddressToOrderRequest extends BaseRequset<BaseResponse> {

	
	private long orderId;
	private long addressId;
	private String userName;
	
	
	public long getOrderId() {
		return orderId;
	}
	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
	public long getAddressId() {
		return addressId;
	}
	public void setAddressId(long addressId) {
		this.addressId = addressId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	

	public AddAddressToOrderRequest(Object tag) {
		super(tag);
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public String generateUrl() {
		UrlDecorator decorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		decorator.append("order/GetUpdateAdress");
		decorator.add("orderId", orderId + "");
		decorator.add("addressId",addressId + "");
		// Only the user name goes through encodeParam; the two longs are concatenated with "" and
		// become decimal text, for example 42 becomes "42", and an unset id is sent as "0".
		decorator.add("userName", UrlDecorator.encodeParam(userName));
		return decorator.toString();
	}

	@Override
	public void start(Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
		setRequest(GsonRequest.newInstance(Method.GET, generateUrl(), BaseResponse.class, getHeaders(), getBody(), listener, errorListener));
		executeRequest();

	}

}
