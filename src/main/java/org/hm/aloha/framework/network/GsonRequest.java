/*
 * A Volley request that sends a UTF-8 JSON body and uses Gson to turn the reply into an object of
 * a given class. Instances come only from newInstance, which adds the user token to the URL.
 * Supplied headers, when non-null, replace Volley's defaults. A positive retry count swaps in a
 * lazily built retry policy, and a successfully parsed object goes to the stored listener.
 */
package org.hm.aloha.framework.network;

import android.text.TextUtils;

import app.bellatro.cn.services.user.UserHelper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.hm.aloha.framework.util.LogUtil;

public class GsonRequest<T> extends JsonRequest<T> {

	private final Response.Listener<T> mListener;

	private static final String PROTOCOL_CHARSET = "utf-8";
	private static final String PROTOCOL_CONTENT_TYPE = String.format(
			"application/json; charset=%s", PROTOCOL_CHARSET);

	private final Gson mGson = new Gson();

	/**
	 * This is a raw Class, so parsing yields whatever Gson builds for it and T is never checked
	 * against it.
	 */
	private final Class mClazz;
	private final Map<String, String> mHeaders;
	private final String mRequestBody;
	private int mRetries = 0;
	private RetryPolicy mRetryPolicy;

	/**
	 * Clears the cached policy so the next getRetryPolicy builds one with the new count.
	 */
	public void setRetries(int retries) {
		mRetries = retries;
		mRetryPolicy = null;
	}

	private GsonRequest(int method, String url, Class clazz,
			Map<String, String> headers, String requestBody,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// The body is kept here as well because getBody below is overridden to encode it.
		super(method, url, requestBody, listener, errorListener);
		mClazz = clazz;
		mHeaders = headers;
		mListener = listener;

		mRequestBody = requestBody;
	}
	
	public static GsonRequest newInstance(int method, String url, Class clazz,
			Map<String, String> headers, String requestBody,
			Response.Listener listener, Response.ErrorListener errorListener) {
		// An empty or null token leaves the URL as given; the final URL is logged either way.
		if(!TextUtils.isEmpty(UserHelper.getUserToken())) {
            UrlDecorator ud = new UrlDecorator(url);
            ud.add("usertoken", UserHelper.getUserToken());
            url = ud.toString();
        }
        LogUtil.i("generateUrl", url);

		return new GsonRequest(method,url, clazz, headers, requestBody, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A null map falls back to Volley's own headers.
		return mHeaders != null ? mHeaders : super.getHeaders();
	}

	@Override
	public RetryPolicy getRetryPolicy() {
		// Example: 2 retries build a policy with a 10-second first timeout, up to two retries and
		// a backoff multiplier of 1. In Volley that multiplier doubles the timeout on each retry.
		if (mRetries > 0 && mRetryPolicy == null) {
			mRetryPolicy = new DefaultRetryPolicy(10 * 1000, mRetries, 1);
		}
		return mRetries > 0 ? mRetryPolicy
				: super.getRetryPolicy();
	}

	protected String getParamsEncoding() {
		return PROTOCOL_CHARSET;
	}

	public String getBodyContentType() {
		return PROTOCOL_CONTENT_TYPE;
	}

	/**
	 * Returns null when there is no body; an encoding failure is logged and also gives null.
	 */
	public byte[] getBody() {
		try {
			return mRequestBody == null ? null : mRequestBody
					.getBytes(PROTOCOL_CHARSET);
		} catch (UnsupportedEncodingException uee) {
			VolleyLog
					.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
							mRequestBody, PROTOCOL_CHARSET);
			return null;
		}
	}

	@Override
	protected void deliverResponse(T response) {
		this.mListener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response ret;
		try {
			// The charset comes from the Content-Type header, with Volley's default when none is
			// named.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			LogUtil.d("parseNetworkResponse", json);
			ret = Response.success(this.mGson.fromJson(json, this.mClazz),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			LogUtil.d("parseNetworkResponse", "" + response.statusCode);
			ret = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			LogUtil.d("parseNetworkResponse", "" + response.statusCode);
			ret = Response.error(new ParseError(e));
		} catch (Exception e) {
			LogUtil.d("parseNetworkResponse", "" + response.statusCode);
			ret = Response.error(new ParseError(e));
		}

		return ret;
	}
}
