// Stand-in for the com.tencent.mm.sdk library (WeChat pay, a billing service, not served by any
// registry): only the members this app calls.
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer to a request, handed to IWXAPIEventHandler.onResp.
 */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    /**
     * ErrCode.ERR_OK only when the request succeeded.
     */
    public int errCode;

    /**
     * The command type of the request answered; 5 is a payment.
     */
    public abstract int getType();
}
