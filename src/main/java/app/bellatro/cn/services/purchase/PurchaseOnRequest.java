/*
 * Puts a purchase request on sale with a GET to purchase/onpurchase carrying its id, and parses
 * the reply into OnSaleResponse. It matches the off-sale request except for the path and response
 * type, so the same order holds: setPurchaseId first, then start.
 */
package app.bellatro.cn.services.purchase;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.OnSaleResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * 求购上架
 */

public class PurchaseOnRequest extends BaseRequset<OnSaleResponse> {

    private String purchaseId;

    public PurchaseOnRequest(Object token) {
        super(token);
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String generateUrl() {

        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("purchase/onpurchase");
        // The path is lowercase, unlike OffPurchase. The id goes in unchecked, so an unset field
        // reaches add as null.
        urlDecorator.add("id", purchaseId);
        return urlDecorator.toString();
    }

    @Override
    public void start(Response.Listener<OnSaleResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), OnSaleResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

}
