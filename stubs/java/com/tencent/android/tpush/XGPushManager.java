// Stand-in for the com.tencent.android.tpush library (a push service, not served by any
// registry): only the members this app calls.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

/**
 * There is no push server here: registering succeeds silently, and a message arrives only when
 * deliver is called (by a test). It reaches the app as the service's messages do: a broadcast
 * within the app's package, which the app's receiver registers for.
 */
public class XGPushManager {

    /** Action of the broadcast that carries a pushed message to the app. */
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.PUSH_MESSAGE";
    /** Extra of that broadcast: the message text as the app's server sent it. */
    public static final String EXTRA_CONTENT = "content";

    private XGPushManager() {
    }

    public static void registerPush(Context context) {
    }

    /** Hands a pushed message (its text) to the app of this context. */
    public static void deliver(Context context, String content) {
        Intent intent = new Intent(ACTION_PUSH_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_CONTENT, content);
        context.sendBroadcast(intent);
    }
}
