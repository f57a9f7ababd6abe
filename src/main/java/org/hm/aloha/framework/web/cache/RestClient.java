/*
 * Performs HTTP GET requests with HttpURLConnection for the web cache. isOnLine reports whether a
 * URL answers with status 200, and request returns the response body as a UTF-8 string. Both first
 * check that some device network is connected, and return false or null without using the network
 * otherwise. getHttpURLConnection builds the connection with method, content type and timeouts;
 * the callers set extra headers before connecting. Any failure during a request is caught and
 * turned into false or null.
 */
package org.hm.aloha.framework.web.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import app.bellatro.cn.android.BellatroApp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class RestClient {
	private static final String TAG = "RestClient";
 	private static final String DEFAUT_CONTENTTYPE = "text/html";
	private static Pattern pattern = Pattern
			.compile("http://([\\d\\w\\.]+)(:(\\d+))?/\\S+");
	static int CONNECT_TIMEOUT_VAL = 10000;
	static int REQUEST_TIMEOUT_VAL = 10000;
	static String UA = "";
	private static String cachedString=null;
	/**
	 * Only the status code matters here; the body is never read, and the connection is
	 * disconnected in finally.
	 */
	private static boolean getNet(String urlString) {
		Context context = BellatroApp.getInstance().getApplicationContext();
		boolean result = false;
 		if (isNetworkAvailable(context)) {
			HttpURLConnection urlConnection = null;
			try {

				urlConnection = RestClient.getHttpURLConnection(urlString,
						"GET", "application/json", "");
				urlConnection.setRequestProperty("User-Agent", UA);
				urlConnection.setReadTimeout(CONNECT_TIMEOUT_VAL);
				urlConnection.setConnectTimeout(CONNECT_TIMEOUT_VAL);
				urlConnection.setRequestProperty("Accept-Language",
						"zh-cn,zh;q=0.5");
				urlConnection.connect();
				int response = urlConnection.getResponseCode();
				String encoding = urlConnection.getContentEncoding();
				// Any status other than 200, including other 2xx codes, gives false.
				if (response == 200) {
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}
		return result;

	}

	/**
	 * Returns null when no network is connected, the status is not 200, the body is empty, or any
	 * exception occurs.
	 */
	public static String request(String urlString) {
		Context context = BellatroApp.getInstance().getApplicationContext();
		int CONNECT_TIMEOUT_VAL = 10000;
		String UA = "";
		String result = null;
  		if (isNetworkAvailable(context)) {
			HttpURLConnection urlConnection = null;
			try {

				urlConnection = RestClient.getHttpURLConnection(urlString,
						"GET", "application/json", "");
				urlConnection.setRequestProperty("User-Agent", UA);
				urlConnection.setReadTimeout(CONNECT_TIMEOUT_VAL);
				urlConnection.setConnectTimeout(CONNECT_TIMEOUT_VAL);
				urlConnection.setRequestProperty("Accept-Language",
						"zh-cn,zh;q=0.5");
				urlConnection.connect();
				int response = urlConnection.getResponseCode();
				String encoding = urlConnection.getContentEncoding();
				if (response == 200) {
					int status = 1;
					InputStream in = urlConnection.getInputStream();
					// Any Content-Encoding containing "gzip" in any case, such as "gzip" or
					// "x-gzip", makes the stream decompress.
					if (!TextUtils.isEmpty(encoding)
							&& encoding.toLowerCase().contains("gzip")) {
						in = new GZIPInputStream(urlConnection.getInputStream());
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buff = new byte[1024];
					int rc = 0;
					// Reads at most 1024 bytes per call until read returns -1; a 2500-byte body
					// could arrive as 1024, 1024 and 452.
					while (true) {
						rc = in.read(buff, 0, 1024);
						if (rc != -1) {
							if (1 == status) {
								baos.write(buff, 0, rc);
								continue;
							}
						}
						break;
					}
					if (-1 != status) {
						byte[] content = baos.toByteArray();
						if (content.length > 0) {
							// Bytes are decoded as UTF-8 whatever charset the server declares.
							result = new String(content, "UTF-8");
						}
 
					}
					in.close();
					baos.close();
				}
			} catch (Exception e) {
				result = null;
				e.printStackTrace();
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}
		
		return result;
	}

	/**
	 * Returns true as soon as any network reports CONNECTED; a null ConnectivityManager or a null
	 * network list means offline.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			// 获取NetworkInfo对象
			NetworkInfo[] networkInfo = cm.getAllNetworkInfo();

			if (networkInfo != null) {
				// 判断是否有已连接的网络
				for (NetworkInfo item : networkInfo) {
					if (item.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isOnLine(String url) {

		return getNet(url);
	}

	/**
	 * Appends "\n" after each line, so input without a trailing newline gains one and "\r\n"
	 * endings become "\n"; the stream is closed in every case.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * POST also enables output, and Content-Length is set only for a non-empty string. A malformed
	 * URL becomes IllegalArgumentException and an I/O failure becomes IllegalStateException; both
	 * are unchecked and are absorbed by the callers' catch blocks.
	 */
	public static HttpURLConnection getHttpURLConnection(String urlString,
			String reqType, String contentType, String contentLength) {
		HttpURLConnection connection = null;
		URL url;
		try {
			url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			if (reqType.toLowerCase().equals("post")) {
				connection.setDoOutput(true);
			}

			connection.setConnectTimeout(CONNECT_TIMEOUT_VAL);
			connection.setReadTimeout(CONNECT_TIMEOUT_VAL);
			connection.setRequestMethod(reqType);
			connection.setRequestProperty("Content-Type", contentType);
			if (contentLength.length() != 0) {
				connection.setRequestProperty("Content-Length", contentLength);
			}
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}

		return connection;
	}
}
