/*
 * Decides for each URL whether to serve the cached file, start a background fetch, or do both.
 * Fetches run on a pool of four threads, and results reach the caller through WebRequestCallBack.
 */
package org.hm.aloha.framework.web.cache;

import app.bellatro.cn.services.NetworkConstants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 获取页面数据地址
 * 
 */
public class WebRequestCache {

	private static volatile WebRequestCache requestCache;
	private ExecutorService threadPool;

	private WebRequestCache() {
		threadPool = Executors.newFixedThreadPool(4);
	}

	/**
	 * 返回缓存实例
	 */
	public static WebRequestCache intance() {
		if (requestCache == null) {
			synchronized (WebRequestCache.class) {
				if (requestCache == null) {
					requestCache = new WebRequestCache();
				}
			}
		}
		return requestCache;
	}

	/** 请求数据 */
	public synchronized void request(String url,
			WebRequestCallBack requestCallBack, long outTime) {
		WebHttpRequestThread httpRequestThread = null;
		// When offline, the callback gets the URL itself in place of a file path.
		if (NetworkConstants.isOnline) {
			// With nothing cached, only the background fetch calls back, once it has stored the
			// page.
			if (LimitedAgeDiskCache.getInstance().get(url) == null) {
 
				httpRequestThread = new WebHttpRequestThread(url, requestCallBack,
						outTime);
				threadPool.execute(httpRequestThread);
 
			} else {
                  // An expired entry's path is still passed on immediately below while a refresh
                  // runs, so the callback can fire twice: now with the old path and again when the
                  // fetch finishes.
                  if (LimitedAgeDiskCache.getInstance().isOutTime(url)) {
					
                	  httpRequestThread = new WebHttpRequestThread(url, requestCallBack,
  							outTime);
  					threadPool.execute(httpRequestThread);
  				}
				String value = LimitedAgeDiskCache.getInstance().get(url);
                 
				if (requestCallBack != null) {
					requestCallBack.back(url, value);
				}
			}
		} else {
			if (requestCallBack != null) {
				requestCallBack.back(url, url);
			}
		}

	}

}
