/*
 * Runs the shared paged search against shop/search, reusing the base class's URL layout: keywords,
 * optional region and tags, and paging. It adds only the path, the SupplierListResponse type and a
 * response listener.
 */
package app.bellatro.cn.services.purchase;

import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.response.SupplierListResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.IResponseHandler;

public class SupplierSearchRequest extends BaseSearchRequest<SupplierListResponse> {
	public SupplierSearchRequest(Object token) {
		super(token);
	}

	@Override
	protected String getResId() {
		return "shop/search";
	}

	@Override
	public void start(Response.Listener<SupplierListResponse> listener, Response.ErrorListener errorListener) {
		setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), SupplierListResponse.class, getHeaders(), getBody(), listener, errorListener));
		executeRequest();
	}

	@Override
	public ResponseListener<SupplierListResponse> getResponseListener(IResponseHandler responseHandler) {
		return new ResponseListener<>(responseHandler, true);
	}

	@Override
	public Class getResponseClass() {
		// Returns the same class that start passes to GsonRequest.
		return SupplierListResponse.class;
	}
}
