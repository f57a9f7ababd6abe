/*
 * Takes a product off sale by sending a GET request to the SaleOff endpoint, with the product id
 * as the id parameter and no body, and parses the reply into SaleOffResponse. Call setGoodsId
 * before start, since the URL is built from the field only inside start.
 */
package app.bellatro.cn.services.goods;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.SaleOffResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * 下架
 */
public class SaleOffRequest extends BaseRequset<SaleOffResponse> {
    /**
     * Becomes the id query parameter; it stays null unless setGoodsId runs before start.
     */
    private String goodsId;
    private String userToken;;

    public SaleOffRequest(Object o) {
        super(o);

    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String generateUrl() {
        UrlDecorator url = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        url.append("product/SaleOff");
        url.add("id", goodsId);
        return url.toString();
    }

    @Override
    public void start(Response.Listener<SaleOffResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET,
                generateUrl(), SaleOffResponse.class,  getHeaders(),  getBody(), listener, errorListener));
        executeRequest();
    }


    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
