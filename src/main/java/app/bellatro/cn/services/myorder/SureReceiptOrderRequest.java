/*
 * Confirms receipt of goods for an order through a GET call to the Order/GetRequestGood path and
 * parses the reply into a BaseResponse. Unlike the requests here that use numeric ids, this id is
 * kept as a String and passed on as it is, and only the user name goes through encodeParam. Both
 * fields stay null until their setters run.
 */
package app.bellatro.cn.services.myorder;

import app.bellatro.cn.services.NetworkConstants;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class SureReceiptOrderRequest extends BaseRequset<BaseResponse> {
    private String id;
    private String username;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public SureReceiptOrderRequest(Object tag) {
        super(tag);
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String generateUrl() {
        UrlDecorator decorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        decorator.append("Order/GetRequestGood");
        // The id goes in without encodeParam, so any escaping it needs is up to the caller.
        decorator.add("id", id);
        decorator.add("username", UrlDecorator.encodeParam(username));
        return decorator.toString();
    }

    @Override
    public void start(Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Method.GET, generateUrl(), BaseResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }

}
