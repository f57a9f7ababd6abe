/*
 * Asks the server to create a small order for one product and quantity, and parses the reply into
 * a CreateSmallOrderResponse. Both inputs are kept as strings and put into the query as they are,
 * with no encodeParam call, next to a fixed platform value. start builds the URL from the current
 * fields, so the setters must run before it.
 */
package app.bellatro.cn.services.myorder;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.CreateSmallOrderResponse;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class CreateSmallOrderRequest extends BaseRequset<CreateSmallOrderResponse> {

	private String productid;
	private String Num;
	
	
	public String getProductid() {
		return productid;
	}
	public void setProductid(String productid) {
		this.productid = productid;
	}
	public String getNum() {
		return Num;
	}
	public void setNum(String num) {
		Num = num;
	}
	
	
	public CreateSmallOrderRequest(Object tag) {
		super(tag);
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public String generateUrl() {
		UrlDecorator decorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		decorator.append("order/GetCreateSmallOrder");
		decorator.add("productid", productid);
		decorator.add("Num", Num);
		// The platform value "2" is sent on every call, whatever the fields hold.
		decorator.add("platform", "2");
		return decorator.toString();
	}

	@Override
	public void start(Response.Listener<CreateSmallOrderResponse> listener, Response.ErrorListener errorListener) {
		setRequest(GsonRequest.newInstance(Method.GET, generateUrl(), CreateSmallOrderResponse.class, getHeaders(), getBody(), listener, errorListener));
		executeRequest();
	}

}
