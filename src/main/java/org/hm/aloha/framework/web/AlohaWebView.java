/*
 * A WebView that loads pages with a timestamp and the user token appended, holds back network
 * images until the first page finishes, and exposes itself to page scripts as h5common. Script
 * calls arrive as JSON in js2java, are packed into a Js2JavaInvokeInfo and dispatched through the
 * shared Js2JavaBridge, which reports back through callBack. callBack then runs the named success
 * or fail script function through a javascript: URL. Pages can also be fetched through
 * WebRequestCache, whose result arrives in back.
 */
package org.hm.aloha.framework.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import app.bellatro.cn.services.user.UserHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;

import org.hm.aloha.framework.network.UrlDecorator;
import org.hm.aloha.framework.util.LogUtil;
import org.hm.aloha.framework.web.cache.WebRequestCache;
import org.hm.aloha.framework.web.cache.WebRequestCallBack;
import org.hm.aloha.framework.web.jsobject.CommonJSObject;
import org.hm.aloha.framework.web.webinterface.Js2javaCallBack;
import org.hm.aloha.framework.web.webinterface.WebProgressChanged;

/**
 * @Description:浏览器实现
 */
public class AlohaWebView extends WebView implements Js2javaCallBack, WebRequestCallBack
{
	private static final String TAG = "AlohaWebView";

	/**
	 * Starts false, so by default onMeasure lets the view grow to its full content height instead
	 * of scrolling inside itself.
	 */
	private boolean enableScroll;

	private WebProgressChanged webProgressChanged;

	/**
	 * True while network images are blocked. It is cleared when progress first reaches 100 and
	 * never set back, so later pages load their images at once.
	 */
	private boolean blockLoadingNetworkImage;

	public AlohaWebView(Context context)
	{
		super(context);
		init();
	}

	public AlohaWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public void init()
	{

		WebSettings mWebSettings = getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDefaultTextEncodingName("UTF-8");
		mWebSettings.setAppCacheEnabled(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebSettings.setAppCacheMaxSize(1024 * 1024 * 4); // 设置缓冲大小，我设的是 1024 * 1024 * 4
		mWebSettings.setAllowFileAccess(true);
		mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		setFocusable(true);
		requestFocusFromTouch();

		mWebSettings.setDatabaseEnabled(true);
		mWebSettings.setDomStorageEnabled(true);
		getContext().getDir("databases", 0).getPath();
		// 页面加载完成前先不加载网络图片
		mWebSettings.setBlockNetworkImage(true);
		blockLoadingNetworkImage = true;

		// 进度条变化控制
		this.setWebChromeClient(new WebChromeClient()
		{
			// Database and app cache quotas are raised to twice the requested size whenever a page
			// runs out.
			@Override
			public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
			{
				quotaUpdater.updateQuota(estimatedSize * 2);
			}

			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater)
			{
				quotaUpdater.updateQuota(spaceNeeded * 2);
			}

			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				if (webProgressChanged != null)
				{
					webProgressChanged.progressChanged(progress);
				}

				if (progress >= 100 && blockLoadingNetworkImage)
				{
					mWebSettings.setBlockNetworkImage(false);
					blockLoadingNetworkImage = false;
				}

			}
		});

		mWebSettings.setBuiltInZoomControls(false);

