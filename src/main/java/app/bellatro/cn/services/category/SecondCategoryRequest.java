/*
 * Fetches a CategoryResponse from the getsecondcategory path through a plain GET with no query
 * values and no body.
 */
package app.bellatro.cn.services.category;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.response.CategoryResponse;

import com.android.volley.Response;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.GsonRequest;
import org.hm.aloha.framework.util.LogUtil;

public class SecondCategoryRequest extends BaseRequset<CategoryResponse> {

	public SecondCategoryRequest(Object tag) {
		super(tag);

	};

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public String generateUrl() {
		String url = NetworkConstants.NetworkHelper.getRestUrl("getsecondcategory");
		// Logs the URL under the RequestData tag, as BannerRequest does.
		LogUtil.i("RequestData", url);
		return url;
	}
	@Override
	public void start(Response.Listener<CategoryResponse> listener, Response.ErrorListener errorListener) {
		 // The URL is rebuilt on each start call, because generateUrl keeps no cached value.
		 setRequest(GsonRequest.newInstance(com.android.volley.Request.Method.GET,
				generateUrl(), CategoryResponse.class, getHeaders(), getBody(), listener,
				errorListener));
		 executeRequest();
		 
	}

}
