/*
 * Publishes a purchase request by POSTing a caller-built JSON string to Purchase/publish and
 * parsing the reply into a plain BaseResponse. It does no serialisation itself: setJsonString
 * supplies the body that getBody returns when start builds the GsonRequest.
 */
package app.bellatro.cn.services.purchase;

import app.bellatro.cn.services.NetworkConstants;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class PurchasePublishRequest extends BaseRequset<BaseResponse> {
	private String jsonString=null;
	public PurchasePublishRequest(Object token) {
		super(token);
	}

	@Override
	public String generateUrl() {
		UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		urlDecorator.append("Purchase/publish");
		return urlDecorator.toString();
	}

	@Override
	public void start(Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
		// This is a POST, unlike the sibling requests, so the JSON from getBody is the payload. If
		// setJsonString was never called, the body is null.
		setRequest(GsonRequest.newInstance(Request.Method.POST, generateUrl(), BaseResponse.class, getHeaders(), getBody(), listener, errorListener));
		executeRequest();
	}

	public String getJsonString() {
		return jsonString;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}

	@Override
	public String getBody() {
		return jsonString;
	}
}
