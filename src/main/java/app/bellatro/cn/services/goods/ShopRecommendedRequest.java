/*
 * Fetches a shop's recommended products with a GET request and parses the reply into
 * GoodsListResponse. The query carries the supplier id, the page index from the base class and a
 * fixed page size.
 */
package app.bellatro.cn.services.goods;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.GoodsListResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * 店铺推荐商品列表
 */

public class ShopRecommendedRequest extends BaseRequset<GoodsListResponse> {
    private String supplierId;


    public ShopRecommendedRequest(Object o) {
        super(o);
    }

    @Override
    public String generateUrl() {
        UrlDecorator url = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        url.append("shop/Recommended");
        // Unlike GoodsListRequest, this request always adds the id parameter, even when supplierId
        // is null or empty.
        url.add("id", supplierId);
        url.add("pageindex", getPageindex());
        // The page size is fixed at 1000 instead of coming from the base getPageSize, so each call
        // asks for up to 1000 items per page.
        url.add("pagesize", 1000);
        return url.toString();
    }


    @Override
    public String getBody() {
        return null;
    }


    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    @Override
    public void start(Response.Listener<GoodsListResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), GoodsListResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }
}