		initJsObject();
		addjsObjcet();
	}

	private void initJsObject()
	{
		addJavascriptInterface(this, "h5common");
	}

	public void addjsObjcet()
	{
		CommonJSObject commonJSObject = CommonJSObject.instance();
		Js2JavaBridge.getInstance().addjsObject("CommonJSObject", commonJSObject);
	}

	/**
	 * Expects a JSON object with string fields object and menthod, an optional param, and optional
	 * success and fail callback names. Input of any other shape throws before anything is
	 * dispatched.
	 */
	@JavascriptInterface
	@SuppressLint("NewApi")
	@TargetApi(17)
	public void js2java(String jsString)
	{
		LogUtil.i(TAG, jsString);
		Js2JavaInvokeInfo js2JavaInvokeInfo = new Js2JavaInvokeInfo();

		JsonParser jsonParser = new JsonParser();
		JsonObject jo = (JsonObject) jsonParser.parse(jsString);
		String object = jo.get("object").getAsString();
		String menthod = jo.get("menthod").getAsString();
		JsonElement param = jo.get("param");
		js2JavaInvokeInfo.setObject(object);
		js2JavaInvokeInfo.setMenthod(menthod);
		js2JavaInvokeInfo.setParam(param);

		if (jo.get("success") != null)
		{
			String success = jo.get("success").getAsString();
			js2JavaInvokeInfo.setSuccess(success);
		}

		if (jo.get("fail") != null)
		{
			String fail = jo.get("fail").getAsString();
			js2JavaInvokeInfo.setFail(fail);
		}
		js2JavaInvokeInfo.setJs2javaCallBack(this);

		Js2JavaBridge.getInstance().run(js2JavaInvokeInfo);

	}

	/**
	 * Each branch runs only when the page supplied that callback name and the result carries the
	 * matching name. The success function gets the result as one single-quoted string: for a
	 * callback named onOk, a result of it's becomes javascript:onOk('it\'s'). Posting moves
	 * loadUrl onto the view's UI thread, because the callback may arrive off it.
	 */
	@Override
	public void callBack(Js2JavaInvokeInfo js2JavaInvokeInfo, Js2JavaResult re)
	{
		if (js2JavaInvokeInfo.getFail() != null && re.getName().equals("fail"))
		{
			final StringBuffer jsfunction = new StringBuffer();
			jsfunction.append("javascript:");
			jsfunction.append(js2JavaInvokeInfo.getFail());
			jsfunction.append("()");
			this.post(new Runnable()
			{
				@Override
				public void run()
				{
					loadUrl(jsfunction.toString());
				}
			});

		}

		if (js2JavaInvokeInfo.getSuccess() != null && re.getName().equals("success"))
		{
			final StringBuffer jsfunction = new StringBuffer();
			jsfunction.append("javascript:");
			jsfunction.append(js2JavaInvokeInfo.getSuccess());
			jsfunction.append("(");
			if (re.getResult() != null)
			{
				// 结果放在单引号字符串中，需转义反斜杠和单引号
				jsfunction.append("'");
				jsfunction.append(re.getResult().toString().replace("\\", "\\\\").replace("'", "\\'"));
				jsfunction.append("'");
			}
			jsfunction.append(")");
			this.post(new Runnable()
			{
				@Override
				public void run()
				{
					loadUrl(jsfunction.toString());
				}
			});
		}
	}

	@Override
	public void loadUrl(String url)
	{
		// 回调 js 的 javascript: 地址不能再拼参数
		if (url.startsWith("javascript:"))
		{
			super.loadUrl(url);
			return;
		}
		// Adds time with the current milliseconds so every request URL differs, and usertoken only
		// when the user has a non-empty token. The log line shows the undecorated URL.
		UrlDecorator urlTmp = new UrlDecorator(url);
		urlTmp.add("time", "" + new Date().getTime());

		if (!TextUtils.isEmpty(UserHelper.getUserToken()))
		{
			urlTmp.add("usertoken", UserHelper.getUserToken());
		}

		LogUtil.d(TAG, "loadUrl:" + url);
		super.loadUrl(urlTmp.toString());
	}

	public WebProgressChanged getWebProgressChanged()
	{
		return webProgressChanged;
	}

	public void setWebProgressChanged(WebProgressChanged webProgressChanged)
	{
		this.webProgressChanged = webProgressChanged;
	}

	public void enableScroll(boolean enableScroll)
	{
		this.enableScroll = enableScroll;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (enableScroll)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		else
		{
			// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold next to its two
			// mode bits. With AT_MOST the view measures its whole content height, which lets an
			// outer scrolling parent do the scrolling.
			int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}

	/**
	 * Fetches through WebRequestCache with the given timeout; the result goes to requestCallBack,
	 * which need not be this view.
	 */
	public void loadUrl(String url, long outTime, WebRequestCallBack requestCallBack)
	{
		final String urlTmp = url;
		LogUtil.d(TAG, "loadCacheUrl:" + urlTmp);
		WebRequestCache.intance().request(urlTmp, requestCallBack, outTime);
	}

	@Override
	public void back(String url, String result)
	{
		this.getSettings().setDefaultTextEncodingName("utf-8");

		if (result.contains("http://"))
		{
			super.loadUrl(result);
		}
		else if (result.equals("about:blank"))
		{
			super.loadUrl(result);
		}
		else
		{
			super.loadUrl("file://" + result);
		}
	}
}
