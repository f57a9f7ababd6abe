// Stand-in for the com.tencent.mm.sdk library (WeChat pay, a billing service, not served by any
// registry): only the members this app calls.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The answer to a PayReq.
 */
public class PayResp extends BaseResp {

    static final int TYPE_PAY = 5;

    public String prepayId;

    @Override
    public int getType() {
        return TYPE_PAY;
    }
}
