/*
 * Sends a GET to agreement/GetCloseAgreement for one agreementId and parses the reply as a plain
 * BaseResponse. setAgreementId must be called before start, because generateUrl reads the field at
 * that point.
 */
package app.bellatro.cn.services.contract;

import app.bellatro.cn.services.NetworkConstants;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class CloseContactRequest extends BaseRequset<BaseResponse> {
	/**
	 * Stays 0 if setAgreementId is never called, and 0 is then sent.
	 */
	private long agreementId;

	public long getAgreementId() {
		return agreementId;
	}

	public void setAgreementId(long agreementId) {
		this.agreementId = agreementId;
	}

	public CloseContactRequest(Object tag) {
		super(tag);
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public String generateUrl() {
		UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		urlDecorator.append("agreement/GetCloseAgreement");
		// The long becomes its decimal string before being added; for example, 12345 becomes
		// "12345".
		urlDecorator.add("agreementId", agreementId + "");
		return urlDecorator.toString();
	}

	@Override
	public void start(Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
		// generateUrl is evaluated inside this call, so a later setAgreementId has no effect on
		// this request.
		setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), BaseResponse.class, getHeaders(),
				getBody(), listener, errorListener));
		executeRequest();

	}

}
