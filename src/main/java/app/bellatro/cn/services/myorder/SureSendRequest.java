/*
 * Confirms that a seller has shipped an order by sending the order id, seller name, courier
 * company name and shipment number as GET query parameters, and parses the reply into a
 * BaseResponse. The three text fields start as empty strings rather than null, so encodeParam
 * receives a String for any field whose setter is never called. Callers fill the fields and then
 * call start, which builds the URL from their values at that moment.
 */
package app.bellatro.cn.services.myorder;

import app.bellatro.cn.services.NetworkConstants;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class SureSendRequest extends BaseRequset<BaseResponse> {

    private long id;
    private String sellname = "";
    private String companyname = "";
    private String shipordernumber = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSellname() {
        return sellname;
    }

    public void setSellname(String sellname) {
        this.sellname = sellname;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getShipordernumber() {
        return shipordernumber;
    }

    public void setShipordernumber(String shipordernumber) {
        this.shipordernumber = shipordernumber;
    }

    public SureSendRequest(Object tag) {
        super(tag);
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String generateUrl() {
        UrlDecorator decorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        decorator.append("order/GetConfirmSendGood");
        // The id is the only numeric value and is not encoded; the three text values below each go
        // through encodeParam because they can hold free text such as names and tracking numbers.
        decorator.add("id", id + "");
        decorator.add("sellname", UrlDecorator.encodeParam(sellname));
        decorator.add("companyname", UrlDecorator.encodeParam(companyname));
        decorator.add("shipordernumber", UrlDecorator.encodeParam(shipordernumber));
        return decorator.toString();
    }

    @Override
    public void start(Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Method.GET, generateUrl(), BaseResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }

}
