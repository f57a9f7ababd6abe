/*
 * Sends a GET to the user/Logout endpoint with no body and no query parameters, and has the reply
 * parsed as a BooleanResponse; start builds the GsonRequest and hands it to the base class to run.
 */
package app.bellatro.cn.services.user;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.BooleanResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

//用户注销请求
public class UserLogoutRequest extends BaseRequset<BooleanResponse> {

    public UserLogoutRequest(Object tag) {
        super(tag);
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("user/Logout");


        return urlDecorator.toString();
    }

    @Override
    public void start(Response.Listener<BooleanResponse> successListener, Response.ErrorListener errorListener) {

        GsonRequest<BooleanResponse> requset = GsonRequest.newInstance(Request.Method.GET, generateUrl()
                , BooleanResponse.class, getHeaders(), getBody(), successListener, errorListener);
        setRequest(requset);
        executeRequest();
    }

    /**
     * Logout carries no payload, and this null is what start passes to GsonRequest as the body.
     */
    @Override
    public String getBody() {
        return null;
    }
}
