/*
 * Builds the GET request that asks the server to send a verification code to a mobile number, and
 * reads the reply into a UserGetVerifycodeResponse. The number and a fixed os value of 1 go in the
 * query string. The number must be set with setMobile before start, because start is where the URL
 * is built.
 */
package app.bellatro.cn.services.user;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.UserGetVerifycodeResponse;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * 获取验证码<br>
 */
public class UserGetVerifycodeRequest extends BaseRequset<UserGetVerifycodeResponse> {

    /**
     * Empty until setMobile is called; an empty or malformed number is sent as is, since nothing
     * here checks it.
     */
    private String mobile = "";

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Constructor.
     * 
     * @param tag tag
     */
    public UserGetVerifycodeRequest(Object tag) {
        super(tag);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.hm.aloha.framework.network.BaseRequset#getBody()
     */
    @Override
    public String getBody() {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.hm.aloha.framework.network.BaseRequset#generateUrl()
     */
    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("user/sendcode");
        urlDecorator.add("mobile", mobile);
        // os carries the same constant 1 that the update check sends.
        urlDecorator.add("os", "1");
        return urlDecorator.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.hm.aloha.framework.network.BaseRequset#start(com.android.volley.Response.Listener,
     * com.android.volley.Response.ErrorListener)
     */
    @Override
    public void start(Response.Listener<UserGetVerifycodeResponse> listener, Response.ErrorListener errorListener) {
        // No body is sent; the request is built and run in a single step on each call to start.
        setRequest(GsonRequest.newInstance(Method.GET, generateUrl(), UserGetVerifycodeResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }
}
