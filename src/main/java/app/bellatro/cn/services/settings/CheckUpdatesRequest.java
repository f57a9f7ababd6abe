/*
 * Builds the GET request that asks the server about the latest app version, and the JSON reply is
 * read into an UpdatesResponse. The URL carries the installed version code, and the request has no
 * body. UpdatesHelper creates the request and compares the returned version code with the
 * installed one.
 */
package app.bellatro.cn.services.settings;

import app.bellatro.cn.android.BellatroApp;
import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.UpdatesResponse;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;
import org.hm.aloha.framework.util.AppinfoUtils;

public class CheckUpdatesRequest extends BaseRequset<UpdatesResponse> {

    /**
     * Constructor.
     * 
     * @param tag tag
     */
    public CheckUpdatesRequest(Object tag) {
        // The tag is only handed to the base class; UpdatesHelper passes the application instance
        // here.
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
        urlDecorator.append("version/check");
        urlDecorator.add("os", "1");
        // The version code is read from the running app at the moment the URL is built, so the
        // server sees the installed build; os is always sent as 1.
        urlDecorator.add("versioncode", AppinfoUtils.getVersionCode(BellatroApp.getInstance()));
        return urlDecorator.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.hm.aloha.framework.network.BaseRequset#start(com.android.volley.Response.Listener,
     * com.android.volley.Response.ErrorListener)
     */
    @Override
    public void start(Response.Listener<UpdatesResponse> listener, Response.ErrorListener errorListener) {
        // The request is built from generateUrl and the null body, stored with setRequest and then
        // run with executeRequest, so each call to start sends a fresh check.
        setRequest(GsonRequest.newInstance(Method.GET, generateUrl(), UpdatesResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }
}
