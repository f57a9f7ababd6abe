/*
 * Runs the shared paged search against buyer/search. The base class builds the URL from keywords,
 * region, tags and paging, while this class supplies the path and parses replies into
 * PurchaserListResponse.
 */
package app.bellatro.cn.services.purchase;

import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.response.PurchaserListResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.IResponseHandler;

public class PurchaserSearchRequest extends BaseSearchRequest<PurchaserListResponse> {
	public PurchaserSearchRequest(Object token) {
		super(token);
	}

	@Override
	protected String getResId() {
		return "buyer/search";
	}

	@Override
	public void start(Response.Listener<PurchaserListResponse> listener, Response.ErrorListener errorListener) {
		setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), PurchaserListResponse.class, getHeaders(), getBody(), listener, errorListener));
		executeRequest();
	}

	@Override
	public ResponseListener<PurchaserListResponse> getResponseListener(IResponseHandler responseHandler) {
		// Wraps the given handler in a new ResponseListener on each call, with the flag set to
		// true.
		return new ResponseListener<>(responseHandler, true);
	}

	@Override
	public Class getResponseClass() {
		return PurchaserListResponse.class;
	}
}
