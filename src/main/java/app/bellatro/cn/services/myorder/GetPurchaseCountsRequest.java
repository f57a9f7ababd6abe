/*
 * Queries quote data for one purchase with a GET call and parses the reply into a
 * PurchaseQuotesResponse. The single id held here is sent under the key purchaseids. start reads
 * the id when it builds the URL, so setPurchase_id must be called first.
 */
package app.bellatro.cn.services.myorder;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.PurchaseQuotesResponse;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class GetPurchaseCountsRequest extends BaseRequset<PurchaseQuotesResponse> {

	private long purchase_id;
	
	public long getPurchase_id() {
		return purchase_id;
	}
	public void setPurchase_id(long purchase_id) {
		this.purchase_id = purchase_id;
	}
	
	public GetPurchaseCountsRequest(Object tag) {
		super(tag);
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public String generateUrl() {
		UrlDecorator decorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		decorator.append("purchase/purchasequotes");
		// Only one id is ever sent, as decimal text; for example 57 becomes "57", and an unset id
		// becomes "0".
		decorator.add("purchaseids", purchase_id + "");		
		return decorator.toString();
	}

	@Override
	public void start(Response.Listener<PurchaseQuotesResponse> listener, Response.ErrorListener errorListener) {
		setRequest(GsonRequest.newInstance(Method.GET, generateUrl(), PurchaseQuotesResponse.class, getHeaders(), getBody(), listener, errorListener));
		executeRequest();
	}

}
