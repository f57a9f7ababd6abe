package app.bellatro.cn.services.message;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.InquiryQuoteReplyResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复 询报价
 */
public class InquiryQuoteReplyRequest extends BaseRequset<InquiryQuoteReplyResponse>{
    private int replyType;//1:用户问采购人 ，2:采购人回复用户问，3:销售人问采购人，4：采购人回复销售人
    private int baseId;
    private String content;
    private long productId;   //商品ID productId 和 purchaseId 为用户问采购人之后的生产新产品，作为保留
    private long purchaseId;

    public InquiryQuoteReplyRequest(Object tag) {
        super(tag);
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("InquiryQuote/Reply");
        return urlDecorator.toString();
    }

    @Override
    public void start(Response.Listener<InquiryQuoteReplyResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), InquiryQuoteReplyResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }

    @Override
    public String getBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("replyType", replyType);
            json.put("baseId", baseId);
            json.put("content", content);
            json.put("productId", "" + productId);
            json.put("purchaseId", "" + purchaseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public JSONObject getJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("replyType", replyType);
        json.put("baseId", baseId);
        json.put("content", content);
        json.put("productId", "" + productId);
        json.put("purchaseId", "" + purchaseId);
        return json;
    }

    public int getReplyType() {
        return replyType;
    }

    public void setReplyType(int replyType) {
        this.replyType = replyType;
    }

    public int getBaseId() {
        return baseId;
    }

    public void setBaseId(int baseId) {
        this.baseId = baseId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public long getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(long purchaseId) {
        this.purchaseId = purchaseId;
    }
}
