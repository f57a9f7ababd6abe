/*
 * Base background task for script requests: the constructor captures the invoke info and its
 * callback, doInBackground fills the shared result, and onPostExecute on the main thread hands
 * that result to the callback. The base step names the result "success".
 */
package org.hm.aloha.framework.web.jsobject;

import android.os.AsyncTask;

import org.hm.aloha.framework.web.Js2JavaInvokeInfo;
import org.hm.aloha.framework.web.Js2JavaResult;
import org.hm.aloha.framework.web.webinterface.Js2javaCallBack;

public abstract class Js2JavaAsyncTaskBase extends AsyncTask<String, Integer,  Js2JavaResult> {
    private static final String TAG = "Js2JavaAsyncTaskBase";
    private Js2JavaInvokeInfo js2JavaInvokeInfo;
    private Js2javaCallBack js2javaCallBack;

    public Js2JavaAsyncTaskBase(Js2JavaInvokeInfo js2JavaInvokeInfo) {
        this.js2JavaInvokeInfo = js2JavaInvokeInfo;
        this.js2javaCallBack = js2JavaInvokeInfo.getJs2javaCallBack();
    }
    /**
     * Package-visible so subclasses fill it before calling super.doInBackground, which then
     * returns this same object.
     */
    Js2JavaResult result = new Js2JavaResult();
    @Override
    protected void onPostExecute(Js2JavaResult result) {
           js2javaCallBack.callBack(js2JavaInvokeInfo, result);
    }

    @Override
    protected Js2JavaResult doInBackground(String... params) {
        result.setName("success");
        return result;
    }
}
