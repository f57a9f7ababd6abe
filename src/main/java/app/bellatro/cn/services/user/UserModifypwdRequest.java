/*
 * Posts a key, a new password and a code as JSON to the user/ResetPassword endpoint, and has the
 * reply parsed as a UserLoginResponse. The three setters fill fields that getBody reads only when
 * start runs, so they must be called before it. Unlike the login and register requests, no os
 * parameter is added to the URL.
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

public class UserModifypwdRequest extends BaseRequset<UserLoginResponse> {

    /**
     * All three values default to empty strings, so an unset one is still sent as an empty JSON
     * string under its key.
     */
    private String code="";
    private String password="";
    private String key="";
    public void setCode(String username){
        this.code=username;
    }
    public UserModifypwdRequest(Object tag) {
        super(tag);
    }

    public void setPassword(String password){
        this.password=password;
    }
    public void setKey(String key){
        this.key=key;
    }
    @Override
    public String getBody() {
        // A HashMap keeps no insertion order, so key, password and code may appear in the JSON
        // text in any order.
        Map<String, String> body = new HashMap<String, String>();
        body.put("key", this.key);
        body.put("password", this.password);
        body.put("code", this.code);
        return new JSONObject(body).toString();
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("user/ResetPassword");
        return urlDecorator.toString();

    }

    @Override
    public void start(Response.Listener<UserLoginResponse> successListener, Response.ErrorListener errorListener) {

        GsonRequest<UserLoginResponse> requset = GsonRequest.newInstance(Request.Method.POST, generateUrl()
                ,UserLoginResponse.class, getHeaders(), getBody(), successListener, errorListener);
        setRequest(requset);
        executeRequest();
    }
}
