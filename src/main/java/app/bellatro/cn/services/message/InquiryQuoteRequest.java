package app.bellatro.cn.services.message;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.InquiryQuoteRespones;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * Service to 获取 询报价 列表
 * @see InquiryQuoteRespones
 *
 */
public class InquiryQuoteRequest extends BaseRequset<InquiryQuoteRespones> {
    private int pageindex;
    private int pagesize;
    private int purchaseId;
    private int productId;

    public InquiryQuoteRequest(Object tag) {
        super(tag);
    }

    @Override
    public String generateUrl() {

        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("InquiryQuote/List");
        urlDecorator.add("pageindex",pageindex);
        urlDecorator.add("pagesize",pagesize);
        urlDecorator.add("purchaseId",purchaseId);
        urlDecorator.add("productId",productId);
        return urlDecorator.toString();
    }

    @Override
    public void start(Response.Listener<InquiryQuoteRespones> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET,generateUrl(),InquiryQuoteRespones.class,getHeaders(),getBody(),listener,errorListener));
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

    public int getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(int purchaseId) {
        this.purchaseId = purchaseId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
