/*
 * Fetches a category list as a CategoryResponse through a GET whose URL carries one id, fixed at
 * construction because no setter exists.
 */
package app.bellatro.cn.services.category;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.CategoryResponse;

import com.android.volley.Request;
import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.network.UrlDecorator;

public class FourCategoryRequest extends BaseRequset<CategoryResponse>{
	
	private int thirdId;

	/**
	 * The secondId argument is stored in thirdId and later sent under the thirdId query name.
	 */
	public FourCategoryRequest(Object tag,int secondId) {
		super(tag);
		this.thirdId = secondId;
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public String generateUrl() {
		UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		// The getfourcategory path goes onto the REST prefix before the query value is added.
		urlDecorator.append("getfourcategory");
		urlDecorator.add("thirdId", this.thirdId);
		
		return urlDecorator.toString();
	}

	@Override
	public void start(Response.Listener<CategoryResponse> listener, Response.ErrorListener errorListener) {
		 // Builds the GET with a null body, this class's headers and the caller's listeners, then
		 // calls executeRequest after setRequest.
		 setRequest(GsonRequest.newInstance(Request.Method.GET,
	                generateUrl(), CategoryResponse.class, getHeaders(), getBody(), listener,
	                errorListener));
	        executeRequest();
	}

}
