package app.bellatro.cn.services.message;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.MessageListResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * Service to 获取 消息列表
 * @see MessageListResponse
 */
public class MesageListRequest extends BaseRequset<MessageListResponse> {
    private int pageindex;
    private int pagesize;

    public MesageListRequest(Object tag) {
        super(tag);
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("Message/List");
        urlDecorator.add("pageindex",pageindex);
        urlDecorator.add("pagesize",pagesize);
        return urlDecorator.toString();
    }

    @Override
    public void start(Response.Listener<MessageListResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET,generateUrl(),MessageListResponse.class,getHeaders(),getBody(),listener,errorListener));
        executeRequest();
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public int getPageindex() {
        return pageindex;
    }

    public void setPageindex(int pageindex) {
        this.pageindex = pageindex;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }
}
