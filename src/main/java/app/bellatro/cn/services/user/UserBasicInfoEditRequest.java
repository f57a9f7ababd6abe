/*
 * Builds the POST request that updates the user's company profile, and reads the reply into a
 * UserLoginResponse. The values set through the setters are packed into a JSON object that is sent
 * as the body, and the URL itself carries no parameters. The body is built when start runs, so
 * every setter must be called before that.
 */
package app.bellatro.cn.services.user;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.UserLoginResponse;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;
import org.hm.aloha.framework.util.LogUtil;
import org.json.JSONObject;

public class UserBasicInfoEditRequest extends BaseRequset<UserLoginResponse> {

    /**
     * The string fields start empty rather than null, so every key appears in the body even if its
     * setter was never called.
     */
    private String companyName = "";
    /**
     * Zero until setRegionId is called, and then sent as "0".
     */
    private int regionId;
    private String address = "";
    private String linkman = "";
    private String telephone = "";
    private String companyDesc = "";
    private String image = "";

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setCompanyDesc(String companyDesc) {
        this.companyDesc = companyDesc;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Constructor.
     * 
     * @param tag tag
     */
    public UserBasicInfoEditRequest(Object tag) {
        super(tag);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.hm.aloha.framework.network.BaseRequset#generateUrl()
     */
    @Override
    public String generateUrl() {
        UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
        urlDecorator.append("user/UpdateInformation");
        return urlDecorator.toString();
    }

    @Override
    public String getBody() {
        // The JSON text is passed to LogUtil.i before it is returned, so every field, the
        // telephone included, goes to the log call.
        String json = getJSONBody().toString();
        LogUtil.i("RequestData", json);
        return json;
    }

    /**
     * Builds a fresh object from the current field values on each call, so it always matches the
     * body that start would send at that moment.
     */
    public JSONObject getJSONBody() {
        Map<String, String> body = new HashMap<String, String>();
        body.put("companyName", companyName);
        // The map holds only strings, so regionId becomes a JSON string: 12 is sent as "12", not
        // as the number 12.
        body.put("regionId", regionId + "");
        body.put("address", address);
        body.put("linkman", linkman);
        body.put("telephone", telephone);
        body.put("companyDesc", companyDesc);
        body.put("image", image);
        return new JSONObject(body);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.hm.aloha.framework.network.BaseRequset#start(com.android.volley.Response.Listener,
     * com.android.volley.Response.ErrorListener)
     */
    @Override
    public void start(Response.Listener<UserLoginResponse> listener, Response.ErrorListener errorListener) {
        // Sent as POST, with the JSON text from getBody as the request body.
        setRequest(GsonRequest.newInstance(Method.POST, generateUrl(), UserLoginResponse.class, getHeaders(), getBody(), listener, errorListener));
        executeRequest();
    }

}
