/*
 * Requests the list of VIP services with a parameter-free GET to service/list and parses the reply
 * into VipPriceListResponse. The class holds no fields, so generateUrl yields the same address on
 * every call. start only wires the caller's success and error listeners into a GsonRequest and
 * then executes it.
 */
package app.bellatro.cn.services.pay;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.VipPriceListResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class VipListRequest extends BaseRequset<VipPriceListResponse> {

    public VipListRequest(Object token) {
        super(token);
    }

    @Override
    public String getBody() {
        return "";
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("service/list");
        return urlDecorator.toString();
    }

    @Override
    public void start(Response.Listener<VipPriceListResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), VipPriceListResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }

}
