/*
 * Fetches a template agreement from agreement/getTemplete with a GET that has no parameters. The
 * reply is parsed into ContractDetailsResponse, the same type GetContractDetailsRequest uses.
 */
package app.bellatro.cn.services.contract;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.ContractDetailsResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class GetExampleContractDetailsRequest extends BaseRequset<ContractDetailsResponse> {

	public GetExampleContractDetailsRequest(Object tag) {
		super(tag);
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public String generateUrl() {
		UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		// No agreement id is sent, unlike agreement/Details; the path alone selects the result.
		urlDecorator.append("agreement/getTemplete");
		return urlDecorator.toString();
	}

	@Override
	public void start(Response.Listener<ContractDetailsResponse> listener, Response.ErrorListener errorListener) {
		// Built with GET and a null body, stored with setRequest, then run by executeRequest.
		setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), ContractDetailsResponse.class,
				getHeaders(), getBody(), listener, errorListener));
		executeRequest();
	}
}
