/*
 * Searches categories by keyword through a GET parsed into SearchCategoryResponse. Both query
 * values come from the constructor and are read when start builds the URL.
 */
package app.bellatro.cn.services.category;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.SearchCategoryResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class SearchCategoryRequest extends BaseRequset<SearchCategoryResponse>{
	
	/**
	 * Defaults to true, but the constructor always overwrites it; it is sent under the
	 * hasFourCategory name.
	 */
	boolean isFromProduct = true;
	private String Keywords;
	
	public SearchCategoryRequest(Object tag, String Keywords, boolean isFromProduct) {
		super(tag);		
		this.Keywords = Keywords;
		this.isFromProduct = isFromProduct;
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public String generateUrl() {
		UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		urlDecorator.append("getcatesbykeyword");
		// The keyword is free text, so it goes through UrlDecorator.encodeParam before being
		// added, unlike the numeric ids in the sibling requests.
		urlDecorator.add("Keywords", UrlDecorator.encodeParam(Keywords));
		// Concatenating with an empty string turns the boolean into "true" or "false".
		urlDecorator.add("hasFourCategory", ""+isFromProduct);
		return urlDecorator.toString();
	}

	@Override
	public void start(Response.Listener<SearchCategoryResponse> listener, Response.ErrorListener errorListener) {
		  setRequest(GsonRequest.newInstance(Request.Method.GET,
	                generateUrl(), SearchCategoryResponse.class, getHeaders(), getBody(), listener,
	                errorListener));
	        executeRequest();
	}

}
