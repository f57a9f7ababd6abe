package app.bellatro.cn.services.message;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.UnReadNumResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class UnReadNumRequest extends BaseRequset<UnReadNumResponse> {

    public UnReadNumRequest(Object tag) {
        super(tag);
    }

    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("InquiryQuote/UnReadNum");
        return urlDecorator.toString();
    }

    @Override
    public String getBody() {
        return null;
    }


    @Override
    public void start(Response.Listener<UnReadNumResponse> listener, Response.ErrorListener errorListener) {
        setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), UnReadNumResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }

}
