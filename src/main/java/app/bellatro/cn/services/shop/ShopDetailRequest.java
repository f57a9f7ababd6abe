/*
 * Builds a GET request for one shop's details and reads the reply into a ShopDetailResponse. The
 * id may name the shop or, when isUserId is set, a user. Callers set both fields before start,
 * because the URL is generated from them only when the request starts.
 */
package app.bellatro.cn.services.shop;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.ShopDetailResponse;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class ShopDetailRequest extends BaseRequset<ShopDetailResponse> {

	/**
	 * Null until setId is called.
	 */
	private String id;
	/**
	 * Defaults to false, so the id is treated as a shop id unless setUserId(true) is called.
	 */
	private boolean isUserId;

	/**
	 * Constructor.
	 * 
	 * @param tag
	 *            tag
	 */
	public ShopDetailRequest(Object tag) {
		super(tag);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.hm.aloha.framework.network.BaseRequset#getBody()
	 */
	@Override
	public String getBody() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.hm.aloha.framework.network.BaseRequset#generateUrl()
	 */
	@Override
	public String generateUrl() {
		UrlDecorator urlDecorator = new UrlDecorator(
				NetworkConstants.REST_URL_PREFIX);
		urlDecorator.append("shop/Details");
		urlDecorator.add("id", id);
		// The boolean is sent as its text, "true" or "false".
		urlDecorator.add("isUserId", "" + isUserId);
		return urlDecorator.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.hm.aloha.framework.network.BaseRequset#start(com.android.volley.Response.Listener,
	 * com.android.volley.Response.ErrorListener)
	 */
	@Override
	public void start(Response.Listener<ShopDetailResponse> listener,
			Response.ErrorListener errorListener) {
		// No body is sent; both parameters travel in the query string.
		setRequest(GsonRequest.newInstance(Method.GET, generateUrl(),
				ShopDetailResponse.class, getHeaders(), getBody(), listener,
				errorListener));
		executeRequest();

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isUserId() {
		return isUserId;
	}

	public void setUserId(boolean isUserId) {
		this.isUserId = isUserId;
	}

}
