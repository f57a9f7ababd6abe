/*
 * Builds and sends a GET request for topic data, parsed into BannerResponse, whose query comes
 * from three int fields that callers may change through the setters before calling start.
 */
package app.bellatro.cn.services.category;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.BannerResponse;

import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;
import org.hm.aloha.framework.util.LogUtil;

public class BannerRequest extends BaseRequset<BannerResponse>{
	
	public BannerRequest(Object tag) {
		super(tag);
	}

	/**
	 * Defaults to 3 and is sent as the num query value unless setNum replaces it first.
	 */
	private int num = 3;
	private int location = 3;
	/**
	 * Stays 0 until setCategoryid is called, and generateUrl then sends 0 as is.
	 */
	private int categoryid;

	@Override
	public String getBody() {
		// start passes this null body to GsonRequest along with the GET method.
		return null;
	}

	@Override
	public String generateUrl() {
		String url = NetworkConstants.NetworkHelper.getRestUrl("topic/GetTopics");
		UrlDecorator urldec = new UrlDecorator(url);
		urldec.add("num", num);
		urldec.add("location", location);
		urldec.add("categoryid",categoryid);
		// Logs the full query URL under the RequestData tag before returning it.
		LogUtil.i("RequestData", urldec.toString());
		return urldec.toString();
	}

	@Override
	public void start(Response.Listener<BannerResponse> listener, Response.ErrorListener errorListener) {
		 // generateUrl runs here, so setter calls made after start do not change the URL already
		 // handed over.
		 setRequest(GsonRequest.newInstance(com.android.volley.Request.Method.GET,
				generateUrl(), BannerResponse.class, getHeaders(), getBody(), listener,
				errorListener));
		 executeRequest();
		 
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public int getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}
	
}
