/*
 * An activity that shows the URL from the url intent extra in an AlohaWebView, with a no-network
 * panel that offers reload and network settings. onCreate stores the URL before the base class
 * builds the screen. initViews binds the views, initData installs a WebViewClient and starts
 * loading, and setListener wires up progress, long press and the panel buttons. A load error shows
 * the panel, and a finished page makes the web view visible again.
 */
package org.hm.aloha.framework.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import app.bellatro.cn.R;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.framework.util.NetWorkSetting;
import org.hm.aloha.framework.web.webinterface.WebProgressChanged;
import org.hm.aloha.framework.web.webinterface.WebViewLoadFinished;

/**
 * Activity 网页通用
 */
public class BaseWebActivity extends TitleBarActivity implements WebViewLoadFinished, WebProgressChanged
{
	private static final String TAG = "BaseWebActivity";
	protected String m_strUrl;
	protected AlohaWebView mAlohaWebView;

	private View no_net;

	private Button wifi_reload_bt;

	private TextView wifi_check_settings;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		mContext = this;
		Intent intent = getIntent();
		if (intent != null)
		{
			m_strUrl = intent.getStringExtra("url");
		}

		// A missing extra becomes an empty string, so loadUrl always has a non-null value.
		if (m_strUrl == null)
		{
			m_strUrl = "";
		}

		super.onCreate(savedInstanceState);

	}

	public void loadUrl()
	{
		if (m_strUrl != null)
		{
			mAlohaWebView.loadUrl(m_strUrl);
		}
	}

	@Override
	protected int getContentLayoutId()
	{
		return R.layout.activity_base_web;
	}

	@Override
	protected void initViews()
	{
		super.initViews();
		mAlohaWebView = (AlohaWebView) findViewById(R.id.activity_web_content);
		no_net = findViewById(R.id.no_net);
		wifi_reload_bt = (Button) findViewById(R.id.wifi_reload_bt);
		wifi_check_settings = (TextView) findViewById(R.id.wifi_check_settings);
	}

	@Override
	protected void initData()
	{
		super.initData();
		WebSettings setting = mAlohaWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);

		mAlohaWebView.setWebViewClient(new WebViewClient()
		{
			// Every link is handled here and true is returned, so the WebView never navigates on
			// its own. tel: links start a phone call, any URL containing .apk anywhere goes to
			// another app through a VIEW intent, and the rest reload in this view through
			// AlohaWebView's decorated loadUrl.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{

				if (url.startsWith("tel:"))
				{
					// 指定Action：可广播给所有的应用程序，由接受者自己判断是否是可以处理的Intent
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
					startActivity(intent);
				}
				else if (url.indexOf(".apk") >= 0)
				{
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				}
				else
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
				onDataLoadFinished();
				mAlohaWebView.scrollTo(0, 0);

			}
		});

		loadUrl();
	}

	@Override
	protected void setListener()
	{
		mAlohaWebView.setWebProgressChanged(this);
		mAlohaWebView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				// Consuming the long press suppresses the WebView's default long-press handling.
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

	/**
	 * Hides both the panel and the web view until onPageFinished shows it again, then reloads. The
	 * 1-pixel scroll is reset by the scroll to 0 when the page finishes.
	 */
	protected void loadUrlStart()
	{
		if (mAlohaWebView != null)
		{
			onDataLoadStart(true);
			no_net.setVisibility(View.GONE);
			mAlohaWebView.setVisibility(View.INVISIBLE);
			mAlohaWebView.setWebProgressChanged(this);
			loadUrl();
			mAlohaWebView.scrollTo(0, 1);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity instead of stepping back in web history; false is returned
		// for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			back();
		}

		return false;
	}

	/**
	 * 退出
	 */
	private void back()
	{
		finish();
	}

	@Override
	public void progressChanged(int newProgress)
	{

	}

	@Override
	public void onPageFinished(WebView view, String url)
	{

	}

	@Override
	public void onClick(View v)
	{
	}
}
