package app.bellatro.cn.services.message;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.InquiryQuoteCheckResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * Service for 验证询报价列表中的item 是否可以承接当前询报价
 * @see InquiryQuoteCheckResponse
 *
 */
public class InquiryQuoteCheckRequest extends BaseRequset<InquiryQuoteCheckResponse> {

    private String id;
    private int type;

    public InquiryQuoteCheckRequest(Object tag) {
        super(tag);
    }

    @Override
    public String generateUrl() {
        //type 1:用户问采购人 2:采购人回复用户问 3:销售问采购人 4:采购人回复销售人 5:采购人回复 询价消息列表
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("InquiryQuote/CheckConversation");
        urlDecorator.add("id", id);
        urlDecorator.add("type", type);
        return urlDecorator.toString();
    }

    @Override
    public void start(Response.Listener<InquiryQuoteCheckResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), InquiryQuoteCheckResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }

    @Override
    public String getBody() {
        return null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
