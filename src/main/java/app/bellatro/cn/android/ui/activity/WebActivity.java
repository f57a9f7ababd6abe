/*
 * Opens a web page whose url and title come from intent extras. onCreate stores the url in the
 * base field before super.onCreate(), replacing null with an empty string, so the base class never
 * sees null there. initData reads the extras again, enables scrolling and registers this activity
 * with the shared CommonJSObject before calling super.initData().
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.hm.aloha.framework.web.BaseWebActivity;
import org.hm.aloha.framework.web.jsobject.CommonJSObject;

public class WebActivity extends BaseWebActivity {
	
	private String title;

	public static void launch(Context context, String title, String url){
		if (context != null) {
			context.startActivity(buildIntent(context, title, url));
		}
	}
	
    public static Intent buildIntent(Context context, String title, String url){
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null){
			m_strUrl = intent.getStringExtra("url");
		}

		if (null == m_strUrl){
			m_strUrl = "";
		}
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
		m_strUrl = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		mAlohaWebView.enableScroll(true);
		CommonJSObject.instance().setActivity(this);
		CommonJSObject.instance().setWebActivity(this);
		super.initData();
    }

}
