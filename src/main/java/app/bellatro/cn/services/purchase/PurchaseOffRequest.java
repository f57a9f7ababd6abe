/*
 * Takes a purchase request off sale by sending its id in a GET to purchase/OffPurchase, and parses
 * the reply into SaleOffResponse. Set purchaseId before start, because the URL is composed from it
 * only when start runs.
 */
package app.bellatro.cn.services.purchase;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.SaleOffResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * 求购下架
 */
public class PurchaseOffRequest extends BaseRequset<SaleOffResponse> {

    private String purchaseId;

    public PurchaseOffRequest(Object token) {
        super(token);
    }

    @Override
    public String getBody() {
        // Null body: this GET carries its data only in the query string.
        return null;
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("purchase/OffPurchase");
        // The id parameter carries purchaseId unchecked, so calling start without setPurchaseId
        // passes null to add.
        urlDecorator.add("id",purchaseId);
        return urlDecorator.toString();
    }

    @Override
    public void start(Response.Listener<SaleOffResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), SaleOffResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }


    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }
}
