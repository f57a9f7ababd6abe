/*
 * One-method listener that receives the Android WebView and a URL string.
 */
package org.hm.aloha.framework.web.webinterface;

import android.webkit.WebView;

public interface WebViewLoadFinished {
	void onPageFinished(WebView view, String url);
}
