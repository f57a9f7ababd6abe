/*
 * Builds the GET request that submits an authentication image with its type, and reads the reply
 * into a BooleanResponse. The image and the type both travel in the query string. They default to
 * an empty image and the personal type, and must be set before start, because the URL is built
 * only then.
 */
package app.bellatro.cn.services.user;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.BooleanResponse;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class UserAuthSubmitRequest extends BaseRequset<BooleanResponse> {

    /**
     * These values are sent as the type parameter; setType accepts any int without checking it
     * against them.
     */
    public final static int AUTH_TYPE_PERSONAL = 1;
    public final static int AUTH_TYPE_COMPANY = 2;
    private String image = "";
    private int type = AUTH_TYPE_PERSONAL;

    public void setImage(String image) {
        this.image = image;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Constructor.
     * 
     * @param tag tag
     */
    public UserAuthSubmitRequest(Object tag) {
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
        urlDecorator.append("Authentication/Submit");
        urlDecorator.add("image", image);
        // The type is sent as its decimal text, for example "2" for a company.
        urlDecorator.add("type", type + "");
        return urlDecorator.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.hm.aloha.framework.network.BaseRequset#start(com.android.volley.Response.Listener,
     * com.android.volley.Response.ErrorListener)
     */
    @Override
    public void start(Response.Listener<BooleanResponse> listener, Response.ErrorListener errorListener) {
        // No body is sent; the image value travels in the URL alongside the type.
        setRequest(GsonRequest.newInstance(Method.GET, generateUrl(), BooleanResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }
}
