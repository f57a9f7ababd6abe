/*
 * Builds a paged GET request for the history of one inquiry/quote conversation. The four setters
 * fill the query fields, generateUrl turns them into a query string on the REST prefix, and start
 * wraps that URL in a GsonRequest that parses the reply into InquiryQuoteHistoryResponse and hands
 * it to the listener. The setters must be called before start, because the URL is built only
 * there.
 */
package app.bellatro.cn.services.message;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.InquiryQuoteHistoryResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * Service to 获取 询报价 聊天记录: the messages of one inquiry/quote conversation.
 * @see InquiryQuoteHistoryResponse
 *
 */
public class InquiryQuoteHistoryRequest extends BaseRequset<InquiryQuoteHistoryResponse> {
    /**
     * No defaults are set, so a page index or size that is never set goes out as 0.
     */
    private int pageindex;
    private int pagesize;
    /** 会话 id */
    private int id;
    /** 会话类型, the type ChatActivity was opened with */
    private int type;

    public InquiryQuoteHistoryRequest(Object tag) {
        super(tag);
    }

    @Override
    public String generateUrl() {

        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        // The query keys are written out here, so renaming a field does not change what is sent.
        urlDecorator.append("InquiryQuote/History");
        urlDecorator.add("pageindex",pageindex);
        urlDecorator.add("pagesize",pagesize);
        urlDecorator.add("id",id);
        urlDecorator.add("type",type);
        return urlDecorator.toString();
    }

    @Override
    public void start(Response.Listener<InquiryQuoteHistoryResponse> listener, Response.ErrorListener errorListener) {
        // getBody returns null, so this GET carries no body; the headers come from the base
        // class's getHeaders.
        setRequest(GsonRequest.newInstance(Request.Method.GET,generateUrl(),InquiryQuoteHistoryResponse.class,getHeaders(),getBody(),listener,errorListener));
        executeRequest();
    }

    @Override
    public String getBody() {
        return null;
    }

    public void setPageindex(int pageindex) {
        this.pageindex = pageindex;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }
}
