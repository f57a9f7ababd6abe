/*
 * Cache entry whose three values are fixed by the constructor, since there are no setters; only
 * the content and the expiration text can be read back.
 */
package org.hm.aloha.framework.web.cache;

/**
 * 一条网页缓存：请求地址、内容和过期时间（"yyyy-MM-dd HH:mm:ss"）
 */
public class CacheObject {
	private String url;
	private Object object;
	private String expirationTime;

	public CacheObject(String url, String content, String expirationTime) {
		this.url = url;
		// The content arrives as a String but is kept as Object, so getObject hands it back typed
		// as Object.
		this.object = content;
		this.expirationTime = expirationTime;
	}

	public String getExpirationTime() {
		return expirationTime;
	}

	public Object getObject() {
		return object;
	}
}
