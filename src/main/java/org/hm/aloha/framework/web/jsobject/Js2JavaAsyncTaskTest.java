/*
 * Sample task that asynJs can load by key: it logs 99 times in the background (i runs from 1 to
 * 99), sets the result to "ok", then lets the base name it "success" and return it.
 */
package org.hm.aloha.framework.web.jsobject;

import org.hm.aloha.framework.util.LogUtil;
import org.hm.aloha.framework.web.Js2JavaInvokeInfo;
import org.hm.aloha.framework.web.Js2JavaResult;

public class Js2JavaAsyncTaskTest extends Js2JavaAsyncTaskBase{
    private static final String TAG = "Js2JavaAsyncTaskTest";
    public Js2JavaAsyncTaskTest(Js2JavaInvokeInfo js2JavaInvokeInfo) {
        super(js2JavaInvokeInfo);
    }

    @Override
    protected Js2JavaResult doInBackground(String... params) {
        for (int i = 1; i < 100; i++) {
            LogUtil.i(TAG,"Js2JavaAsyncTaskTest");
        }
        result.setResult("ok");
        return super.doInBackground(params);
    }
}
