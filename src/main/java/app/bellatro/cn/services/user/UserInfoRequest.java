/*
 * Builds the GET request that fetches the current user's information from user/GetUserInfo, and
 * reads the reply into a UserInfoResponse. The URL carries no parameters and the body is empty, so
 * nothing in this class picks which user is fetched.
 */
package app.bellatro.cn.services.user;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.UserInfoResponse;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class UserInfoRequest extends BaseRequset<UserInfoResponse> {

    /**
     * Constructor.
     * 
     * @param tag tag
     */
    public UserInfoRequest(Object tag) {
        super(tag);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.hm.aloha.framework.network.BaseRequset#generateUrl()
     */
    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("user/GetUserInfo");
        return urlDecorator.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.hm.aloha.framework.network.BaseRequset#getBody()
     */
    @Override
    public String getBody() {
        // Returns an empty string, where the other GET requests here return null.
        return "";
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.hm.aloha.framework.network.BaseRequset#start(com.android.volley.Response.Listener,
     * com.android.volley.Response.ErrorListener)
     */
    @Override
    public void start(Response.Listener<UserInfoResponse> listener, Response.ErrorListener errorListener) {
        // Each call to start builds and runs a new request against the same fixed URL.
        setRequest(GsonRequest.newInstance(Method.GET, generateUrl(), UserInfoResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }
}
