/*
 * Builds and sends a GET request for a paged list of agreements, filtered by a status code and by
 * whether the user is on the purchaser side. Callers set the paging and filter fields through the
 * setters and then call start. start reads the current field values into the URL, wraps it in a
 * GsonRequest that parses MyContractSignResponse, and hands it to the base class to execute.
 */
package app.bellatro.cn.services.contract;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.MyContractSignResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * 我的合约列表
 */
public class GetMyContractSignRequest extends BaseRequset<MyContractSignResponse> {

    /**
     * Defaults ask for the first page of ten items with status -1 from the purchaser side. Each
     * value is always added as a query parameter, so -1 goes to the server as it stands rather
     * than being left out.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private int status = -1;
    private boolean isPurchaser = true;

    public boolean isPurchaser() {
        return isPurchaser;
    }

    public void setPurchaser(boolean isPurchaser) {
        this.isPurchaser = isPurchaser;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public GetMyContractSignRequest(Object o) {
        super(o);
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String generateUrl() {
        UrlDecorator url = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        url.append("agreement/GetDeletationAgreementList");
        url.add("pageIndex", pageIndex);
        url.add("pageSize", pageSize);
        url.add("status", status);
        // Concatenating with an empty string turns the flag into the literal text true or false in
        // the query string.
        url.add("isPurchaser", "" + isPurchaser);
        return url.toString();
    }

    @Override
    public void start(Response.Listener<MyContractSignResponse> listener,
                      Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(),
                MyContractSignResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }
}
