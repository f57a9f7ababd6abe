/*
 * Loads one product's details with a GET request that carries the product id and an isEdit flag,
 * and parses the reply into GoodsDetailResponse. The setters must run before start, because
 * generateUrl reads the fields only when start builds the GsonRequest.
 */
package app.bellatro.cn.services.goods;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.GoodsDetailResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * 商品详情请求
 */
public class GoodsDetailRequest extends BaseRequset<GoodsDetailResponse> {
    private String goodsId;
    /**
     * Defaults to false, so the isEdit parameter is sent as false unless setEdit(true) is called
     * before start.
     */
    private boolean isEdit = false;

    public GoodsDetailRequest(Object o) {
        super(o);
    }


    @Override
    public String getBody() {
        return null;
    }


    @Override
    public String generateUrl() {
        String url = "";
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("product/details");
        urlDecorator.add("id", goodsId);
        // Empty-string concatenation renders the boolean as the text true or false in the query.
        urlDecorator.add("isEdit", "" + isEdit);
        url = urlDecorator.toString();
        return url;
    }

    @Override
    public void start(Response.Listener<GoodsDetailResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), GoodsDetailResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }


    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }
}
