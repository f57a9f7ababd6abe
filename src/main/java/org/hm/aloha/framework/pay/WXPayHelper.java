package org.hm.aloha.framework.pay;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 微信支付: sends the order the server has placed with WeChat (prepay id and its signature) to the
 * WeChat app. The answer comes back to wxapi.WXPayEntryActivity, which posts it on EventBus as a
 * BaseResp.
 */
public class WXPayHelper implements PayHelper {

    /**
     * The app's WeChat app id, also used by WXPayEntryActivity and AppRegister.
     */
    public static final String APP_ID = "YOUR_WX_APP_ID";
    /**
     * The WeChat merchant id the server's signature covers.
     */
    public static final String PARTNER_ID = "YOUR_WX_PARTNER_ID";

    /**
     * @param params prepayid, noncestr, timestamp and sign, as the server returned them
     */
    @Override
    public void pay(Activity activity, Map<String, String> params) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID);
        api.registerApp(APP_ID);

        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = PARTNER_ID;
        req.prepayId = params.get("prepayid");
        req.nonceStr = params.get("noncestr");
        req.timeStamp = params.get("timestamp");
        req.packageValue = "Sign=WXPay";
        req.sign = params.get("sign");
        api.sendReq(req);
    }

    @Override
    public boolean isAppInstalled(Context context) {
        return WXAPIFactory.createWXAPI(context, APP_ID).isWXAppInstalled();
    }
}
