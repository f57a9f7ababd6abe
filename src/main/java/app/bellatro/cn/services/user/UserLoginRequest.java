/*
 * Posts a username and password as a JSON body to the login endpoint and has the reply parsed as a
 * UserLoginResponse. Callers set both fields and then call start, which reads generateUrl,
 * getHeaders and getBody at that moment, builds a GsonRequest from them and hands it to the base
 * class to run.
 */
package app.bellatro.cn.services.user;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.UserLoginResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;
import org.json.JSONObject;

//用户登陆请求
public class UserLoginRequest extends BaseRequset<UserLoginResponse> {
    /**
     * Both credentials default to the empty string, so a request started without the setters still
     * sends both keys, with empty values.
     */
    private String username="";
    private String password="";
    public void setUsername(String username){
        this.username=username;
    }
    public void setPassword(String password){
        this.password=password;
    }
    public UserLoginRequest(Object tag){
        super(tag);
    }

    @Override
    public String getBody() {
        Map<String, String> body = new HashMap<String, String>();
        body.put("username", this.username);
        body.put("password", this.password);
        return new JSONObject(body).toString();
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("login");

        urlDecorator.add("os","1");
        return urlDecorator.toString();

    }

    @Override
    public void start(Response.Listener<UserLoginResponse> successListener, Response.ErrorListener errorListener) {

        // The URL, headers and body are read only here, so a setter called after start does not
        // change the request already built.
        GsonRequest<UserLoginResponse> requset = GsonRequest.newInstance(Request.Method.POST, generateUrl()
                ,UserLoginResponse.class, getHeaders(), getBody(), successListener, errorListener);
        setRequest(requset);
        executeRequest();
    }
}
