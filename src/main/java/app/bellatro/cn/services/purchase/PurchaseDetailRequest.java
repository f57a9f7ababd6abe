/*
 * Fetches the details of a single purchase request with a GET to purchase/details and parses the
 * reply into PurchaseDetailResponse. The target is the purchase_id field, set through
 * setPurchase_id. start calls generateUrl, which places that value in the id parameter, so the
 * field must be set before start.
 */
package app.bellatro.cn.services.purchase;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.PurchaseDetailResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class PurchaseDetailRequest extends BaseRequset<PurchaseDetailResponse> {

    private String purchase_id;
    public PurchaseDetailRequest(Object token) {
        super(token);
    }


    @Override
    public String getBody() {
        // Null body, because everything the server needs is in the URL.
        return null;
    }

    @Override
    public String generateUrl() {

        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("purchase/details");
        // No validation here; whatever purchase_id holds, including null, is handed to add.
        urlDecorator.add("id", purchase_id);
        return urlDecorator.toString();
    }

    @Override
    public void start(Response.Listener<PurchaseDetailResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), PurchaseDetailResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }

    public String getPurchase_id() {
        return purchase_id;
    }

    public void setPurchase_id(String purchase_id) {
        this.purchase_id = purchase_id;
    }
}
