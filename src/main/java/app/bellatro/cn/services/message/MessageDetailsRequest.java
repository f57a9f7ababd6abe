package app.bellatro.cn.services.message;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.MessageDetailsResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 *  Service to获取消息详情
 * @see MessageDetailsResponse
 *
 */
public class MessageDetailsRequest extends BaseRequset<MessageDetailsResponse> {
    private int id;
    public MessageDetailsRequest(Object tag) {
        super(tag);
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("Message/details");
        // TODO: 加入参数id
        return urlDecorator.toString();
    }

    @Override
    public void start(Response.Listener<MessageDetailsResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET,generateUrl(),MessageDetailsResponse.class,getHeaders(),getBody(),listener,errorListener));
        executeRequest();
    }

    @Override
    public String getBody() {
        return null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
