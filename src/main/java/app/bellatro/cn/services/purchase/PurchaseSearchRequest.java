/*
 * Searches published purchase requests with a paged GET to purchase/search and parses the reply
 * into PurchaseListResponse. Callers set filters through the setters, then call start. generateUrl
 * turns category, keywords, order, region and tags into query parameters when they are set, and
 * appends paging on every call. Integer filters use -1 and strings use null or empty as "not set";
 * unset values are left out of the URL.
 */
package app.bellatro.cn.services.purchase;

import android.text.TextUtils;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.PurchaseListResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class PurchaseSearchRequest extends BaseRequset<PurchaseListResponse> {

	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setOrderbykey(int orderbykey) {
		this.orderbykey = orderbykey;
	}

	public void setRegionid(int regionid) {
		this.regionid = regionid;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public void setMinprice(float minprice) {
		this.minprice = minprice;
	}

	public void setMaxprice(float maxprice) {
		this.maxprice = maxprice;
	}

	/**
	 * The -1 defaults on categoryid, orderbykey and regionid are the "not set" markers checked in
	 * generateUrl.
	 */
	private int categoryid = -1;
	private String keywords;
	private int orderbykey=-1;
	private int regionid=-1;
	private float longitude;
	private float latitude;
	private float minprice;
	private float maxprice;
	private String tags;

	public PurchaseSearchRequest(Object token) {
		super(token);
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public String generateUrl() {

		UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		urlDecorator.append("purchase/search");
		if (categoryid > -1)
			urlDecorator.add("categoryid", categoryid);
		// Keywords are encoded before adding, whereas tags below are added as given.
		if (!TextUtils.isEmpty(keywords))
			urlDecorator.add("keywords", UrlDecorator.encodeParam(keywords));
		if(orderbykey>-1)
			urlDecorator.add("orderbykey", orderbykey);
		if(regionid>-1)
			urlDecorator.add("regionid", regionid);
		if(!TextUtils.isEmpty(tags))
			urlDecorator.add("tags", tags);
		// Example: categoryid 3 with everything else at its default gives purchase/search with
		// categoryid=3, plus pageindex and pagesize from the base class.
		urlDecorator.add("pageindex", getPageindex());
		urlDecorator.add("pagesize", getPageSize());
		return urlDecorator.toString();
	}



	public void setTags(String tags) {
		this.tags = tags;
	}

	@Override
	public void start(Response.Listener<PurchaseListResponse> listener, Response.ErrorListener errorListener) {
		setRequest(GsonRequest.newInstance(Request.Method.GET, generateUrl(), PurchaseListResponse.class, getHeaders(), getBody(), listener, errorListener));
		executeRequest();
	}

}
