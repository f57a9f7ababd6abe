/*
 * Loads one order's details by id with a GET call and parses the reply into a
 * MyOrderDetailsResponse. The id is the only state here, and generateUrl reads it when start
 * builds the request, so setId must be called before start.
 */
package app.bellatro.cn.services.myorder;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.MyOrderDetailsResponse;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class GetOrderDetailsRequest extends BaseRequset<MyOrderDetailsResponse> {

    /**
     * Starts at 0, so a request started without setId sends an id of "0".
     */
    private long id = 0;

    public GetOrderDetailsRequest(Object tag) {
        super(tag);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String generateUrl() {
        UrlDecorator decorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        decorator.append("order/GetOrderDetail");
        // The long becomes decimal text through concatenation; for example 1024 is sent as "1024".
        decorator.add("id", id + "");
        return decorator.toString();
    }

    @Override
    public void start(Response.Listener<MyOrderDetailsResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Method.GET, generateUrl(), MyOrderDetailsResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }

}
