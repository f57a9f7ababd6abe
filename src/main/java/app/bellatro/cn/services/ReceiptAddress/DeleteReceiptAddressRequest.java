/*
 * Sends a GET request that deletes one shipping address by its id, and reads the reply as a plain
 * BaseResponse. The caller must set the entity before calling start. start then builds the URL
 * from the entity's id, wraps it in a GsonRequest with a null body and hands it to executeRequest.
 */
package app.bellatro.cn.services.ReceiptAddress;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.entity.ReceiptAddressEntity;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class DeleteReceiptAddressRequest extends BaseRequset<BaseResponse> {
    /**
     * Only its id is read, so the other fields of the entity have no effect on the request.
     */
    private ReceiptAddressEntity receiptAddressEntity;

    public ReceiptAddressEntity getReceiptAddressEntity() {
        return receiptAddressEntity;
    }

    public void setReceiptAddressEntity(ReceiptAddressEntity receiptAddressEntity) {
        this.receiptAddressEntity = receiptAddressEntity;
    }

    public DeleteReceiptAddressRequest(Object tag) {
        super(tag);
    }


    @Override
    public String getBody() {
        // A GET carries no payload, so null is passed through to GsonRequest.
        return null;
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("ShippingAddress/Delete");
        // The int id is concatenated to a string under the key Id, so id 42 becomes "42". If the
        // entity was never set, this throws a NullPointerException.
        urlDecorator.add("Id", receiptAddressEntity.getId() + "");
        return urlDecorator.toString();
    }

    @Override
    public void start(Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
        // The URL and body are read at this moment, so setting a different entity later does not
        // change a request that is already running.
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), BaseResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }
}
