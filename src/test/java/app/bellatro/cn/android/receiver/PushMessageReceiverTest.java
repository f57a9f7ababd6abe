/*
 * Exercises push handling from delivery to screen. One server is shared by the class's tests, and
 * each test ends logged out. The second user's actions go straight to the server over HTTP through
 * call and liSiWrites. chatPush then builds the matching push JSON, and XGPushManager.deliver
 * hands it to the app as if the push service had. The assertions cover three results: the message
 * list reloading, notifications appearing or being suppressed (chat open, notices switched off),
 * and an order push starting PushOrderActivity with its parsed orders.
 */
package app.bellatro.cn.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import app.bellatro.cn.R;
import app.bellatro.cn.TestNet;
import app.bellatro.cn.android.BellatroApp;
import app.bellatro.cn.android.ui.activity.ChatActivity;
import app.bellatro.cn.android.ui.activity.PushOrderActivity;
import app.bellatro.cn.android.ui.adapter.DickeredListAdpter;
import app.bellatro.cn.services.model.entity.PushOrderEntity;
import app.bellatro.cn.services.user.UserHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.android.tpush.XGPushManager;

import org.hm.aloha.android.ui.HomeActivity;
import org.hm.aloha.framework.storage.sp.SPDataHelper;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import stubserver.StubServer;

