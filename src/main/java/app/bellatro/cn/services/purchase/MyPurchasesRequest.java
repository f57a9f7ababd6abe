/*
 * Loads the current user's purchase requests page by page with a GET to Purchase/MyPurchasers and
 * parses the reply into PurchaseListResponse. Optional filters are sent only when set, with -1 or
 * empty meaning "not set". Paging and saleStatus are added to the query on every call.
 */
package app.bellatro.cn.services.purchase;

import android.text.TextUtils;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.PurchaseListResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class MyPurchasesRequest extends BaseRequset<PurchaseListResponse> {

    private String keywords;

    /**
     * Public, and sent as-is on every call, so the default string "-1" is transmitted rather than
     * omitted.
     */
    public String saleStatus="-1";

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setOrderbykey(int orderbykey) {
        this.orderbykey = orderbykey;
    }

    private int orderbykey = -1;
    private int regionid = -1;

    public MyPurchasesRequest(Object token) {
        super(token);
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("Purchase/MyPurchasers");
        // Example: keywords "abc" with orderbykey left at -1 yields keywords, pageindex, pagesize
        // and saleStatus=-1, but no orderbykey or regionid.
        if (!TextUtils.isEmpty(keywords)) {
            urlDecorator.add("keywords", UrlDecorator.encodeParam(keywords));
        }
        if (orderbykey > -1) {
            urlDecorator.add("orderbykey", orderbykey);
        }
        if (regionid > -1) {
            urlDecorator.add("regionid", regionid);
        }
        urlDecorator.add("pageindex", getPageindex());
        urlDecorator.add("pagesize", getPageSize());
        urlDecorator.add("saleStatus", saleStatus);
        return urlDecorator.toString();
    }


    @Override
    public void start(Response.Listener<PurchaseListResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), PurchaseListResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }

}
