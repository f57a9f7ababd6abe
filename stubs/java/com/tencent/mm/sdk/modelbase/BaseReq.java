// Stand-in for the com.tencent.mm.sdk library (WeChat pay, a billing service, not served by any
// registry): only the members this app calls.
package com.tencent.mm.sdk.modelbase;

/**
 * A request sent to WeChat through IWXAPI.sendReq.
 */
public abstract class BaseReq {

    /**
     * The command type; 5 is a payment.
     */
    public abstract int getType();
}
