/*
 * Pages through agreements from agreement/GetDeletationAgreementList, the same path and query the
 * other list requests build, and parses each page into MyContractCommunicateResponse. Page index,
 * page size, status and the purchaser flag are read only when start calls generateUrl, so callers
 * set them beforehand and issue one start per page.
 */
package app.bellatro.cn.services.contract;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.MyContractCommunicateResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class GetMyContractCommunicateRequest extends BaseRequset<MyContractCommunicateResponse> {

	public GetMyContractCommunicateRequest(Object tag) {
		super(tag);
	}

	/**
	 * Defaults give the first page at index 0 with ten items requested.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	/**
	 * Sent as -1 unless setStatus is called first.
	 */
	private int status = -1;
	private boolean isPurchaser = true;

	public boolean isPurchaser() {
		return isPurchaser;
	}

	public void setPurchaser(boolean isPurchaser) {
		this.isPurchaser = isPurchaser;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * Overrides the base class getter, so callers using the base type get this value.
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
		// The flag is sent as the text "true" or "false", produced by concatenation with an empty
		// string.
		urlDecorator.add("isPurchaser", isPurchaser + "");
		return urlDecorator.toString();
	}

	@Override
	public void start(Response.Listener<MyContractCommunicateResponse> listener, Response.ErrorListener errorListener) {
		// generateUrl is evaluated inside this call, so later setter changes do not reach the
		// request already stored and executed.
		setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), MyContractCommunicateResponse.class,
				getHeaders(), getBody(), listener, errorListener));
		executeRequest();
	}

}
