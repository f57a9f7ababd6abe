/*
 * Builds a GET to vip/orderStatus under the shared REST prefix and hands the parsed
 * BooleanResponse to the caller's success and error listeners. The request has no fields, so every
 * instance produces the same URL.
 */
package app.bellatro.cn.services.pay;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.BooleanResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class OrderStatusRequest extends BaseRequset<BooleanResponse> {


    public OrderStatusRequest(Object token) {
        super(token);
    }

    @Override
    public String getBody() {
        // Returns an empty string as the body. start passes it straight to GsonRequest, and the
        // path alone identifies the call.
        return "";
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("vip/orderStatus");
        return urlDecorator.toString();
    }

    @Override
    public void start(Response.Listener<BooleanResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), BooleanResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }

}
