/*
 * Exercises the purchase detail screen, its quote button and the purchaser profile screen under
 * Robolectric, against a stub server started once per class with an enlarged seed. startServer
 * clones seed records for two extra suppliers, writes the result to a temp file and sets a system
 * property naming that file only while the server starts. Each test builds an activity from an
 * Intent, waits for the network-filled views, then checks text, dialogs and the next started
 * activity. logOut clears the cached login after every test so logins never carry over, and
 * helpers imported from PurchaseListActivityTest open the purchase tab and read rows and text.
 */
package app.bellatro.cn.android.ui.activity;

import static app.bellatro.cn.android.ui.activity.PurchaseListActivityTest.purchaseTab;
import static app.bellatro.cn.android.ui.activity.PurchaseListActivityTest.row;
import static app.bellatro.cn.android.ui.activity.PurchaseListActivityTest.rows;
import static app.bellatro.cn.android.ui.activity.PurchaseListActivityTest.tapPageLink;
import static app.bellatro.cn.android.ui.activity.PurchaseListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.TestNet;
import app.bellatro.cn.services.user.UserHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.hm.aloha.android.ui.HomeActivity;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Purchase detail, the quote gate and the purchaser's profile. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseDetailActivityTest {
    /**
     * Shared by every test in the class: set once in startServer and stopped in stopServer, so all
     * tests see one server and one seed.
     */
    private static StubServer server;

    /**
     * The seed plus two suppliers the seed lacks: 赵六, a member with company info and no goods (104), and
     * 钱七, whose membership has ended (102).
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // The seed path is relative, so the tests must run with the project root as the working
        // directory; the bytes are decoded as UTF-8 because the seed holds Chinese text.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray users = seed.getAsJsonArray("users");
        JsonArray members = seed.getAsJsonArray("vipMembers");
        // Each row is userId, phone, userName and membership endTime; the first end time lies far
        // in the future and the second in the past, giving one active and one expired member.
        String[][] extra = {{"4", "13900000004", "赵六", "2099-12-31 00:00:00"}, {"5", "13900000005", "钱七", "2016-01-01 00:00:00"}};
        for (String[] e : extra) {
            // deepCopy leaves the first seed user untouched; only the fields set below are
            // overwritten, so every other field of the new user, including the rest of
            // information, equals user 0's.
            JsonObject u = users.get(0).getAsJsonObject().deepCopy();
            u.addProperty("userId", Integer.parseInt(e[0]));
            u.addProperty("phone", e[1]);
            u.addProperty("userName", e[2]);
            // companyName is the user name plus a fixed suffix, so both added users carry company
            // info.
            u.getAsJsonObject("information").addProperty("companyName", e[2] + "农产品行");
            users.add(u);
            // The same clone-and-override builds a membership row, tied to the new user by userId.
            JsonObject m = members.get(0).getAsJsonObject().deepCopy();
            m.addProperty("userId", Integer.parseInt(e[0]));
            m.addProperty("endTime", e[3]);
            members.add(m);
        }
        // deleteOnExit removes the file when the JVM exits, not when this class finishes.
        Path file = Files.createTempFile("purchase-seed", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        // The property is cleared in the finally block, so it does not stay set for later code in
        // the same JVM, even when server startup throws.
        System.setProperty("stubserver.seed", file.toString());
        try {
            server = TestNet.server();
        } finally {
            System.clearProperty("stubserver.seed");
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void logOut() {
        // Passing null clears the cached login, so each test starts logged out; the quote test
        // relies on this when its first click expects the login toast.
        UserHelper.cacheUserLoginResponse(null);
    }

    /**
     * Builds and sets up the activity, then blocks until the first goods name has text, which only
     * happens once the detail response has filled the views; callers can then assert on every
     * field.
     */
    private static PurchaseDetailActivity detail(Intent intent) throws InterruptedException {
        PurchaseDetailActivity a = Robolectric.buildActivity(PurchaseDetailActivity.class, intent).setup().get();
        TextView goods = (TextView) a.findViewById(R.id.name_1_tv);
        TestNet.waitFor(() -> goods.getText().length() > 0);
        return a;
    }

    @Test
    public void detailFromThePurchaseTabShowsThePurchaseAndOpensThePurchaser() throws Exception {
        // Tapping the entry's title on the purchase tab should start detail for purchase 2.
        HomeActivity home = purchaseTab();
        tapPageLink(home, "长期收购白菜、土豆");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("2", intent.getStringExtra("purchase_id"));
        PurchaseDetailActivity a = detail(intent);
        View root = a.getWindow().getDecorView();

        assertEquals("长期收购白菜、土豆", text(root, R.id.title_tv));
        assertEquals("大白菜", text(root, R.id.name_1_tv));
        assertEquals("5吨", text(root, R.id.count_1_tv));
        assertEquals("黄心土豆", text(root, R.id.name_2_tv));
        assertEquals("8吨", text(root, R.id.count_2_tv));
        // Purchase 2 has two goods, so the third goods row stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.goods3).getVisibility());
        assertEquals("2016-03-12", text(root, R.id.start_time_tv));
        assertEquals("2030-12-31", text(root, R.id.end_time_tv));
        // The description is shown in a WebView, so the test checks the last HTML data loaded into
        // it rather than view text.
        assertTrue(shadowOf((WebView) a.findViewById(R.id.shuo_ming_tv)).getLastLoadData().data.contains("每周收购一次"));
        assertEquals("张三", text(root, R.id.person_name_tv));
        // 报价可见: a visitor who has not quoted doesn't see the number.
        assertEquals("报价后可见", text(root, R.id.phone_tv));
        assertEquals("麓山南路 18 号", text(root, R.id.address_tv));
        assertEquals("长期采购", ((TextView) ((ViewGroup) a.findViewById(R.id.tags_ll)).getChildAt(0)).getText().toString());
        assertEquals("0次报价", text(root, R.id.baojia_tv));
        assertEquals("0个意向单", text(root, R.id.yx_tv));

        // Tapping the purchaser block starts PurchaserInfoActivity with purch_id set to the
        // purchase's owner, user 1 here.
        a.findViewById(R.id.purchase_info_rl).performClick();
        Intent purchaser = shadowOf(a).getNextStartedActivity();
        assertEquals(PurchaserInfoActivity.class.getName(), purchaser.getComponent().getClassName());
        assertEquals("1", purchaser.getStringExtra("purch_id"));
    }

    @Test
    public void quoteOpensTheChatAfterTheGateAndTheConversationCheck() throws Exception {
        // Opens purchase 1 while still logged out, because logOut ran after the previous test.
        PurchaseDetailActivity a = detail(PurchaseDetailActivity.buildIntent(app(), "1"));
        a.findViewById(R.id.my_baojia_tv).performClick();
        // Logged out: the login screen first.
        assertEquals(a.getString(R.string.no_login_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // After login the same activity is reused; the click now goes through a network check, so
        // the test waits until a started activity is recorded instead of reading it at once.
        TestNet.login("13800000001", "123456");
        a.findViewById(R.id.my_baojia_tv).performClick();
        TestNet.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(0, chat.getIntExtra("chat_subject_id", -1));
        assertEquals(1, chat.getIntExtra("type", -1));
        assertEquals("采购优质脐橙 20 吨", chat.getStringExtra("title"));
        assertEquals(0L, chat.getLongExtra("productId", -1));
        assertEquals(1L, chat.getLongExtra("purchaseId", -1));
        assertEquals(1, chat.getIntExtra("sponsorId", -1));
        assertEquals(0, chat.getIntExtra("supplierId", -1));
        assertEquals(2, chat.getIntExtra("perchaseerId", -1));
    }

    /** Each code of InquiryQuote/AllowQuote shows its tip and opens its target; one's own purchase can't be quoted. */
    @Test
    public void theQuoteGateAnswersFromTheUsersState() throws Exception {
        // Each case is phone, password, expected tip string resource, expected confirm-button
        // label and the activity that button should open.
        Object[][] cases = {
                {"13800000002", "654321", R.string.allow_quote_tip1, "了解农采通", NongCaiTongActivity.class},
                {"13900000005", "123456", R.string.allow_quote_tip2, "了解农采通", NongCaiTongActivity.class},
                {"13900000003", "abc123", R.string.allow_quote_tip3, "立即开通", MyBasicSettingActivity.class},
                {"13900000004", "123456", R.string.allow_quote_tip4, "我的产品", MyGoodsListActivity.class},
        };
        for (Object[] c : cases) {
            TestNet.login((String) c[0], (String) c[1]);
            // A fresh activity per case, so the button reflects the login just made.
            PurchaseDetailActivity a = detail(PurchaseDetailActivity.buildIntent(app(), "2"));
            // Keeps the current latest dialog so the wait below detects a newly shown tip rather
            // than one left over from the previous case.
            Dialog before = ShadowDialog.getLatestDialog();
            a.findViewById(R.id.my_baojia_tv).performClick();
            TestNet.waitFor(() -> ShadowDialog.getLatestDialog() != before);
            Dialog tip = ShadowDialog.getLatestDialog();
            assertEquals(a.getString((Integer) c[2]), ((TextView) tip.findViewById(R.id.tv_tip)).getText().toString());
            assertEquals(c[3], ((TextView) tip.findViewById(R.id.bt_sure)).getText().toString());
            // Confirming the tip should start that case's target activity.
            tip.findViewById(R.id.bt_sure).performClick();
            assertEquals(((Class<?>) c[4]).getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }

        // 张三's own purchase: the button is greyed and asks nothing.
        TestNet.login("13800000001", "123456");
        // Logged in as the owner of purchase 2, the full phone number is shown in place of the
        // quote-gated placeholder.
        PurchaseDetailActivity own = detail(PurchaseDetailActivity.buildIntent(app(), "2"));
        assertEquals("13800000001", text(own.getWindow().getDecorView(), R.id.phone_tv));
        Dialog before = ShadowDialog.getLatestDialog();
        own.findViewById(R.id.my_baojia_tv).performClick();
        // No dialog is expected, so settle runs before the checks to let pending work finish; a
        // late dialog or activity start would still be caught.
        TestNet.settle();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(own).getNextStartedActivity());
    }

    @Test
    public void purchaserProfileFromThePurchaseTab() throws Exception {
        HomeActivity home = purchaseTab();
        tapPageLink(home, "长沙绿源农产品有限公司");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PurchaserInfoActivity.class.getName(), intent.getComponent().getClassName());
        // Built straight from the captured intent so the purchaser id comes from the tab link.
        PurchaserInfoActivity a = Robolectric.buildActivity(PurchaserInfoActivity.class, intent).setup().get();
        ListView list = (ListView) a.findViewById(R.id.all_order_listView);
        // The list only fills once the profile response has arrived, so a non-empty adapter means
        // every field is loaded.
        TestNet.waitFor(() -> rows(list).getCount() > 0);
        View root = a.getWindow().getDecorView();
        assertEquals("长沙绿源农产品有限公司", text(root, R.id.caigou_person_name_tv));
        assertEquals("13800000001", text(root, R.id.contactsphone_tv));
        assertEquals("湖南省 长沙市 岳麓区 麓山南路 18 号", text(root, R.id.address_tv));
        ViewGroup tags = (ViewGroup) a.findViewById(R.id.tags_ll);
        assertEquals("实名认证", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("企业认证", ((TextView) tags.getChildAt(1)).getText().toString());
        // Exactly one purchase belongs to this purchaser in the seed.
        assertEquals(1, rows(list).getCount());
        View purchase = row(list, 0);
        assertEquals("长期收购白菜、土豆", text(purchase, R.id.good_name_tv));
        purchase.performClick();
        // Tapping the row starts purchase detail for purchase 2.
        assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("purchase_id"));

        // An unknown purchaser: the message, and the screen closes.
        PurchaserInfoActivity unknown = Robolectric.buildActivity(PurchaserInfoActivity.class,
                PurchaserInfoActivity.buildIntent(app(), "999")).setup().get();
        // Id 999 is absent from the seed; the activity finishes itself after the failed lookup,
        // and waitFor polls isFinishing until it does.
        TestNet.waitFor(unknown::isFinishing);
        assertTrue(unknown.isFinishing());
        assertEquals("该采购商不存在", ShadowToast.getTextOfLatestToast());
    }

    private static android.app.Application app() {
        // Robolectric's application context, used as the Context when building intents.
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
