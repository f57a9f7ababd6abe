/*
 * Fetches one page from the myproducts endpoint with a GET request filtered by sale status, and
 * parses the reply into GoodsListResponse. The pageindex and pagesize parameters come from the
 * base class's paging values.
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
 * 我的商品
 */
public class MyGoodsListRequest extends BaseRequset<GoodsListResponse> {

    /**
     * This public field is sent as it stands in the saleStatus parameter. Its default text -1 is
     * sent, not left out, unless a caller changes it.
     */
    public String saleStatus = "-1";


    public MyGoodsListRequest(Object o) {
        super(o);
    }

    @Override
    public String generateUrl() {
        UrlDecorator url = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        url.append("product/myproducts");
        url.add("saleStatus", saleStatus);
        url.add("pageindex", getPageindex());
        url.add("pagesize", getPageSize());
        return url.toString();
    }

    @Override
    public String getBody() {
        return null;
    }


    @Override
    public void start(Response.Listener<GoodsListResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), GoodsListResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }
}
