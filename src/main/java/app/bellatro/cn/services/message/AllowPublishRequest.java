package app.bellatro.cn.services.message;

import app.bellatro.cn.services.NetworkConstants;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.AllowPublishResponse;
import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * Service for 获取能否发布采购信息
 * @see AllowPublishResponse
 */
public class AllowPublishRequest extends BaseRequset<AllowPublishResponse> {

    public AllowPublishRequest(Object tag) {
        super(tag);
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("product/AllowPublist");
        return urlDecorator.toString();
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public void start(Response.Listener<AllowPublishResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), AllowPublishResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }
}
