/*
 * A fragment version of the generic web page that loads getLoadUrl into an AlohaWebView and shows
 * a no-network panel with reload and settings buttons when loading fails. Subclasses override
 * getLoadUrl to choose the page, and an empty value skips loading. Unlike the activity, this
 * fragment reports loading as finished from progressChanged, not from onPageFinished.
 */
package org.hm.aloha.framework.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import app.bellatro.cn.R;

import org.hm.aloha.android.ui.base.BaseFragment;
import org.hm.aloha.framework.util.NetWorkSetting;
import org.hm.aloha.framework.web.jsobject.CommonJSObject;
import org.hm.aloha.framework.web.webinterface.WebProgressChanged;
import org.hm.aloha.framework.web.webinterface.WebViewLoadFinished;

/**
 * 通用网页的Fragment
 * 
 */
public class BaseWebFragment extends BaseFragment implements WebViewLoadFinished, WebProgressChanged
{
	protected AlohaWebView mAlohaWebView;
	protected View no_net;
	private Button wifi_reload_bt;
	private TextView wifi_check_settings;
	private Context mContext;
	/**
	 * Read only in initViews, so enableWebViewScroll must be called before the view is built. Only
	 * false is forwarded; true leaves AlohaWebView's own flag, which starts false.
	 */
	private boolean enableScroll = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mContext = getActivity();
		// Points the shared CommonJSObject at this fragment's activity, so script calls use
		// whichever fragment created its view last.
		CommonJSObject.instance().setActivity(getActivity());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected final int getContentLayoutId()
	{
		return R.layout.fragment_base_web;
	}

	protected String getLoadUrl()
	{
		return "http://203.0.113.10:8083/h5webdemo/index.jsp";
	}

	public void loadUrl()
	{
		if (!TextUtils.isEmpty(getLoadUrl()))
		{
			mAlohaWebView.loadUrl(getLoadUrl());
		}
	}

	/**
	 * Hides the panel and the web view, which onPageFinished makes visible again, then reloads;
	 * unlike the activity, it passes false to onDataLoadStart.
	 */
	protected void loadUrlStart()
	{
		if (mAlohaWebView != null)
		{
			onDataLoadStart(false);
			no_net.setVisibility(View.GONE);
			mAlohaWebView.setVisibility(View.INVISIBLE);
			mAlohaWebView.setWebProgressChanged(this);
			loadUrl();
			mAlohaWebView.scrollTo(0, 1);
		}
	}

	@Override
	public void progressChanged(int newProgress)
	{
		// Calls onDataLoadFinished on every progress update above 50, so it can run several times
		// for one page.
		if (newProgress > 50)
			onDataLoadFinished();
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{

	}

	@Override
	public void onClick(View v)
	{

	}

	public void enableWebViewScroll(boolean enableScroll)
	{
		this.enableScroll = enableScroll;
	}

	@Override
	protected void initViews()
	{
		mAlohaWebView = (AlohaWebView) findViewById(R.id.fragment_base_web_content);
		no_net = findViewById(R.id.no_net);
		wifi_reload_bt = (Button) findViewById(R.id.wifi_reload_bt);
		wifi_check_settings = (TextView) findViewById(R.id.wifi_check_settings);

		if (!enableScroll)
		{
			mAlohaWebView.enableScroll(enableScroll);
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initData()
	{
		WebSettings setting = mAlohaWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDefaultTextEncodingName("utf-8");
		mAlohaWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{

				// tel: links are swallowed: true is returned without loading or dialing. Every
				// other link reloads in this view.
				if (!url.startsWith("tel:"))
				{
					view.loadUrl(url);
				}

				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				loadUrlFail();
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				mAlohaWebView.setVisibility(View.VISIBLE);
				mAlohaWebView.scrollTo(0, 0);

			}

		});
		// The client is installed before loading so that errors and the finish event of the first
		// load reach it.
		loadUrl();
	}

	@Override
	protected void setListener()
	{
		mAlohaWebView.getSettings().setJavaScriptEnabled(true);
		mAlohaWebView.setWebProgressChanged(this);
		mAlohaWebView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				return true;
			}
		});

		wifi_reload_bt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadUrlStart();
			}
		});

		wifi_check_settings.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NetWorkSetting.setNetworkMethod(mContext);
			}
		});
	}

	private void loadUrlFail()
	{
		no_net.setVisibility(View.VISIBLE);
	}
}
