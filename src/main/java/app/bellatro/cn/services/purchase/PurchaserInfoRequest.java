/*
 * Fetches a purchaser's information for a given id with a GET to Purchase/PurchaserInfo and parses
 * the reply into PurchaseInfoResponse. Set purchaserInfoId before start, because generateUrl reads
 * it, along with the page size, when start builds the request.
 */
package app.bellatro.cn.services.purchase;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.PurchaseInfoResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * 求购详情
 */
public class PurchaserInfoRequest extends BaseRequset<PurchaseInfoResponse> {
	private  String purchaserInfoId;
	/**
	 * A local field with no setter, so pagesize=0 is sent on every call. It is separate from the
	 * getPageSize value that the search requests use.
	 */
	private int pagesize = 0;

	public PurchaserInfoRequest(Object token) {
		super(token);
	}

	@Override
	public String generateUrl() {

		UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		urlDecorator.append("Purchase/PurchaserInfo");
		urlDecorator.add("id", purchaserInfoId);
		urlDecorator.add("pagesize", pagesize);
		return urlDecorator.toString();
	}


	@Override
	public void start(Response.Listener<PurchaseInfoResponse> listener, Response.ErrorListener errorListener) {
		setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), PurchaseInfoResponse.class, getHeaders(), getBody(), listener, errorListener));
		executeRequest();
	}

	@Override
	public String getBody() {
		return null;
	}

	public String getPurchaserInfoId() {
		return purchaserInfoId;
	}

	public void setPurchaserInfoId(String purchaserInfoId) {
		this.purchaserInfoId = purchaserInfoId;
	}
}
