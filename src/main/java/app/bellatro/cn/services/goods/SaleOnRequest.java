/*
 * Puts a product back on sale by sending a GET request to the OnSale endpoint, with the product id
 * as the id parameter and no body, and parses the reply into OnSaleResponse. The id must be set
 * before start, because generateUrl reads the field only when start builds the request.
 */
package app.bellatro.cn.services.goods;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.OnSaleResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * 重新上架
 */
public class SaleOnRequest extends BaseRequset<OnSaleResponse> {
    /**
     * Sent as the id query parameter; it is null if start runs before setGoodsId.
     */
    private String goodsId;
    private String userToken;;

    public SaleOnRequest(Object o) {
        super(o);

    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String generateUrl() {
        UrlDecorator url = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        url.append("product/OnSale");
        url.add("id", goodsId);
        return url.toString();
    }

    @Override
    public void start(Response.Listener<OnSaleResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET,
                generateUrl(), OnSaleResponse.class, getHeaders(), getBody(), listener, errorListener));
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
