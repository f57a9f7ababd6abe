/*
 * Fetches the categories under one secondId as a CategoryResponse through a GET. The id is set
 * once in the constructor and read when start builds the URL.
 */
package app.bellatro.cn.services.category;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.CategoryResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class ThirdCategoryRequest extends BaseRequset<CategoryResponse>{
	
	private int secondId;

	public ThirdCategoryRequest(Object tag,int secondId) {
		super(tag);
		// No setter exists, so querying a different secondId needs a new instance.
		this.secondId = secondId;
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public String generateUrl() {
		UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		// getthridcategory is appended to the REST prefix, then secondId is added as the only
		// query value.
		urlDecorator.append("getthridcategory");
		urlDecorator.add("secondId", this.secondId);
		
		return urlDecorator.toString();
	}

	@Override
	public void start(Response.Listener<CategoryResponse> listener, Response.ErrorListener errorListener) {
		 // GET with a null body, this class's headers and the caller's two listeners, stored
		 // before executeRequest runs.
		 setRequest(GsonRequest.newInstance(Request.Method.GET,
	                generateUrl(), CategoryResponse.class, getHeaders(), getBody(), listener,
	                errorListener));
	        executeRequest();
	}

}
