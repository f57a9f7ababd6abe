/*
 * Fetches the list of courier companies with a GET call that takes no parameters, and parses the
 * reply into an ExpressCompanyResponse. The class holds no state of its own, so every call builds
 * the same URL and needs no setup beyond the tag passed to the constructor.
 */
package app.bellatro.cn.services.myorder;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.ExpressCompanyResponse;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class GetExpressCompaniesRequest extends BaseRequset<ExpressCompanyResponse> {

    public GetExpressCompaniesRequest(Object tag) {
        super(tag);
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String generateUrl() {
        UrlDecorator decorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        // No query parameters are added, so the URL is just the REST prefix followed by this path.
        decorator.append("Order/GetCouriers");
        return decorator.toString();
    }

    @Override
    public void start(Response.Listener<ExpressCompanyResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Method.GET, generateUrl(), ExpressCompanyResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }

}
