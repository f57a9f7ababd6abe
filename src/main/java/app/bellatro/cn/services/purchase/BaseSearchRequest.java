/*
 * Shared URL builder for paged keyword searches. Subclasses supply the endpoint path through
 * getResId, plus the response class and a response listener, while this class owns the filters.
 * generateUrl and getBody are final, so every subclass sends the same query layout and a null
 * body.
 */
package app.bellatro.cn.services.purchase;

import android.text.TextUtils;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.ResponseListener;

import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.IResponseHandler;
import org.hm.aloha.framework.network.UrlDecorator;

public abstract class BaseSearchRequest<T extends BaseResponse> extends BaseRequset<T> {

	protected abstract String getResId();

	public abstract ResponseListener<T> getResponseListener(IResponseHandler responseHandler);

	public abstract Class getResponseClass();

	private String keywords;
	/**
	 * -1 means no region filter; generateUrl emits regionid only for values of 0 and above.
	 */
	private int regionid=-1;
	private String tags;

	public final void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setRegionid(int regionid) {
		this.regionid = regionid;
	}

	public BaseSearchRequest(Object token) {
		super(token);
	}

	@Override
	public final String getBody() {
		return null;
	}

	@Override
	public final String generateUrl() {
		UrlDecorator urlDecorator = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
		urlDecorator.append(getResId());
		// Keywords are encoded and added on every call. Region and tags, by contrast, are skipped
		// when unset.
		urlDecorator.add("keywords", UrlDecorator.encodeParam(keywords));
		if (regionid > -1)
			urlDecorator.add("regionid", regionid);
		if(!TextUtils.isEmpty(tags))
			urlDecorator.add("tags",tags);
		urlDecorator.add("pageindex", getPageindex());
		urlDecorator.add("pagesize", getPageSize());
		return urlDecorator.toString();
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
}
