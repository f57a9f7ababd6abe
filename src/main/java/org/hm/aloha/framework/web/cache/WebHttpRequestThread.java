/*
 * Fetches one URL in the background and stores the body in LimitedAgeDiskCache with an expiration
 * of now plus outTime milliseconds. It then hands the cached file path to the callback.
 */
package org.hm.aloha.framework.web.cache;

import app.bellatro.cn.services.NetworkConstants;

import java.util.Date;

import org.hm.aloha.framework.web.cache.util.DateUtil;

public class WebHttpRequestThread extends Thread {

	private long outTime;
	short missionId = -1;
	private String requestUrl = null;
	private WebRequestCallBack requestCallBack = null;
	private String hearurl = NetworkConstants.hearurl;

	public WebHttpRequestThread(String url, WebRequestCallBack webRequestCallBack,
			long outTime) {
		this.requestUrl = url;
		this.requestCallBack = webRequestCallBack;
		this.outTime = outTime;
	}

	@Override
	public void run() {
		requestNew();

	}

	private void requestNew() {
 		String response = null;
		try {
 			response = RestClient.request(requestUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A failed or empty fetch leaves the cache untouched, and the callback is never called.
		if (response == null) {
			return;
		}

		Date nowTime = new Date();
		// For example, an outTime of 60000 stores an expiration one minute after the response
		// arrived.
		long expiration = nowTime.getTime() + outTime;
		nowTime.setTime(expiration);

		String expirationTime = DateUtil.Date2StringyyyyMMddHHmmss(nowTime);

		CacheObject cacheObject = new CacheObject(requestUrl,
				response, expirationTime);

		LimitedAgeDiskCache.getInstance().put(requestUrl, cacheObject);

		// The callback receives the cached file's path from get, not the body text; it is null if
		// the file could not be written.
		response = LimitedAgeDiskCache.getInstance().get(requestUrl);
 		if (requestCallBack != null) {
			requestCallBack.back(requestUrl, response);
		}

	}

 

	public String getUrl() {
		return requestUrl;
	}

}
