// Stand-in for the com.alipay.sdk.app library (Alipay, a billing service, not served by any
// registry): only the members a pay helper calls.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * The stand-in Alipay pays nothing: pay() answers resultStatus 4000 (payment failed). Only a
 * test's own call to setTestResult changes the answer.
 */
public class PayTask {

    /**
     * The answer when no test has set one.
     */
    private static final String NOT_PAID = "resultStatus={4000};memo={支付失败};result={}";

    private static String testResult;

    public PayTask(Activity activity) {
    }

    /**
     * Test hook: the answer of later pay() calls; null restores the not-paid answer.
     */
    public static void setTestResult(String result) {
        testResult = result;
    }

    /**
     * Pays the order described by orderInfo and answers
     * "resultStatus={code};memo={text};result={text}", where code 9000 alone means paid.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return testResult != null ? testResult : NOT_PAID;
    }
}
