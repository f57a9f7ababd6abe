/*
 * Registers this app with the WeChat SDK under WXPayHelper.APP_ID each time the broadcast it
 * listens for arrives.
 */
package org.hm.aloha.framework.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);

		api.registerApp(WXPayHelper.APP_ID);
	}
}
