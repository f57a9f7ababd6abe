/*
 * Saves a shipping address with a POST whose body wraps the entity's JSON inside an outer JSON
 * object. The caller sets the entity first. start then builds the fixed URL and the body, passes
 * both with the headers to a GsonRequest and runs it through executeRequest.
 */
package app.bellatro.cn.services.ReceiptAddress;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.entity.ReceiptAddressEntity;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;
import org.hm.aloha.framework.util.HttpJsonAdapter;
import org.json.JSONObject;

/**
 * Posts the address to ShippingAddress/Save as {"shippingAddress": the entity as a JSON string},
 * the body MyAddressActivity and EditAddressActivity send. The reply is read only as a plain
 * BaseResponse.
 */
public class EditReceiptAddressRequest extends BaseRequset<BaseResponse> {
    /**
     * This is serialized whole into the body, so every field the JSON adapter writes reaches the
     * server.
     */
    private ReceiptAddressEntity receiptAddressEntity;

    public ReceiptAddressEntity getReceiptAddressEntity() {
        return receiptAddressEntity;
    }

    public void setReceiptAddressEntity(ReceiptAddressEntity receiptAddressEntity) {
        this.receiptAddressEntity = receiptAddressEntity;
    }

    public EditReceiptAddressRequest(Object tag) {
        super(tag);
    }


    @Override
    public String getBody() {
        // The entity is turned into a JSON string first, so the outer object holds it as an
        // escaped string value rather than a nested object, e.g. {"shippingAddress":"{...}"}.
        Map<String, String> body = new HashMap<String, String>();
        // If the entity was never set, the value depends on how the adapter handles null.
        body.put("shippingAddress", HttpJsonAdapter.getInstance().getJsonString(receiptAddressEntity));
        return new JSONObject(body).toString();
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        // The URL has no parameters, so the address travels only in the body.
        urlDecorator.append("ShippingAddress/Save");
        return urlDecorator.toString();
    }

    @Override
    public void start(Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
        // The body is built here, so the entity must be set before start is called.
        setRequest(GsonRequest.newInstance(Request.Method.POST, generateUrl(), BaseResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }
}
