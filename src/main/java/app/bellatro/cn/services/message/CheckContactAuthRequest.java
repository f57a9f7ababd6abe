package app.bellatro.cn.services.message;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.CheckContactAuthResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * Service to 验证是否能查看销售人员联系方式
 * @see CheckContactAuthResponse
 */
public class CheckContactAuthRequest extends BaseRequset<CheckContactAuthResponse> {
    private long id;
    private int type;//这里的type 和下单中的type 对应，判断是否可以在AllowQuote  接口中的type 对应

    public CheckContactAuthRequest(Object tag) {
        super(tag);
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("InquiryQuote/CheckContactAuth");
        urlDecorator.add("id", "" + id);
        urlDecorator.add("type", type);
        return urlDecorator.toString();
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public void start(Response.Listener<CheckContactAuthResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), CheckContactAuthResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
