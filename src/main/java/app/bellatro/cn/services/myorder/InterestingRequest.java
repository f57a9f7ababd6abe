/*
 * Sends a GET call to the purchase/concern path with one purchase id and expects a plain
 * BaseResponse. It is built the same way as UninterestingRequest and differs from it only in the
 * path, so the two share a parameter key and reply type.
 */
package app.bellatro.cn.services.myorder;

import app.bellatro.cn.services.NetworkConstants;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class InterestingRequest extends BaseRequset<BaseResponse> {

	private long purchase_id;
	
	public long getPurchase_id() {
		return purchase_id;
	}
	public void setPurchase_id(long purchase_id) {
		this.purchase_id = purchase_id;
	}
	
	
	public InterestingRequest(Object tag) {
		super(tag);
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public String generateUrl() {
		UrlDecorator decorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		decorator.append("purchase/concern");
		// The key string is sent exactly as written here and is the same one UninterestingRequest
		// uses; an unset id is sent as "0".
		decorator.add("purchseId", purchase_id + "");
		return decorator.toString();
	}

	@Override
	public void start(Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
		setRequest(GsonRequest.newInstance(Method.GET, generateUrl(), BaseResponse.class, getHeaders(), getBody(), listener, errorListener));
		executeRequest();
	}

}
