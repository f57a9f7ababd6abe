/*
 * Fetches the list of shipping addresses with a GET to ShippingAddress/list that has no
 * parameters, and parses the reply into MyReceiptResponse. The class holds no state, so start can
 * be called right after construction.
 */
package app.bellatro.cn.services.ReceiptAddress;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.MyReceiptResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class MyReceiptAddressRequest extends BaseRequset<MyReceiptResponse> {


    public MyReceiptAddressRequest(Object tag) {
        super(tag);
    }


    @Override
    public String getBody() {
        // A GET has no payload, so null is passed on to GsonRequest.
        return null;
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("ShippingAddress/list");
        return urlDecorator.toString();
    }

    @Override
    public void start(Response.Listener<MyReceiptResponse> listener, Response.ErrorListener errorListener) {
        // Headers come from the base class, because this request adds nothing of its own.
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), MyReceiptResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }
}
