/*
 * Signs an agreement by sending a GET request with no body and the agreement id as its only query
 * parameter. The reply is parsed into the plain BaseResponse type rather than an endpoint-specific
 * response class.
 */
package app.bellatro.cn.services.contract;

import app.bellatro.cn.services.NetworkConstants;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * 签署合约
 */

public class SignContractRequest extends BaseRequset<BaseResponse> {

    public SignContractRequest(Object o) {
        super(o);
    }

    /**
     * generateUrl reads this only when start runs, so setAgreementId must be called first. If it
     * is left unset, 0 is sent as agreementId.
     */
    private int agreementId = 0;

    public int getAgreementId() {
        return agreementId;
    }

    public void setAgreementId(int agreementId) {
        this.agreementId = agreementId;
    }


    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String generateUrl() {
        UrlDecorator url = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        url.append("agreement/Sign");
        url.add("agreementId", agreementId);
        return url.toString();
    }

    @Override
    public void start(Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET,
                generateUrl(), BaseResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }

}
