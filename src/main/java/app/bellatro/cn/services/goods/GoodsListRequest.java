/*
 * Requests one page of a shop's product list with a GET request and parses the reply into
 * GoodsListResponse. The supplier id is optional: generateUrl leaves out the id parameter when it
 * is null or empty. The page index from the base class and the isUserId flag are always appended.
 */
package app.bellatro.cn.services.goods;

import android.text.TextUtils;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.GoodsListResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * 商品列表请求
 */

public class GoodsListRequest extends BaseRequset<GoodsListResponse> {
    private String supplierId;
    private boolean isUserId = false;

    public GoodsListRequest(Object o) {
        super(o);
    }

    @Override
    public String generateUrl() {
        UrlDecorator url = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        url.append("shop/ProductList");
        // TextUtils.isEmpty covers both null and the empty string, so an unset supplier gives a
        // URL carrying only pageindex and isUserId.
        if (!TextUtils.isEmpty(supplierId)) {
            url.add("id", supplierId);
        }
        // The page index comes from the base request. Unlike the search and my-products requests,
        // this one sends no page size.
        url.add("pageindex", getPageindex());
        url.add("isUserId", "" + isUserId);
        return url.toString();
    }

    @Override
    public String getBody() {
        return null;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    @Override
    public void start(Response.Listener<GoodsListResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), GoodsListResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }

    public boolean isUserId() {
        return isUserId;
    }

    public void setUserId(boolean isUserId) {
        this.isUserId = isUserId;
    }
}
