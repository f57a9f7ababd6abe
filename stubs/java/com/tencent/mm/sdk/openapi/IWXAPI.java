// Stand-in for the com.tencent.mm.sdk library (WeChat pay, a billing service, not served by any
// registry): only the members this app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /**
     * Sends a request to WeChat; its answer comes back later in an intent to the app's
     * wxapi.WXPayEntryActivity, which passes it to handleIntent.
     */
    boolean sendReq(BaseReq req);

    /**
     * Hands the answer carried by intent to handler.onResp; false when the intent carries none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
