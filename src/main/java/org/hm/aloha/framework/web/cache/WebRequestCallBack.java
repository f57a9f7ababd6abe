/*
 * Receives the request URL and, depending on the path taken, a cached file path, null, or the URL
 * itself.
 */
package org.hm.aloha.framework.web.cache;

public interface WebRequestCallBack {

	public void back(String requestKey, String reponseContents);
}
