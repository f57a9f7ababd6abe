/*
 * Asks the server to pay an order by sending the order id and a type value in a GET query, and
 * parses the reply into an OrderidResponse. The fields have defaults, id 0 and type 1, which apply
 * only when their setters are never called. start reads both fields when it builds the URL.
 */
package app.bellatro.cn.services.myorder;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.OrderidResponse;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class PayOrderRequest extends BaseRequset<OrderidResponse> {

	private long id = 0;
	private int type = 1;
	
	public PayOrderRequest(Object tag) {
		super(tag);
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getType() {
		return type;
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
		UrlDecorator decorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		decorator.append("order/GetPayOrder");
		decorator.add("orderId", id + "");
		// The int type is passed to add as it is, while the id above is turned into text first;
		// with the defaults the query carries orderId "0" and type 1.
		decorator.add("type", type);
		return decorator.toString();
	}

	@Override
	public void start(Response.Listener<OrderidResponse> listener, Response.ErrorListener errorListener) {
		setRequest(GsonRequest.newInstance(Method.GET, generateUrl(), OrderidResponse.class, getHeaders(), getBody(), listener, errorListener));
		executeRequest();
	}

}
