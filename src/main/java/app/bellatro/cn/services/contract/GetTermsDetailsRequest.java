/*
 * Fetches the details of one clause by its numeric id, using a GET request whose query string
 * carries only that id. Set the id before calling start, because generateUrl reads the field only
 * when start builds the request. The reply is parsed into GetTermsResponse.
 */
package app.bellatro.cn.services.contract;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.GetTermsResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * 条款详细
 */

public class GetTermsDetailsRequest extends BaseRequset<GetTermsResponse> {
    /**
     * Defaults to 0 when setId is never called, and 0 is then sent as the id parameter.
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public GetTermsDetailsRequest(Object o) {
        super(o);
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String generateUrl() {
        UrlDecorator url = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        url.append("agreement/ClauseDetails");
        url.add("id", id);
        return url.toString();
    }

    @Override
    public void start(Response.Listener<GetTermsResponse> listener,
                      Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(),
                GetTermsResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }
}
