/*
 * Contract for payment providers, plus shared codes for payment channel and VIP plan; the two-year
 * price, 760, is twice the one-year price, 380.
 */
package org.hm.aloha.framework.pay;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public interface PayHelper {

    public final static int PAY_TYPE_ALIPAY = 1;
    public final static int PAY_TYPE_WXPAY = 2;

    public final static int VIP_TYPE_ONE_YEAR = 1;
    public final static int VIP_PRICE_ONE_YEAR = 380;

    public final static int VIP_TYPE_TWO_YEAR = 2;
    public final static int VIP_PRICE_TWO_YEAR = 760;

    public void pay(Activity activity, Map<String, String> params);
    public boolean isAppInstalled(Context context);
}
