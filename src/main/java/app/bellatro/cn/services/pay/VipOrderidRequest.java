/*
 * Asks for an order id with a GET to vip/getorderid and parses the reply into OrderidResponse.
 * Callers set ids and type first, because generateUrl copies both into the query string each time
 * start builds the request.
 */
package app.bellatro.cn.services.pay;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.OrderidResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class VipOrderidRequest extends BaseRequset<OrderidResponse> {

    public void setIds(String ids) {
        this.ids = ids;
    }

    public void setType(int type) {
        this.type = type;
    }
    private String ids;
    /**
     * Defaults to 0 when setType is never called, and is then still sent as type=0.
     */
    private int type;

    public VipOrderidRequest(Object token) {
        super(token);
    }

    @Override
    public String getBody() {
        return "";
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("vip/getorderid");
        // Neither parameter is guarded, so an unset ids is passed to add as null.
        urlDecorator.add("ids", ids);
        urlDecorator.add("type", type);

        return urlDecorator.toString();
    }

    @Override
    public void start(Response.Listener<OrderidResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), OrderidResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }

}