/** Pushed messages handed over by the push service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {
    /**
     * Static so a single server serves every test in the class; it is created once before them and
     * stopped once after.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = TestNet.server();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void logOut() {
        // Clears the cached login so the next test does not inherit this one's user.
        UserHelper.cacheUserLoginResponse(null);
    }

    /** A request to stubs/server straight from the test (what the other user's app sends). */
    private static JsonObject call(String pathAndQuery, String postBody) throws Exception {
        // The base URL is read from the bellatro.server system property, and every path sits under
        // /rest/.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("bellatro.server") + "/rest/" + pathAndQuery).openConnection();
        // A null body means a plain GET; otherwise the body is sent as UTF-8 in a POST, and
        // setDoOutput must come before getOutputStream.
        if (postBody != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(postBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws on an error status here, so a failed call ends the test instead
        // of returning a parsed error body.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** 李四 writes to 张三 about goods 2; the chat's id. */
    private static int liSiWrites(int chatId, String text) throws Exception {
        // The token belongs to the second account, so the reply is written as that user and
        // reaches the first one.
        String token = TestNet.token("13800000002", "654321");
        JsonObject body = new JsonObject();
        body.addProperty("replyType", 2);
        // The first call passes 0 here, and the id returned in "data" is then used for the
        // follow-up replies in the same chat.
        body.addProperty("baseId", chatId);
        body.addProperty("content", text);
        body.addProperty("productId", "2");
        body.addProperty("purchaseId", "0");
        // Reads the reply's "data" field as an int; the callers treat it as the chat id.
        return call("InquiryQuote/Reply?usertoken=" + token, body.toString()).get("data").getAsInt();
    }

    /** The push of a chat message, as PullMessage JSON. */
    private static String chatPush(int id, int chatId, String text) {
        JsonObject extend = new JsonObject();
        // The extend object carries the chat details; its "id" is the chat id, which is what ends
        // up in the notification's intent and decides whether the open chat matches.
        extend.addProperty("type", 2);
        extend.addProperty("sponsorId", 2);
        extend.addProperty("productId", 2);
        extend.addProperty("purchaseId", 0);
        extend.addProperty("otherImageUrl", "");
        extend.addProperty("title", "湖南冰糖橙");
        extend.addProperty("id", chatId);
        JsonObject message = new JsonObject();
        message.addProperty("title", "新的询价");
        message.addProperty("content", text);
        message.addProperty("id", id);
        message.add("extend", extend);
        JsonObject push = new JsonObject();
        // The outer type 2 matches the inner extend type; the order test instead uses the
        // receiver's TYPE_ORDER constant.
        push.addProperty("type", 2);
        push.add("message", message);
        return push.toString();
    }

    /**
     * Depth-first search of a view tree for the first ListView whose adapter is a
     * DickeredListAdpter, returning null if none is found.
     */
    private static DickeredListAdpter dickerList(View v) {
        if (v instanceof ListView) {
            Adapter a = ((ListView) v).getAdapter();
            // A ListView with header or footer views wraps its adapter, so the real adapter is
            // unwrapped before the type check.
            if (a instanceof HeaderViewListAdapter) {
                a = ((HeaderViewListAdapter) a).getWrappedAdapter();
            }
            // A ListView holding some other adapter yields null, so the loop at the parent goes on
            // to the next sibling.
            return a instanceof DickeredListAdpter ? (DickeredListAdpter) a : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                DickeredListAdpter a = dickerList(((ViewGroup) v).getChildAt(i));
                if (a != null) {
                    return a;
                }
            }
        }
        return null;
    }

    @Test
    public void aChatMessageReloadsTheListsAndNotifiesUnlessItsChatIsOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SPDataHelper sp = SPDataHelper.getInstance(app, "usersp");
        // Turns message notices on, since the first checks expect a notification; the value lives
        // in the "usersp" preferences.
        sp.putValue("noticeSwitchValue", 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Logs in as the first user, who receives the other user's messages.
        TestNet.login("13800000001", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_message).performClick();
        // Switching to the message tab's sub-page 1 creates the list the search below looks for.
        home.switchTab(HomeActivity.TAB_MESSAGE, 1);
        final DickeredListAdpter list = dickerList(home.findViewById(R.id.content_fl));
        // Lets the initial load finish so the empty count is the loaded state, not a list still
        // loading.
        TestNet.settle();
        assertEquals(0, list.getCount());

        // The message is stored on the server before the push arrives, so the reload the push
        // triggers can find it.
        int chatId = liSiWrites(0, "冰糖橙还有货吗？");
        XGPushManager.deliver(app, chatPush(1001, chatId, "冰糖橙还有货吗？"));
        // The reload runs asynchronously after delivery, so the count is polled until it reaches
        // 1.
        TestNet.waitFor(() -> list.getCount() == 1);
        assertEquals(1, list.getCount());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("冰糖橙还有货吗？", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's tap target carries the chat id, and the next step opens the chat from
        // that very intent.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(chatId, open.getIntExtra("chat_subject_id", 0));

        // With that chat on screen, its next message only reloads it.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        final ListView rows = (ListView) chat.findViewById(R.id.chat_lv);
        TestNet.settle();
        // Records the row count before the second message, so the wait below detects the reload by
        // growth rather than by a fixed number.
        final int shown = rows.getAdapter().getCount();
        liSiWrites(chatId, "要多少箱？");
        XGPushManager.deliver(app, chatPush(1002, chatId, "要多少箱？"));
        TestNet.waitFor(() -> rows.getAdapter().getCount() > shown);
        // The app records the open chat's id; with it equal to the pushed chat id, no notification
        // is added, so the count stays at 1.
        assertEquals(BellatroApp.getInstance().currentChatid, chatId);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Notices switched off in the message settings: nothing is shown for another chat.
        sp.putValue("noticeSwitchValue", 0);
        // The switch is restored in finally, so a failed assertion here cannot leave notices off
        // for later code.
        try {
            // chatId + 1 is a different chat from the one on screen, so only the switch being 0
            // keeps the count at 1.
            XGPushManager.deliver(app, chatPush(1003, chatId + 1, "别的会话"));
            TestNet.settle();
            assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        } finally {
            sp.putValue("noticeSwitchValue", 1);
        }
    }

    @Test
    public void aPushedPurchaseOrderOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonArray orders = new JsonArray();
        // Builds two orders with ids 1 and 2; every field is sent as a string.
        for (int id : new int[]{1, 2}) {
            JsonObject o = new JsonObject();
            o.addProperty("purchaseId", String.valueOf(id));
            o.addProperty("purchaseTitle", "委托采购 " + id);
            o.addProperty("buyerId", "2");
            o.addProperty("surplusSeconds", "600");
            o.addProperty("productId", "2");
            orders.add(o);
        }
        JsonObject message = new JsonObject();
        message.addProperty("title", "您有新的委托采购订单");
        // The order list goes in as the JSON array's text, not as a nested array, and the receiver
        // parses it from the content string.
        message.addProperty("content", orders.toString());
        message.addProperty("id", 2001);
        JsonObject push = new JsonObject();
        push.addProperty("type", PushMessageReceiver.TYPE_ORDER);
        push.add("message", message);

        XGPushManager.deliver(app, push.toString());
        TestNet.settle();
        // getNextStartedActivity takes the intent the receiver started from the application
        // context.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PushOrderActivity.class.getName(), started.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<PushOrderEntity> got = (ArrayList<PushOrderEntity>) started.getSerializableExtra("data");
        assertEquals(2, got.size());
        assertEquals("委托采购 1", got.get(0).getPurchaseTitle());
        // The receiver also keeps the whole pushed message in a static field, whose message id is
        // the 2001 sent above.
        assertEquals(2001, BellatroApp.pushOrderMessage.message.id);
    }
}
