package app.bellatro.cn.services.message;

import app.bellatro.cn.services.NetworkConstants;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.AllowQuoteResponse;
import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * Service for 获取能否对采购信息进行报价
 * @see AllowQuoteResponse
 */
public class AllowQuoteRequest extends BaseRequset<AllowQuoteResponse> {

    private String purchaseid = "";

    public AllowQuoteRequest(Object tag) {
        super(tag);
    }

    public String getPurchaseid() {
        return purchaseid;
    }

    public void setPurchaseid(String purchaseid) {
        this.purchaseid = purchaseid;
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("InquiryQuote/AllowQuote");
        urlDecorator.add("purchaseid", purchaseid);
        return urlDecorator.toString();
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public void start(Response.Listener<AllowQuoteResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), AllowQuoteResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }
}
