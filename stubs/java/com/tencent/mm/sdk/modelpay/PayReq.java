// Stand-in for the com.tencent.mm.sdk library (WeChat pay, a billing service, not served by any
// registry): only the members a pay helper needs to send a payment.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * A payment request for an order the server has already placed with WeChat (prepayId).
 */
public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public int getType() {
        return PayResp.TYPE_PAY;
    }
}
