/*
 * Sends a MultipartRequestParams entity as the raw body of a Volley request and hands the decoded
 * string reply, or a readable error, to an optional UpLoadImageListener. getBody serialises the
 * entity and keeps it in httpEntity, and getBodyContentType then reads the content type from that
 * kept entity, so the body has to be built before the content type is read. Every constructor
 * installs the 30-second upload retry policy.
 */
package org.hm.aloha.framework.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.hm.aloha.android.AlohaApplication;
import org.hm.aloha.android.ui.listener.UpLoadImageListener;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.framework.network.RequestErrorHelper;
import org.hm.aloha.framework.util.LogUtil;

/**
 * Volley中的上传图片，http请求 Volley中没有Multipart请求, 为了上传图片, 需要自己来实现它
 * 
 */

public class MultipartRequest extends Request<String>
{

	private MultipartRequestParams params = null;
	private HttpEntity httpEntity = null;
	private UpLoadImageListener upLoadImageListener;
	/**
	 * Uses a 30000 ms initial timeout with Volley's default retry count and backoff;
	 * getRetryPolicy is overridden to return it.
	 */
	private final RetryPolicy uploadRetryPolicy = new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

	public MultipartRequest(int method, String url, Response.ErrorListener listener)
	{
		super(method, url, listener);
		setRetryPolicy(getRetryPolicy());
	}

	public MultipartRequest(String url, Response.ErrorListener listener)
	{
		super(url, listener);
		setRetryPolicy(getRetryPolicy());
	}

	public MultipartRequest(int method, MultipartRequestParams params, String url,
			Context context)
	{
		super(method, url, null);
		setRetryPolicy(getRetryPolicy());
		this.params = params;
	}

	public MultipartRequest(String url, MultipartRequestParams params)
	{
		this(Method.POST, params, url, null);
	}

	/**
	 * With no params the body is an empty array. An IOException is rethrown as AuthFailureError
	 * because that is the only checked exception getBody may declare.
	 */
	@Override
	public byte[] getBody() throws AuthFailureError
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (params != null)
		{
			httpEntity = params.getEntity();
			try
			{
				httpEntity.writeTo(baos);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				Log.d("tag", "IOException writing to ByteArrayOutputStream");
				throw new AuthFailureError("IOException writing to ByteArrayOutputStream", e);
			}

			String bodyString = new String(baos.toByteArray());
			Log.d("tag", "bodyString is :" + bodyString);
		}
		return baos.toByteArray();
	}

	/**
	 * 解析数据返回
	 */
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response)
	{
		Response<String> mResponse = null;
		try
		{
			String mString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			mResponse = Response.success(mString, HttpHeaderParser.parseCacheHeaders(response));

		}
		catch (UnsupportedEncodingException e)
		{
			mResponse = Response.error(new ParseError(response));
		}
		catch (Exception e)
		{
			mResponse = Response.error(new ParseError(response));
		}
		return mResponse;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError
	{
		Map<String, String> headers = super.getHeaders();

		// Volley's default header map is empty and immutable, so it is replaced with a new HashMap
		// that callers can add entries to.
		if (headers == null || headers.equals(Collections.emptyMap()))
		{
			headers = new HashMap<String, String>();
		}

		return headers;

	}

	/**
	 * set Content-Type of http header
	 */
	@Override
	public String getBodyContentType()
	{
		// The content type comes from the same entity whose bytes getBody wrote, so the header and
		// the body describe the same entity.
		httpEntity.getContentType().getValue();

		return httpEntity.getContentType().getValue();
	}

	@Override
	protected void deliverResponse(String response)
	{
		if (upLoadImageListener != null)
		{
			upLoadImageListener.upLoadSucceess(response);
		}

		LogUtil.d("sdd", response);
	}

	/**
	 * Builds the message with RequestErrorHelper and adds the HTTP status code on a new line when
	 * the server replied. It then shows the message as a short toast and passes it to the listener
	 * if one is set.
	 */
	@Override
	public void deliverError(VolleyError error)
	{

		LogUtil.d("sdd", error.toString());

		NetworkResponse response = error.networkResponse;

		String msg = RequestErrorHelper.getMessage(error, AlohaApplication.getInstance());

		if (response != null)
			msg += "\n" + "服务器响应码：" + error.networkResponse.statusCode;

		ToastHelper.toastShort(msg);

		if (upLoadImageListener != null)
		{
			upLoadImageListener.upLoadFail(msg);
		}

	}

	public UpLoadImageListener getUpLoadImageListener()
	{
		return upLoadImageListener;
	}

	public void setUpLoadImageListener(UpLoadImageListener upLoadImageListener)
	{
		this.upLoadImageListener = upLoadImageListener;
	}

	@Override
	public RetryPolicy getRetryPolicy()
	{
		return uploadRetryPolicy;
	}
}
