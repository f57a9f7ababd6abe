/*
 * Fetches the clause list from agreement/ClauseList with a GET that has no parameters, and parses
 * the reply as GetContractTermsResponse.
 */
package app.bellatro.cn.services.contract;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.GetContractTermsResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class GetContractTermsRequest extends BaseRequset<GetContractTermsResponse> {

	public GetContractTermsRequest(Object tag) {
		super(tag);
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public String generateUrl() {
		UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		// The URL is the REST prefix plus this path and nothing else, so every instance asks for
		// the same address.
		urlDecorator.append("agreement/ClauseList");
		return urlDecorator.toString();
	}

	@Override
	public void start(Response.Listener<GetContractTermsResponse> listener, Response.ErrorListener errorListener) {
		// GET method, null body, this class's headers and the caller's listeners go into the
		// request, which is stored before being executed.
		setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), GetContractTermsResponse.class,
				getHeaders(), getBody(), listener, errorListener));
		executeRequest();
	}

}
