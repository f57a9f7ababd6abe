/*
 * Sends a GET call to the purchase/unconcern path with one purchase id and expects a plain
 * BaseResponse. It is built the same way as InterestingRequest and differs from it only in the
 * path, so a change to the parameter or to the reply handling usually belongs in both.
 */
package app.bellatro.cn.services.myorder;

import app.bellatro.cn.services.NetworkConstants;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class UninterestingRequest extends BaseRequset<BaseResponse> {

	private long purchase_id;
	
	public long getPurchase_id() {
		return purchase_id;
	}
	public void setPurchase_id(long purchase_id) {
		this.purchase_id = purchase_id;
	}
	
	public UninterestingRequest(Object tag) {
		super(tag);
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public String generateUrl() {
		UrlDecorator decorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		decorator.append("purchase/unconcern");
		// Uses the same key string as InterestingRequest, and sends "0" when setPurchase_id was
		// never called.
		decorator.add("purchseId", purchase_id + "");
		return decorator.toString();
	}

	@Override
	public void start(Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
		setRequest(GsonRequest.newInstance(Method.GET, generateUrl(), BaseResponse.class, getHeaders(), getBody(), listener, errorListener));
		executeRequest();
	}

}
