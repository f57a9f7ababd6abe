/*
 * Sends a GET to agreement/Save with no query values and no body, and parses the reply as a
 * BaseResponse.
 */
package app.bellatro.cn.services.contract;

import app.bellatro.cn.services.NetworkConstants;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class CreateContractRequest extends BaseRequset<BaseResponse>{

	public CreateContractRequest(Object tag) {
		super(tag);
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public String generateUrl() {
		UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		// Only the path is appended; no values are added to the query.
		urlDecorator.append("agreement/Save");
		return urlDecorator.toString();
	}

	@Override
	public void start(Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
		// Built with GET and the null from getBody, stored with setRequest, then run by
		// executeRequest.
		setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), BaseResponse.class, getHeaders(),
				getBody(), listener, errorListener));
		executeRequest();
	}

}
