/*
 * Pages through agreements from agreement/GetDeletationAgreementList and parses each page into
 * MyContractResponse. The query carries page index, page size, a status value and a purchaser
 * flag, all read when start builds the URL. Callers set them with the setters beforehand and call
 * start once for each page.
 */
package app.bellatro.cn.services.contract;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.MyContractResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class GetMyContractRequest extends BaseRequset<MyContractResponse> {

	public GetMyContractRequest(Object tag) {
		super(tag);
	}

	/**
	 * Index 0 and size 10 are the defaults sent when the setters are not used.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	/**
	 * Defaults to -1 and goes into the query unchanged.
	 */
	private int status = -1;
	private boolean isPurchaser = true;

	public boolean isPurchaser() {
		return isPurchaser;
	}

	public void setPurchaser(boolean isPurchaser) {
		this.isPurchaser = isPurchaser;
	}

	/**
	 * Spelled getpageIndex with a lower-case p, so callers must use this exact name.
	 */
	public int getpageIndex() {
		return pageIndex;
	}

	public void setpageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getpageSize() {
		return pageSize;
	}

	public void setpageSize(int pageSize) {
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
		// Concatenation sends the flag as "true" or "false"; the ints are added directly.
		urlDecorator.add("isPurchaser", isPurchaser + "");
		return urlDecorator.toString();
	}

	@Override
	public void start(Response.Listener<MyContractResponse> listener, Response.ErrorListener errorListener) {
		// Builds the URL from the current fields here, stores the GET request, then executes it.
		setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), MyContractResponse.class, getHeaders(),
				getBody(), listener, errorListener));
		executeRequest();
	}

}
