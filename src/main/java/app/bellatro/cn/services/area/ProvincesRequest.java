/*
 * Fetches the province tree with its cities through a GET to region/GetProvincesWithCity. The
 * reply is parsed into ProvincesResponse, the type AreaHelper.cacheProvincesResponse stores.
 */
package app.bellatro.cn.services.area;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.ProvincesResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;

public class ProvincesRequest extends BaseRequset<ProvincesResponse> {

    public ProvincesRequest(Object tag) {
        super(tag);
    }


    @Override
    public String generateUrl() {
        // The URL is built with NetworkHelper.getRestUrl rather than a UrlDecorator, and carries
        // no query parameters.
        String url = NetworkConstants.NetworkHelper.getRestUrl("region/GetProvincesWithCity");
        return url;
    }

    @Override
    public void start(Response.Listener<ProvincesResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), ProvincesResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }


    @Override
    public String getBody() {
        // A GET carries no body, so null goes to GsonRequest.
        return null;
    }
}
