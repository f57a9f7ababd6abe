/*
 * Publishes a product by POSTing a JSON string supplied by the caller to the publish endpoint,
 * with no query parameters. The reply is parsed as a BaseResponse.
 */
package app.bellatro.cn.services.goods;

import app.bellatro.cn.services.NetworkConstants;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * 商品发布
 */
public class GoodsPublishRequest extends BaseRequset<BaseResponse> {
    /**
     * getBody returns this raw body text and it goes to GsonRequest as is, so the caller must set
     * the JSON before start.
     */
    private String jsonString=null;

    public GoodsPublishRequest(Object o) {
        super(o);
    }

    @Override
    public String getBody() {
       return jsonString;
    }

    @Override
    public String generateUrl() {
        UrlDecorator url = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        url.append("product/Publish");
        return url.toString();
    }

    @Override
    public void start(Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
        // Unlike the other requests here, this one uses POST, because the payload travels in the
        // body rather than in the URL.
        setRequest(GsonRequest.newInstance(Request.Method.POST, generateUrl(), BaseResponse.class,  getHeaders(),  getBody(), listener, errorListener));
         executeRequest();
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }
}
