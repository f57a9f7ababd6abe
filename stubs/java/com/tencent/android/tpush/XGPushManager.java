// Stand-in for the com.tencent.android.tpush library (a push service, not served by any
// registry): only the members this app calls.
package com.tencent.android.tpush;

import android.content.Context;

/**
 * There is no push service here: registering succeeds silently and no message ever arrives.
 */
public class XGPushManager {

    private XGPushManager() {
    }

    public static void registerPush(Context context) {
    }
}
