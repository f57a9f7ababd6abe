/*
 * Fetches the details for one id with a GET to agreement/Details and parses the reply into
 * GetReceiptAddressDetailsResponse. Set the id before calling start, because the URL is built from
 * it at that point.
 */
package app.bellatro.cn.services.ReceiptAddress;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.GetReceiptAddressDetailsResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class GetAddressDetailsRequest extends BaseRequset<GetReceiptAddressDetailsResponse> {
    /**
     * The id is 0 unless setId is called, in which case the URL asks for id 0.
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public GetAddressDetailsRequest(Object tag) {
        super(tag);
    }


    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("agreement/Details");
        // Unlike the delete request, the key here is lowercase id and the int is passed to add
        // directly.
        urlDecorator.add("id", id);
        return urlDecorator.toString();
    }

    @Override
    public void start(Response.Listener<GetReceiptAddressDetailsResponse> listener, Response.ErrorListener errorListener) {
        // The reply is parsed into the details type, not a plain BaseResponse.
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), GetReceiptAddressDetailsResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }
}
