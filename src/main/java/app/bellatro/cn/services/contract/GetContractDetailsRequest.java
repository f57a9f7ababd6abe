/*
 * Loads one agreement's details from agreement/Details by agreementId and parses the reply into
 * ContractDetailsResponse.
 */
package app.bellatro.cn.services.contract;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.ContractDetailsResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class GetContractDetailsRequest extends BaseRequset<ContractDetailsResponse> {
	/**
	 * An int here, while CloseContactRequest keeps its agreement id as a long; it stays 0 when
	 * unset.
	 */
	private int agreementId;

	public int getAgreementId() {
		return agreementId;
	}

	public void setAgreementId(int agreementId) {
		this.agreementId = agreementId;
	}

	public GetContractDetailsRequest(Object tag) {
		super(tag);
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public String generateUrl() {
		UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		urlDecorator.append("agreement/Details");
		// Added as an int directly, unlike CloseContactRequest, which converts its id to a string
		// first.
		urlDecorator.add("agreementId", agreementId);
		return urlDecorator.toString();
	}

	@Override
	public void start(Response.Listener<ContractDetailsResponse> listener, Response.ErrorListener errorListener) {
		// agreementId is read through generateUrl at this point, so it must be set before start.
		setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), ContractDetailsResponse.class,
				getHeaders(), getBody(), listener, errorListener));
		executeRequest();
	}

}
