/*
 * Deletes one purchase request by id with a GET to purchase/Delete and parses the outcome into
 * DeleteResponse. The id lives in purchaseId and must be set with setPurchaseId before start,
 * since generateUrl reads it when the GsonRequest is built.
 */
package app.bellatro.cn.services.purchase;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.DeleteResponse;
import app.bellatro.cn.services.model.response.OnSaleResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class PurchaseDeleteRequest extends BaseRequset<DeleteResponse> {
    private String purchaseId;

    public PurchaseDeleteRequest(Object token) {
        super(token);
    }

    @Override
    public String getBody() {
        // Null body: the id travels in the query string, not in the request body.
        return null;
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("purchase/Delete");
        // Sent under the parameter name id, with no check for null or empty.
        urlDecorator.add("id",purchaseId);
        return urlDecorator.toString();
    }

    @Override
    public void start(Response.Listener<DeleteResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), DeleteResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }
}
