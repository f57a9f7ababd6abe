package app.bellatro.cn.services.message;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.AuthContactResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

/**
 * Service to 获取 销售人员 联系人信息
 * @see AuthContactResponse
 */
public class AuthContactRequest extends BaseRequset<AuthContactResponse> {
    private long id;
    private int type;//这里的type 和下单中的type 对应，判断是否可以在AllowQuote  接口中的type 对应

    public AuthContactRequest(Object tag) {
        super(tag);
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("InquiryQuote/AuthContact");
        urlDecorator.add("id", "" + id);
        urlDecorator.add("type", type);
        return urlDecorator.toString();
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public void start(Response.Listener<AuthContactResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), AuthContactResponse.class, getHeaders(), getBody(), listener, errorListener));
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
