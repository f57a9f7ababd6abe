/*
 * Pages through agreements from agreement/GetDeletationAgreementList and parses each page into
 * MyContractAllResponse. Four fields shape the query: page index, page size, a status value and a
 * purchaser flag. Callers adjust them with the setters and call start once per page, since the URL
 * is built from their values at that moment.
 */
package app.bellatro.cn.services.contract;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.MyContractAllResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class GetMyContractAllRequest extends BaseRequset<MyContractAllResponse> {

	/**
	 * The first index is 0 by default; advance it with setPageIndex between calls to start.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	/**
	 * Defaults to -1 and is sent unchanged as the status value.
	 */
	private int status = -1;
	private boolean isPurchaser = true;

	public GetMyContractAllRequest(Object tag) {
		super(tag);
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public boolean isPurchaser() {
		return isPurchaser;
	}

	public void setPurchaser(boolean isPurchaser) {
		this.isPurchaser = isPurchaser;
	}

	/**
	 * Overrides the base class getter, so code holding only the base type sees this request's own
	 * page size.
	 */
	@Override
	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public String generateUrl() {
		UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		urlDecorator.append("agreement/GetDeletationAgreementList");
		urlDecorator.add("pageIndex", pageIndex);
		urlDecorator.add("pageSize", pageSize);
		urlDecorator.add("status", status);
		// The boolean becomes "true" or "false" through string concatenation, while the ints above
		// are added directly.
		urlDecorator.add("isPurchaser", isPurchaser + "");
		return urlDecorator.toString();
	}

	@Override
	public void start(Response.Listener<MyContractAllResponse> listener, Response.ErrorListener errorListener) {
		// generateUrl runs here, so any setter calls must come before start.
		setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), MyContractAllResponse.class,
				getHeaders(), getBody(), listener, errorListener));
		executeRequest();
	}

}
