/*
 * Fetches a user's VIP details with a GET to user/UserVipDetails and parses the reply into
 * UserVipResponse. The caller stores the user token with setUsertoken before start. generateUrl
 * reads that field when start builds the request and places it in the usertoken query parameter.
 */
package app.bellatro.cn.services.pay;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.UserVipResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class UserVipDetailsRequest extends BaseRequset<UserVipResponse> {
    public String getUsertoken() {
        return usertoken;
    }

    public void setUsertoken(String usertoken) {
        this.usertoken = usertoken;
    }

    private String usertoken;

    public UserVipDetailsRequest(Object token) {
        super(token);
    }

    @Override
    public String getBody() {
        return "";
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("user/UserVipDetails");
        // Added without a null or empty check, so an unset field is passed to add as null.
        urlDecorator.add("usertoken", usertoken);
        return urlDecorator.toString();
    }

    @Override
    public void start(Response.Listener<UserVipResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), UserVipResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }

}
