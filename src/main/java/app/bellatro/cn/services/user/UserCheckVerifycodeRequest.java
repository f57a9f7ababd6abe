/*
 * Builds the GET request that checks a verification code with the server, and reads the reply into
 * a UserCheckVerifycodeResponse. The key and the entered code travel as query parameters. Both
 * default to empty strings, so a request started before setKey and setCode sends them empty.
 */
package app.bellatro.cn.services.user;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.UserCheckVerifycodeResponse;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class UserCheckVerifycodeRequest extends BaseRequset<UserCheckVerifycodeResponse> {

    /**
     * Both fields are read only in generateUrl, which runs at start time.
     */
    private String code = "";
    private String key = "";

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Constructor.
     * 
     * @param tag tag
     */
    public UserCheckVerifycodeRequest(Object tag) {
        super(tag);
    }

    public void setKey(String key) {
        this.key = key;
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
        urlDecorator.append("user/checkcode");
        // The key and the code go in the query string, because getBody returns null.
        urlDecorator.add("key", key);
        urlDecorator.add("code", code);
        return urlDecorator.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.hm.aloha.framework.network.BaseRequset#start(com.android.volley.Response.Listener,
     * com.android.volley.Response.ErrorListener)
     */
    @Override
    public void start(Response.Listener<UserCheckVerifycodeResponse> listener, Response.ErrorListener errorListener) {
        // Each call to start builds and runs a new GET request from the current key and code.
        setRequest(GsonRequest.newInstance(Method.GET, generateUrl(), UserCheckVerifycodeResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }
}
