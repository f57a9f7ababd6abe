/*
 * Shows a goods description, held as an HTML string, in a web view. loadUrl rewrites image sources
 * through BellatroApp.getReplaceImage with "/m", then loads the string as UTF-8 data rather than
 * from a URL.
 */
package app.bellatro.cn.android.ui.fragment;

import android.os.Bundle;
import android.view.View;

import app.bellatro.cn.android.BellatroApp;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hm.aloha.framework.web.BaseWebFragment;

public class GoodsDetailTextAndImgFragment extends BaseWebFragment{
	private String htmlCode;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GoodsDetailTextAndImgFragment");
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GoodsDetailTextAndImgFragment");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// View setup, listeners and data load run here in this order, once the activity exists.
		initViews();
	    setListener();
		initData();
	}

	@Override
	public void loadUrl() {
		if(htmlCode!=null){
			mAlohaWebView.getSettings().setDefaultTextEncodingName("UTF-8");
			mAlohaWebView.getSettings().setJavaScriptEnabled(true);
			
			// swap image sources for their "/m" variants
			Pattern pattern = Pattern.compile("src\\s*=\\s*(.*?)(jpg|png|jpeg|bmp|gif)");  
	        // The lazy group matches from src= up to the first image extension, so src="a/b.jpg"
	        // matches through jpg. The matcher scans the original string, and each replace() swaps
	        // every occurrence of the match. A null or empty replacement leaves the match
	        // unchanged.
	        Matcher matcher = pattern.matcher(htmlCode); 
	        while(matcher.find()){ 
	        	String replaceCode = BellatroApp.getReplaceImage(matcher.group(),"/m");
	        	if(replaceCode!=null && !replaceCode.equals("")){
	        		htmlCode = htmlCode.replace(matcher.group(),replaceCode);
	        	}
	        } 
		}
		mAlohaWebView.loadData(htmlCode, "text/html; charset=UTF-8", null);
	}
	/**
	 * Returns the text URL-encoded as UTF-8, or an empty string if that encoding is unsupported.
	 */
	private String fmtString(String text) {
		String notice = "";
		try {
			notice = URLEncoder.encode(text, "utf-8");
		} catch (UnsupportedEncodingException e) {
			
		}
		
		return notice;
	}
	
	@Override
	protected void loadUrlStart() {
		if (mAlohaWebView != null) {
			no_net.setVisibility(View.GONE);
			// The web view stays invisible while loading, and setWebProgressChanged(this) makes
			// this fragment receive the progress callbacks.
			mAlohaWebView.setVisibility(View.INVISIBLE);
			mAlohaWebView.setWebProgressChanged(this);
			loadUrl();
			mAlohaWebView.scrollTo(0, 1);	
		}
	}

	public String getHtmlCode() {
		return htmlCode;
	}

	public void setHtmlCode(String htmlCode) {
		this.htmlCode = htmlCode;
	}
}
