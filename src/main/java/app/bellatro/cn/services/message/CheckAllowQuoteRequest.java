package app.bellatro.cn.services.message;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.CheckAllowQuoteResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * Service to 验证是否能生成订单
 * @see CheckAllowQuoteResponse
 *
 */
public class CheckAllowQuoteRequest extends BaseRequset<CheckAllowQuoteResponse> {

    private String purchseId;

    public CheckAllowQuoteRequest(Object tag) {
        super(tag);
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("inquiryquote/allowquote4order");
        urlDecorator.add("purchaseId",purchseId);
        return urlDecorator.toString();
    }

    public String getPurchseId() {
        return purchseId;
    }

    public void setPurchseId(String purchseId) {
        this.purchseId = purchseId;
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public void start(Response.Listener<CheckAllowQuoteResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET,generateUrl(), CheckAllowQuoteResponse.class,getHeaders(),getBody(),listener,errorListener));
        executeRequest();
    }
}
