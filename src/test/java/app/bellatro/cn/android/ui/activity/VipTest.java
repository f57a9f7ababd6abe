/*
 * Robolectric tests of the membership purchase flow, run against a StubServer: the membership
 * page, where its two plan taps lead, the totals the order screens show, and what PayActivity
 * sends when a way to pay is tapped. Before the server starts, startServer adds two members to its
 * seed, so tests can log in as a standard member without the deposit, a high member without it, or
 * a standard member who paid it, or can register a fresh user with newUser. Assertions read the
 * intents each screen starts, the visible text and the app's own log lines captured by ShadowLog.
 * After every test, cleanUp tears down the screens opened through open(), resets the test pay
 * error code and clears the cached login.
 */
package app.bellatro.cn.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.TestNet;
import app.bellatro.cn.android.ui.adapter.MineAdapter;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.entity.UserVipEntity;
import app.bellatro.cn.services.model.response.UserLoginResponse;
import app.bellatro.cn.services.user.UserHelper;
import app.bellatro.cn.services.user.UserRegisterRequest;
import app.bellatro.cn.wxapi.WXPayEntryActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.hm.aloha.android.ui.HomeActivity;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.IResponseHandler;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Membership and deposit: the membership page, order confirmation, deposit, payment. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
    /**
     * Shared by every test of the class; started once in startServer and stopped in stopServer.
     */
    private static StubServer server;
    /**
     * Static, so the count runs across the whole class and each newUser call gets a username no
     * earlier call used.
     */
    private static int users;
    /** Pay screens of a test, destroyed after it so that they leave EventBus. */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /**
     * stubs/server from its seed with more memberships: 张三 is a standard member without the
     * deposit (as seeded), 李四 a high member without it, 王五 a standard member who paid it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // The seed is read as UTF-8 and parsed; the path is relative to the working directory of
        // the test run.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The seed's own member list is extended in place, so the seeded member stays and the two
        // new ones are added after it.
        JsonArray members = seed.getAsJsonArray("vipMembers");
        // User 2 becomes a level 9 member without the deposit and user 3 a level 1 member who paid
        // it; the logins in the rule tests depend on exactly these levels.
        members.add(member(2, 9, false));
        members.add(member(3, 1, true));
        // The changed seed goes to a temp file that is removed when the JVM exits, and the
        // stubserver.seed property points the server start at it.
        Path file = Files.createTempFile("vip-seed", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubserver.seed", file.toString());
        // The property is cleared in finally, so the extended seed is used for this start only,
        // whether or not the start throws.
        try {
            server = TestNet.server();
        } finally {
            System.clearProperty("stubserver.seed");
        }
    }

    /**
     * Builds one vipMembers entry; level 1 is the standard plan and level 9 the high plan in the
     * tests below, and the begin and end times are fixed strings rather than taken from the clock.
     */
    private static JsonObject member(int userId, int level, boolean margin) {
        JsonObject m = new JsonObject();
        m.addProperty("userId", userId);
        m.addProperty("vipLevel", level);
        m.addProperty("isMargin", margin);
        m.addProperty("beginTime", "2026-06-01 00:00:00");
        m.addProperty("endTime", "2027-05-31 23:59:59");
        return m;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void cleanUp() {
        // Each opened screen goes through pause, stop and destroy in lifecycle order, so none of
        // them is still registered when the next test runs.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        // One test switches the pay answer to a user cancel; resetting it to ERR_COMM here means
        // every test starts with the failure answer that the WXPayEntryActivity step expects.
        WXAPIFactory.setTestPayErrCode(BaseResp.ErrCode.ERR_COMM);
        // Clears the login, so each test starts logged out unless it logs in itself.
        UserHelper.cacheUserLoginResponse(null);
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** A new user (no membership) through the app's UserRegisterRequest, logged in. */
    private static void newUser() throws InterruptedException {
        // A one-element array, because the anonymous handler can only capture effectively final
        // locals; the poll in waitFor reads the flag.
        final boolean[] done = new boolean[1];
        UserRegisterRequest req = new UserRegisterRequest("test");
        // Builds the username from the counter padded to four digits, so the first call gives
        // 13600000001 and the second 13600000002.
        req.setUsername(String.format("1360000%04d", ++users));
        req.setPassword("pw1234");
        req.start(new ResponseListener<UserLoginResponse>(new IResponseHandler() {
            @Override
            public void handleSuccessResponse(BaseResponse res) {
                UserHelper.cacheUserLoginResponse((UserLoginResponse) res);
                done[0] = true;
            }

            @Override
            public void handleFailureResponse(String err) {
                // A failure also ends the wait, so a failed registration shows up as the
                // assertNotNull below failing rather than as a wait that never ends.
                done[0] = true;
            }
        }, false));
        TestNet.waitFor(() -> done[0]);
        assertNotNull(UserHelper.getUserLoginResponse());
    }

    /** The mine tab's membership cell and the page it opens, loaded. */
    private static NongCaiTongActivity fromMineTab() throws InterruptedException {
        // Tab 3 is the mine tab; under Robolectric the launch only records the intent, which is
        // then built into a real activity.
        HomeActivity.launch(RuntimeEnvironment.getApplication(), 3);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        TestNet.settle();
        mineCell(home, R.id.mine_nongcaitong).performClick();
        return page(shadowOf(home).getNextStartedActivity());
    }

    /** The mine tab's cell with this id, scrolled into view (the lower cells are below the screen). */
    private static View mineCell(HomeActivity home, int cellId) {
        // The grid is reached as the parent of the basic-info cell, which is on screen from the
        // start.
        GridView grid = (GridView) home.findViewById(R.id.mine_basic_info).getParent();
        // The loop scans every position; setSelection scrolls the wanted cell into the grid,
        // because findViewById only finds cells that currently have a view.
        for (int i = 0; i < grid.getCount(); i++) {
            if (((MineAdapter.MineGridViewItemData) grid.getItemAtPosition(i)).id == cellId) {
                grid.setSelection(i);
            }
        }
        // Runs the main looper for 100 ms so the layout after setSelection happens before the
        // lookup.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return grid.findViewById(cellId);
    }

    private static NongCaiTongActivity page(Intent intent) throws InterruptedException {
        // Fails early if the tapped cell started anything other than the membership page.
        assertEquals(NongCaiTongActivity.class.getName(), intent.getComponent().getClassName());
        NongCaiTongActivity page = Robolectric.buildActivity(NongCaiTongActivity.class, intent).setup().get();
        // Waits for the high plan's prices and, when someone is logged in, the member details too;
        // when logged out, no member details are ever requested, so only the prices are awaited.
        TestNet.waitFor(() -> page.highVipPriceEntity != null
                && (UserHelper.getUserLoginResponse() == null || page.userVipEntity != null));
        return page;
    }

    /** Taps a view and answers the screen it starts. */
    private static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Reading the next started intent also removes it from the queue, so each tap is checked
        // against the start it caused.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** Taps submit and answers the screen it starts for result 1001. */
    private static Intent submit(Activity a) {
        a.findViewById(R.id.bt_submit).performClick();
        // Robolectric keeps started-for-result intents and all started intents in separate queues;
        // both are read so that a later tap() does not pick up this start.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity(); // the same start, in the list of all starts
        // 1001 is the request code the order screens use when they start PayActivity.
        assertEquals(1001, next.requestCode);
        assertEquals(PayActivity.class.getName(), next.intent.getComponent().getClassName());
        return next.intent;
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Checks the target before building, then keeps the controller so cleanUp can destroy the
        // screen after the test.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static String text(Activity a, int id) {
        // The view is cast to TextView, so an id of any other kind of view throws
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        // Only the view's own visibility is compared, not its parents'; one test uses isShown
        // where a hidden parent must count too.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps a way to pay; answers the vip/getorderid URL PayActivity sent and the amount the server answered. */
    private static String[] orderIdRequest(PayActivity pay, int way) throws InterruptedException {
        // Counts the answers already logged before the tap, so the wait below only ends on an
        // answer to this tap and not on an earlier one.
        int before = logged("parseNetworkResponse", "\"orderId\":\"VIP").size();
        pay.findViewById(way).performClick();
        TestNet.waitFor(() -> logged("parseNetworkResponse", "\"orderId\":\"VIP").size() > before);
        List<String> answers = logged("parseNetworkResponse", "\"orderId\":\"VIP");
        List<String> urls = logged("generateUrl", "vip/getorderid");
        // The latest answer and the latest vip/getorderid URL are taken as the pair for this tap;
        // the amount comes from the answer's data object as text, such as "8980.00".
        JsonObject data = JsonParser.parseString(answers.get(answers.size() - 1)).getAsJsonObject().getAsJsonObject("data");
        return new String[] {urls.get(urls.size() - 1), data.get("amount").getAsString()};
    }

    /** The messages logged under a tag that contain a text (the app logs each URL and answer). */
    private static List<String> logged(String tag, String contains) {
        List<String> found = new ArrayList<String>();
        // ShadowLog keeps every message of the current test, so a lookup sees all the lines logged
        // since the test started.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(contains)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    // ---- jobs ------------------------------------------------------------------------------

    @Test
    public void membershipPageFromTheMineTabShowsThePlansOfServiceListAndSendsALoggedOutTapToLogin() throws Exception {
        // Opens the membership page the way a user does, through the mine tab, while logged out.
        NongCaiTongActivity page = fromMineTab();
        WebView web = (WebView) page.findViewById(R.id.activity_web_content);
        // The page's web part loads a URL that contains the membership H5 path.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/h5/goNongCaiTong.action"));
        assertEquals("标准会员（一年）", text(page, R.id.one_year));
        assertEquals("高级会员（一年）", text(page, R.id.two_year));
        // No renewal tip is shown to a logged-out user.
        assertFalse(shown(page, R.id.tv_showTip));
        // The debug switch of the local VIP state stays hidden: a purchase check stays in force.
        assertEquals(View.GONE, page.findViewById(R.id.bt_test).getVisibility());
        // Logged out, tapping the high plan starts LoginActivity instead of an order screen.
        assertEquals(LoginActivity.class.getName(), tap(page, R.id.two_year).getComponent().getClassName());

        // A member (张三) sees the renewal tip.
        TestNet.login("13800000001", "123456");
        // After the login, a second page is opened through the tab, so it loads that user's member
        // details.
        NongCaiTongActivity memberPage = fromMineTab();
        // The renewal tip appears only for a member.
        assertTrue(shown(memberPage, R.id.tv_showTip));
        assertEquals("标准会员（一年）", text(memberPage, R.id.one_year));
        assertEquals(View.GONE, memberPage.findViewById(R.id.bt_test).getVisibility());
    }

    @Test
    public void aStandardMemberConfirmsTheDepositAloneOrAnUpgradeWithItsDeductions() throws Exception {
        TestNet.login("13800000001", "123456");
        // Opened straight from buildIntent; page() still waits for the prices and the member
        // details.
        NongCaiTongActivity page = page(NongCaiTongActivity.buildIntent(RuntimeEnvironment.getApplication()));
        // Without the member details (not in yet, or their request failed) a tap asks for them again.
        page.userVipEntity = null;
        page.findViewById(R.id.one_year).performClick();
        // The tap starts nothing and asks for the details instead; the wait on the next line sees
        // the field filled again.
        assertNull(shadowOf(page).getNextStartedActivity());
        TestNet.waitFor(() -> page.userVipEntity != null);
        UserVipEntity vip = page.userVipEntity;

        // The deposit alone (OrderMarginActivity).
        OrderMarginActivity margin = open(OrderMarginActivity.class, tap(page, R.id.one_year));
        // The deposit screen names the standard plan and price the member already paid.
        assertEquals("您已支付标准会员（一年）技术服务费1980.0元", text(margin, R.id.tv_paid));
        // The standard plan's deposit alone is 1000.0.
        assertEquals("1000.0", text(margin, R.id.tv_total));
        assertEquals("2026年03月01日至2027年02月28日", text(margin, R.id.tv_vipValidity));
        Intent payDeposit = submit(margin);
        // The deposit-only pay intent carries isMargin true and no plan entity.
        assertTrue(payDeposit.getBooleanExtra("isMargin", false));
        assertNull(payDeposit.getSerializableExtra("VipPriceEntity"));

        // The upgrade (OrderSureActivity): the unused standard plan is deducted; the deposit box is ticked.
        OrderSureActivity sure = open(OrderSureActivity.class, tap(page, R.id.two_year));
        assertEquals("高级会员（一年）", text(sure, R.id.tv_tip));
        // The deduction row is shown, with the unused standard plan's amount that the page's
        // member details report.
        assertTrue(shown(sure, R.id.rl_deduction));
        assertEquals(vip.getVipDeduction() + "元", text(sure, R.id.tv_deductionVipPrice));
        assertFalse(shown(sure, R.id.tv_deductionMarginPrice));
        assertTrue(shown(sure, R.id.ll_margin));
        // The deposit is ticked by default.
        assertTrue(sure.findViewById(R.id.img_margin).isSelected());
        // The total is the high plan's 5980.0, minus the deduction, plus its 3000.0 deposit; with
        // no deduction this gives 8980.0, the total a new user sees in the last test.
        assertEquals("" + (5980.0 - vip.getVipDeduction() + 3000.0), text(sure, R.id.tv_total));
        assertEquals("2027年02月28日至2028年02月27日", text(sure, R.id.tv_vipValidity));
        Intent payUpgrade = submit(sure);
        assertTrue(payUpgrade.getBooleanExtra("isMargin", false));
        // servicePrice holds the plan part after the deduction only; the deposit is sent apart
        // through isMargin.
        assertEquals(5980.0 - vip.getVipDeduction(), payUpgrade.getDoubleExtra("servicePrice", 0), 0.001);
    }

    @Test
    public void aUserPaysAPlanAndTheUnpaidAnswersLeaveTheLevelAndTheScreen() throws Exception {
        // A fresh user has no membership, so plan 1 leads to OrderSureActivity with no deduction.
        newUser();
        NongCaiTongActivity page = fromMineTab();
        OrderSureActivity sure = open(OrderSureActivity.class, tap(page, R.id.one_year));
        assertFalse(shown(sure, R.id.rl_deduction));
        // Tapping the box unticks the deposit, which leaves only the standard plan's 1980.0.
        sure.findViewById(R.id.img_margin).performClick(); // no deposit this time
        assertEquals("1980.0", text(sure, R.id.tv_total));
        PayActivity pay = open(PayActivity.class, submit(sure));
        assertEquals("1980.0", text(pay, R.id.tv_total));
        // Its own launch() carries no entities: that screen closes instead of crashing.
        PayActivity.launch(sure, 1);
        // Started with only a request code and no entities, PayActivity finishes during setup.
        assertTrue(open(PayActivity.class, shadowOf(sure).getNextStartedActivity()).isFinishing());
        // The pay screen notes that the standard plan's 1000.0 deposit was left out of this
        // payment.
        assertEquals("本次未付交易保证金1000.0元", text(pay, R.id.tv_unPaidMargin));

        // WeChat: the stand-in answers "failed" through WXPayEntryActivity.
        pay.findViewById(R.id.pay_wxpay_tv).performClick();
        // The pay tap first makes a network request; polling peek, which leaves the intent queued,
        // waits until it has started the next screen.
        TestNet.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // Building WXPayEntryActivity delivers the test pay error code, which cleanUp set to
        // ERR_COMM, so the toast reports a failure and the pay screen stays open.
        open(WXPayEntryActivity.class, shadowOf(pay).getNextStartedActivity());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());

        // A cancel is told apart.
        WXAPIFactory.setTestPayErrCode(BaseResp.ErrCode.ERR_USER_CANCEL);
        pay.findViewById(R.id.pay_wxpay_tv).performClick();
        TestNet.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // The same path with ERR_USER_CANCEL set gives the cancel toast instead.
        open(WXPayEntryActivity.class, shadowOf(pay).getNextStartedActivity());
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());

        // Alipay: the stand-in answers "not paid".
        ShadowToast.reset();
        pay.findViewById(R.id.pay_alipay_tv).performClick();
        // The toasts were reset just before, so this waits for the toast the second way to pay
        // produces.
        TestNet.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());

        // Still no member, here and on the server.
        assertFalse(UserHelper.getUserLoginResponse().data.information.isVip);
        // A new page loads the member details from the server again, and they still show level 0.
        NongCaiTongActivity again = page(NongCaiTongActivity.buildIntent(RuntimeEnvironment.getApplication()));
        assertEquals(0, again.userVipEntity.getVipLevel());
        assertFalse(shown(again, R.id.tv_showTip));
    }

    // ---- rules -----------------------------------------------------------------------------

    @Test
    public void plansRouteToTheDepositOrderOnlyForAMemberOfThatLevelWithoutTheDeposit() throws Exception {
        String sure = OrderSureActivity.class.getName();
        String margin = OrderMarginActivity.class.getName();
        // Each row gives a login (null registers a fresh user) and the screens the standard and
        // high plan taps should start; OrderMarginActivity is expected only for a member of that
        // plan's level without the deposit.
        Object[][] cases = {
                // user, plan 1 goes to, plan 9 goes to
                {null, sure, sure},
                {"13800000001/123456", margin, sure},
                {"13800000002/654321", sure, margin},
                {"13900000003/abc123", sure, sure},
        };
        for (Object[] c : cases) {
            if (c[0] == null) {
                newUser();
            } else {
                // A login is stored as "phone/password" and split in two here.
                String[] login = ((String) c[0]).split("/");
                TestNet.login(login[0], login[1]);
            }
            NongCaiTongActivity page = page(NongCaiTongActivity.buildIntent(RuntimeEnvironment.getApplication()));
            // The message names the row's user and plan, so a failure shows which row broke.
            assertEquals(c[0] + " plan 1", c[1], tap(page, R.id.one_year).getComponent().getClassName());
            assertEquals(c[0] + " plan 9", c[2], tap(page, R.id.two_year).getComponent().getClassName());
        }

        // A high member choosing the standard plan sees why and gets no order to submit.
        TestNet.login("13800000002", "654321");
        NongCaiTongActivity page = page(NongCaiTongActivity.buildIntent(RuntimeEnvironment.getApplication()));
        // A high member can still open the standard plan's order screen.
        OrderSureActivity down = open(OrderSureActivity.class, tap(page, R.id.one_year));
        assertTrue(shown(down, R.id.tv_upToLowTip));
        // isShown also checks every parent, so the submit button counts as hidden even when only a
        // container above it is gone.
        assertFalse(down.findViewById(R.id.bt_submit).isShown());
        // A member who paid the deposit is not offered it again.
        TestNet.login("13900000003", "abc123");
        page = page(NongCaiTongActivity.buildIntent(RuntimeEnvironment.getApplication()));
        // The user who paid the deposit gets no deposit box on the standard plan.
        assertFalse(shown(open(OrderSureActivity.class, tap(page, R.id.one_year)), R.id.ll_margin));
    }

    @Test
    public void payActivitySendsThePlanAndDepositIdsAndTheServerChargesTheShownTotal() throws Exception {
        // Plan 9 with its deposit, by a new user.
        newUser();
        NongCaiTongActivity page = page(NongCaiTongActivity.buildIntent(RuntimeEnvironment.getApplication()));
        // Registration, page, high plan order screen, submit and PayActivity are chained, with the
        // deposit left ticked.
        PayActivity pay = open(PayActivity.class, submit(open(OrderSureActivity.class, tap(page, R.id.two_year))));
        // 5980.0 for the plan plus 3000.0 for its deposit.
        assertEquals("8980.0", text(pay, R.id.tv_total));
        String[] sent = orderIdRequest(pay, R.id.pay_alipay_tv);
        // Type 1 with ids 9 and 10 carries the high plan and its deposit in one order.
        assertTrue(sent[0], sent[0].contains("ids=9,10&type=1"));
        // The server answers the same total with two decimals.
        assertEquals("8980.00", sent[1]);

        // The deposit alone, by a standard member.
        TestNet.login("13800000001", "123456");
        page = page(NongCaiTongActivity.buildIntent(RuntimeEnvironment.getApplication()));
        // The standard member's plan 1 tap leads to the deposit-only order.
        pay = open(PayActivity.class, submit(open(OrderMarginActivity.class, tap(page, R.id.one_year))));
        assertEquals("1000.0", text(pay, R.id.tv_total));
        // A deposit-only payment shows no plan row.
        assertFalse(shown(pay, R.id.ll_vip));
        sent = orderIdRequest(pay, R.id.pay_wxpay_tv);
        // The deposit alone is sent as type 2 with id 8.
        assertTrue(sent[0], sent[0].contains("ids=8&type=2"));
        assertEquals("1000.00", sent[1]);

        // The upgrade 1 → 9 without the deposit: the server takes off the same deduction the screen shows.
        double deduction = page.userVipEntity.getVipDeduction();
        // Plan 9 for a standard member leads to OrderSureActivity, the upgrade with the deduction.
        OrderSureActivity sure = open(OrderSureActivity.class, tap(page, R.id.two_year));
        // Unticks the deposit, so only the plan minus the deduction remains.
        sure.findViewById(R.id.img_margin).performClick();
        pay = open(PayActivity.class, submit(sure));
        assertTrue(shown(pay, R.id.rl_deduction));
        // The text form of the same double sum the test computed, such as 4980.0 if the deduction
        // were 1000.0.
        assertEquals("" + (5980.0 - deduction), text(pay, R.id.tv_total));
        sent = orderIdRequest(pay, R.id.pay_alipay_tv);
        assertTrue(sent[0], sent[0].contains("ids=9&type=1"));
        // Locale.ROOT keeps a decimal point in the expected amount whatever the default locale of
        // the JVM.
        assertEquals(String.format(java.util.Locale.ROOT, "%.2f", 5980.0 - deduction), sent[1]);
    }
}
