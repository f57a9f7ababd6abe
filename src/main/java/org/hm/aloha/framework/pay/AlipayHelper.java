package org.hm.aloha.framework.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.hm.aloha.android.ui.util.ToastHelper;

/**
 * 支付宝支付: hands the order to the Alipay client and reports its answer to the paying screen as
 * the WeChat answer is reported: a toast, and on success the screen finishes with result 1001 and
 * the extra isSuccess=true.
 */
public class AlipayHelper implements PayHelper {

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    private static final String RESULT_STATUS_SUCCESS = "9000";
    private static final String RESULT_STATUS_CANCEL = "6001";

    /**
     * @param params subject, body, price (the amount) and tradeno (the server's order id)
     */
    @Override
    public void pay(final Activity activity, Map<String, String> params) {
        final String orderInfo = "out_trade_no=\"" + params.get("tradeno") + "\""
                + "&subject=\"" + params.get("subject") + "\""
                + "&body=\"" + params.get("body") + "\""
                + "&total_fee=\"" + params.get("price") + "\"";

        // The Alipay client blocks until the payment ends, so it is not called on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                final String result = payTask.pay(orderInfo, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPayResult(activity, getResultStatus(result));
                    }
                });
            }
        }).start();
    }

    private void onPayResult(Activity activity, String resultStatus) {
        if (RESULT_STATUS_SUCCESS.equals(resultStatus)) {
            ToastHelper.toastShort("支付成功");
            activity.setResult(1001, activity.getIntent().putExtra("isSuccess", true));
            activity.finish();
        } else if (RESULT_STATUS_CANCEL.equals(resultStatus)) {
            ToastHelper.toastShort("取消支付");
        } else {
            ToastHelper.toastShort("支付失败");
        }
    }

    /**
     * The code in "resultStatus={code};memo={...};result={...}", or null.
     */
    private static String getResultStatus(String result) {
        if (result == null) {
            return null;
        }
        String key = "resultStatus={";
        int start = result.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        int end = result.indexOf("}", start);
        return end < 0 ? null : result.substring(start, end);
    }

    @Override
    public boolean isAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
