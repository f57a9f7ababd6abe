/*
 * Marks a product as a favorite by sending a GET request to the favorite endpoint, with the
 * product id as the id query parameter and no body. The reply is parsed as a BaseResponse.
 */
package app.bellatro.cn.services.goods;

import app.bellatro.cn.services.NetworkConstants;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * 收藏商品请求
 */
public class FavoriteRequest extends BaseRequset<BaseResponse> {
    /**
     * Sent as the id parameter. It is null unless setGoodsId is called before start.
     */
    private String goodsId;
    private String userToken;

    public FavoriteRequest(Object o) {
        super(o);
    }


    @Override
    public String getBody() {
        return null;
    }


    @Override
    public String generateUrl() {
        // The empty starting value is always overwritten, so the method returns exactly what
        // UrlDecorator.toString produces for the prefix, the path and the id.
        String url = "";
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("product/favorite");
        urlDecorator.add("id", goodsId);
        url = urlDecorator.toString();
        return url;
    }

    @Override
    public void start(Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), BaseResponse.class, getHeaders(), getBody(), listener, errorListener));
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
