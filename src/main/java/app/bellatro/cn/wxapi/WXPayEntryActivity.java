/*
 * Receives WeChat pay results. onCreate and onNewIntent pass the incoming intent to an IWXAPI
 * built with the pay helper's APP_ID, which calls back onReq or onResp on this activity. onResp
 * logs the error code, posts the whole BaseResp on the default EventBus for its subscribers, and
 * closes the activity; incoming requests are ignored.
 */
package app.bellatro.cn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.bellatro.cn.R;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.hm.aloha.framework.util.LogUtil;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.wxentrylayout);
		
    	api = WXAPIFactory.createWXAPI(this, org.hm.aloha.framework.pay.WXPayHelper.APP_ID);
        api.handleIntent(getIntent(), this);
        mLLEntry =(LinearLayout) findViewById(R.id.wx_entry);
        mLLEntry.setVisibility(View.VISIBLE);
        mLLEntry.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// setIntent makes getIntent return this newer intent, and handling it again lets a result
		// delivered to the running instance still reach onResp.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}
	private LinearLayout mLLEntry;
	@Override
	public void onResp(BaseResp resp) {
		LogUtil.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		EventBus.getDefault().post(resp);
		finish();
	}
}
