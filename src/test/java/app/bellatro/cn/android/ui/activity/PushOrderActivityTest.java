/*
 * Robolectric tests for the screen that shows purchase orders delivered by push, against a stub
 * server shared by the class. Orders are built from the JSON a push carries and are passed in as a
 * serializable list extra. The screen steps through them, counts down each order's remaining
 * seconds, and lets only a member go on to chat. The member test skips one order through a
 * confirmation dialog and chats on the next. It then checks on the stub server, as the purchaser,
 * that the chat left one quote with unread messages, and that the empty state leads to the home
 * purchase tab. The non-member test gets a dialog that leads to the membership screen.
 */
package app.bellatro.cn.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.TestNet;
import app.bellatro.cn.android.ui.utils.IntentBuilder;
import app.bellatro.cn.services.model.entity.GoodsEntity;
import app.bellatro.cn.services.model.entity.PushOrderEntity;
import app.bellatro.cn.services.user.UserHelper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.hm.aloha.android.ui.HomeActivity;
import org.hm.aloha.framework.util.HttpJsonAdapter;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** A pushed purchase order: countdown, quote count, the quote gate into the chat, skipping, the end. */
@RunWith(RobolectricTestRunner.class)
public class PushOrderActivityTest {
    /**
     * Shared by both tests and reached through TestNet.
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
        // Clears the cached login so that the next test starts logged out.
        UserHelper.cacheUserLoginResponse(null);
    }

    /** A pushed order as the push message carries it (every value is text). */
    static PushOrderEntity order(int purchaseId, String title, String seconds) {
        // Every value is added as a string, as in the push payload, and HttpJsonAdapter parses the
        // JSON into the entity. surplusSeconds is the countdown's starting value.
        JsonObject o = new JsonObject();
        o.addProperty("purchaseId", String.valueOf(purchaseId));
        o.addProperty("purchaseTitle", title);
        o.addProperty("buyerId", "2");
        o.addProperty("productName", "脐橙");
        o.addProperty("num", "20");
        o.addProperty("unit", "吨");
        o.addProperty("purchasingGold", "500");
        o.addProperty("limitNum", "5");
        o.addProperty("surplusSeconds", seconds);
        o.addProperty("productId", "2");
        o.addProperty("sellProductName", "湖南冰糖橙");
        o.addProperty("productImages", "");
        return HttpJsonAdapter.getInstance().get(o.toString(), PushOrderEntity.class);
    }

    private static PushOrderActivity open(PushOrderEntity... orders) throws InterruptedException {
        // The array order is the order the screen steps through; the list travels as a
        // serializable ArrayList extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushOrderActivity.class)
                .putExtra("data", new ArrayList<PushOrderEntity>(Arrays.asList(orders)));
        PushOrderActivity screen = Robolectric.buildActivity(PushOrderActivity.class, intent).setup().get();
        TestNet.settle();
        return screen;
    }

    private static String text(PushOrderActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** GET of stubs/server's path as the given user, straight from the test. */
    private static JsonObject get(String pathAndQuery) throws Exception {
        // The system property gives the stub server's base URL. The whole body is read and parsed,
        // and getAsJsonObject throws if the reply is not a JSON object.
        try (InputStream in = new URL(System.getProperty("bellatro.server") + "/rest/" + pathAndQuery).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    public void aMemberSkipsOneOrderAndChatsOnTheNext() throws Exception {
        TestNet.login("13800000001", "123456");
        // Two orders, each with an hour left; the first one shows first.
        PushOrderActivity screen = open(order(4, "收购菜籽油", "3600"), order(1, "采购优质脐橙 20 吨", "3600"));
        assertEquals("收购菜籽油", text(screen, R.id.tv_title));
        assertEquals("当前订单1/2,剩余", text(screen, R.id.tv_number_tip));
        assertEquals("20吨", text(screen, R.id.tv_productNum));
        // Advancing the main looper by one second lets the countdown tick and write its text.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(text(screen, R.id.tv_time).endsWith("秒后订单失效，请立即报价！"));

        // Not interested: after the confirmation the next order shows, with its quote count.
        screen.findViewById(R.id.bt_uninteresting).performClick();
        // The skip takes effect only after the dialog's confirm is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        TestNet.settle();
        assertEquals("采购优质脐橙 20 吨", text(screen, R.id.tv_title));
        assertEquals("当前订单2/2,剩余", text(screen, R.id.tv_number_tip));
        // The second order shows its quote count.
        assertEquals("2", text(screen, R.id.tv_persons));

        // Chat: the member passes the gate and the chat opens with the order's goods.
        screen.findViewById(R.id.bt_chat).performClick();
        TestNet.settle();
        // For a member, the chat tap leads straight to ChatActivity, with no dialog.
        Intent toChat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals("push", toChat.getStringExtra("from"));
        // getLongExtra returns 0 if purchaseId is missing, so the assert needs the extra as a long
        // set to 1.
        assertEquals(1L, toChat.getLongExtra("purchaseId", 0));
        assertEquals(2, ((GoodsEntity) toChat.getSerializableExtra("data")).id);
        // Building the chat runs it, so its opening messages reach the stub server.
        Robolectric.buildActivity(ChatActivity.class, toChat).setup();
        TestNet.settle();
        // The purchaser has one quote chat on it: the goods card and the text, both unread.
        String token = TestNet.token("13800000002", "654321");
        JsonObject list = get("InquiryQuote/List?pageindex=1&pagesize=10&purchaseId=1&productId=0&usertoken=" + token)
                .getAsJsonObject("data");
        assertEquals(1, list.get("totalCounts").getAsInt());
        // Two unread messages, one for the goods card and one for the text.
        assertEquals(2, list.getAsJsonArray("models").get(0).getAsJsonObject().get("unReadNum").getAsInt());

        // No order left: see the other purchases.
        assertEquals("没有更多订单了", text(screen, R.id.tv_title));
        // With no order left, the order content is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_content).getVisibility());
        screen.findViewById(R.id.bt_seeOthers).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // -1 is returned if the tab extra is missing, so the assert fails unless the purchase tab
        // was chosen.
        assertEquals(HomeActivity.TAB_PURCHASE, home.getIntExtra(IntentBuilder.INTENT_KEY_TAB_INDEX, -1));
    }

    @Test
    public void aNonMemberIsOfferedTheMembership() throws Exception {
        TestNet.login("13800000002", "654321");
        // One order for a purchase that the non-member account can try to chat on.
        PushOrderActivity screen = open(order(2, "长期收购白菜、土豆", "3600"));
        screen.findViewById(R.id.bt_chat).performClick();
        TestNet.settle();
        Dialog gate = ShadowDialog.getLatestDialog();
        // Only checks that the tip mentions the membership offer.
        assertTrue(((TextView) gate.findViewById(R.id.tv_tip)).getText().toString().contains("农采通"));
        gate.findViewById(R.id.bt_sure).performClick();
        // Confirming the offer leads to the membership activity, not to the chat.
        assertEquals(NongCaiTongActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
