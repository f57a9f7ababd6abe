/*
 * Drives the account screens through Robolectric against one server that is shared by the class's
 * tests, with each test ending logged out. The helpers do the plumbing. home() opens HomeActivity
 * on tab 3 the way its launch method would, and next() asserts which activity was just started and
 * builds it from that intent. click() presses a view and drains the main looper so posted work
 * runs. Each test walks one path through the screens. Input errors must appear on the fields
 * before any request is sent, refusals from the server must show as toasts, and the results are
 * then read from UserHelper and the home screen's views. TestNet.waitFor is used wherever a
 * network reply arrives asynchronously.
 */
package app.bellatro.cn.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.TestNet;
import app.bellatro.cn.android.ui.dialog.UpdatesDialog;
import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.user.UserHelper;

import org.hm.aloha.android.ui.HomeActivity;
import org.hm.aloha.framework.storage.sp.SPDataHelper;
import org.hm.aloha.framework.web.AlohaWebView;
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
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** The account jobs from the home screen against stubs/server: log in, register, reset the password, log out, more menu, updates, web pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Shared by every test in the class; started once before them and stopped once after.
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
        // Drops the cached login so each test starts logged out, whatever the previous one did.
        UserHelper.cacheUserLoginResponse(null);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The home screen on the mine tab, as the floating menu opens it. */
    private static HomeActivity home() throws InterruptedException {
        // Under Robolectric launch only records the intent; the test takes it back and builds the
        // activity from it, so the tab index travels exactly as launch puts it.
        HomeActivity.launch(app(), 3);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Lets the home screen's initial loading finish before the caller inspects or clicks it.
        TestNet.settle();
        return home;
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The failure message names the activity that was expected to start something.
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Returns null when the field shows no error, so assertNull and string comparisons both work
     * on the result.
     */
    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private static void click(Activity a, int id) {
        // performClick returns true only when a click listener ran, so a wrong id or an unwired
        // view fails here.
        assertTrue(a.findViewById(id).performClick());
        // Runs whatever the click posted to the main thread before the caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Statuses of 400 and up are read from the error stream, so a refusal body is still
        // returned instead of an exception.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static LoginActivity loginFromMineTab(HomeActivity home) {
        click(home, R.id.mine_login);
        return next(home, LoginActivity.class);
    }

    @Test
    public void logInChecksThePhoneAndPasswordThenRefreshesTheMineTab() throws Exception {
        HomeActivity home = home();
        LoginActivity login = loginFromMineTab(home);
        assertEquals(login.getString(R.string.mobile_phone_login), text(login, R.id.title_tv));

        // With the phone empty, the field error appears and no request is made.
        click(login, R.id.user_login_tv);
        assertEquals(login.getString(R.string.no_username_error), error(login, R.id.user_name_et));
        // Ten digits fail the format check; the next step uses eleven.
        type(login, R.id.user_name_et, "1380000000");
        click(login, R.id.user_login_tv);
        assertEquals(login.getString(R.string.username_format_error), error(login, R.id.user_name_et));
        // A well-formed phone with an empty password moves the error to the password field.
        type(login, R.id.user_name_et, "13800000001");
        click(login, R.id.user_login_tv);
        assertEquals(login.getString(R.string.login_password_hint), error(login, R.id.user_password_et));

        // A wrong password does reach the server; the test waits for the refusal toast, then
        // checks that nothing was cached and the screen stayed open.
        type(login, R.id.user_password_et, "wrong1");
        click(login, R.id.user_login_tv);
        TestNet.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(UserHelper.getUserLoginResponse());
        assertFalse(login.isFinishing());

        type(login, R.id.user_password_et, "123456");
        click(login, R.id.user_login_tv);
        // A successful login finishes the login screen once the reply has been handled.
        TestNet.waitFor(login::isFinishing);
        assertTrue(login.isFinishing());
        assertEquals("张三", UserHelper.getUserName());
        assertFalse(UserHelper.getUserToken().isEmpty());
        // The home screen's mine tab is updated without being reopened: it now shows the user's
        // name and the certificates row.
        assertEquals("张三", text(home, R.id.mine_nickname_tv));
        assertEquals(View.VISIBLE, home.findViewById(R.id.mine_certificates_ll).getVisibility());
    }

    @Test
    public void registerRefusesAKnownPhoneThenLogsTheNewUserIn() throws Exception {
        HomeActivity home = home();
        LoginActivity login = loginFromMineTab(home);
        type(login, R.id.user_name_et, "13800000001");
        // The phone typed on the login screen is carried over into the registration form.
        click(login, R.id.fast_register_tv);
        RegisterActivity register = next(login, RegisterActivity.class);
        assertEquals(register.getString(R.string.fast_register), text(register, R.id.title_tv));
        assertEquals("13800000001", text(register, R.id.user_name_et));

        // The terms page.
        click(register, R.id.register_tip_tv);
        // The terms link opens a web page rather than finishing or submitting the form.
        Intent terms = shadowOf(register).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(NetworkConstants.WEB_SERVER_URL + "/web/RegisterAgreement", terms.getStringExtra("url"));

        // A five-character password is refused with the same hint used on the login screen, before
        // any request.
        type(register, R.id.user_password_et, "12345");
        click(register, R.id.user_register_tv);
        assertEquals(register.getString(R.string.login_password_hint), error(register, R.id.user_password_et));
        type(register, R.id.user_password_et, "pass123");
        // The confirmation differs by one character from the password, which is enough to produce
        // the mismatch error.
        type(register, R.id.user_confirm_password_et, "pass124");
        click(register, R.id.user_register_tv);
        assertEquals(register.getString(R.string.confirm_password_error), error(register, R.id.user_confirm_password_et));

        type(register, R.id.user_confirm_password_et, "pass123");
        click(register, R.id.user_register_tv);
        // The form is valid now, so the refusal comes from the server because the phone is already
        // known.
        TestNet.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        assertNull(UserHelper.getUserLoginResponse());

        // A new phone number is accepted; the account's name then defaults to the phone number.
        type(register, R.id.user_name_et, "13700000007");
        click(register, R.id.user_register_tv);
        TestNet.waitFor(register::isFinishing);
        assertTrue(register.isFinishing());
        assertEquals("13700000007", UserHelper.getUserName());
        assertEquals("13700000007", text(home, R.id.mine_nickname_tv));
        // Back on the login screen, which closes as someone is logged in now.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(login.isFinishing());
        // The new account logs in with its password.
        UserHelper.cacheUserLoginResponse(null);
        // A fresh login with the new password proves the account was stored on the server, not
        // only cached in the app.
        assertNotNull(TestNet.login("13700000007", "pass123"));
    }

    @Test
    public void resetPasswordSendsACodeAndAcceptsOnlyThatCode() throws Exception {
        HomeActivity home = home();
        LoginActivity login = loginFromMineTab(home);
        type(login, R.id.user_name_et, "13800000002");
        // The forgot-password link carries the typed phone into the reset form.
        click(login, R.id.forget_password_tv);
        FindPasswordActivity reset = next(login, FindPasswordActivity.class);
        assertEquals(reset.getString(R.string.find_password), text(reset, R.id.title_tv));
        assertEquals("13800000002", text(reset, R.id.user_name_et));

        // The stand-in prints the code it "sends".
        PrintStream out = System.out;
        // System.out is redirected because the server prints each verification code it issues, and
        // the test reads the code from there.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes the printed line reach the buffer without an explicit flush.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            click(reset, R.id.user_nextstep1_tv);
            // The wait ends once the second step's button is enabled, that is, once the code
            // request has been answered.
            TestNet.waitFor(() -> reset.findViewById(R.id.user_nextstep2_tv).isEnabled());
        } finally {
            // Restored in finally so that later output goes to the console even if the wait fails.
            System.setOut(out);
        }
        ViewPager pager = (ViewPager) reset.findViewById(R.id.viewpager_container);
        // The pager moved from the phone page (0) to the code page (1).
        assertEquals(1, pager.getCurrentItem());
        TextView again = (TextView) reset.findViewById(R.id.user_getverifycode_tv);
        assertFalse(again.isEnabled());
        // The code button stays disabled during its countdown and shows the remaining time.
        assertTrue(again.getText().toString().endsWith("秒后重新获取"));
        // Extracts the six-digit code printed for this phone; the assertion message shows the
        // captured output if none is found.
        Matcher m = Pattern.compile("verification code for 13800000002: (\\d{6})").matcher(printed.toString("UTF-8"));
        assertTrue(printed.toString("UTF-8"), m.find());
        String code = m.group(1);

        type(reset, R.id.user_password_et, "newpw1");
        type(reset, R.id.user_confirm_password_et, "newpw1");
        click(reset, R.id.user_nextstep2_tv);
        // Passwords are set but the code is empty, so the error lands on the code field.
        assertEquals(reset.getString(R.string.verifycode_hint), error(reset, R.id.user_verifycode_et));
        // The wrong code is chosen so it can never equal the real one: "000000", or "111111" when
        // the real code is "000000".
        type(reset, R.id.user_verifycode_et, code.equals("000000") ? "111111" : "000000");
        click(reset, R.id.user_nextstep2_tv);
        TestNet.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The rejected code leaves the user logged out.
        assertNull(UserHelper.getUserLoginResponse());

        type(reset, R.id.user_verifycode_et, code);
        click(reset, R.id.user_nextstep2_tv);
        // The correct code moves the pager to page 2, the finished page.
        TestNet.waitFor(() -> pager.getCurrentItem() == 2);
        assertEquals(2, pager.getCurrentItem());
        // A successful reset also logs the user in, and the home screen shows that user's name.
        assertEquals("李四", UserHelper.getUserName());
        assertEquals("李四", text(home, R.id.mine_nickname_tv));
        click(reset, R.id.user_complete_tv);
        assertTrue(reset.isFinishing());

        // The new password works, the old one not; after 60 s a code may be asked for again.
        UserHelper.cacheUserLoginResponse(null);
        // After the reset the old password is refused and only the new one logs in.
        assertNull(TestNet.login("13800000002", "654321"));
        assertNotNull(TestNet.login("13800000002", "newpw1"));
        // Advancing the main looper's clock by 60 seconds runs the countdown to its end, which
        // re-enables the code button with its original label.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(again.isEnabled());
        assertEquals(reset.getString(R.string.verifycode_get), again.getText().toString());

        // A number without an account gets no code, and the code button is free again at once.
        FindPasswordActivity other = Robolectric.buildActivity(FindPasswordActivity.class, reset.getIntent()).setup().get();
        type(other, R.id.user_name_et, "13600000000");
        click(other, R.id.user_nextstep1_tv);
        TestNet.waitFor(() -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the code button is enabled at once, without any countdown.
        assertTrue(other.findViewById(R.id.user_getverifycode_tv).isEnabled());
    }

    private static MineMoreActivity moreFromTitleBar(HomeActivity home) {
        click(home, R.id.top_more_ll);
        return next(home, MineMoreActivity.class);
    }

    /** Clicks a row of the more menu as its adapter binds it. */
    private static View row(MineMoreActivity more, int position) {
        // The row view is produced by the adapter's getView, so the click goes to whatever
        // listener the adapter binds.
        ListView list = (ListView) more.findViewById(R.id.content_lv);
        View row = list.getAdapter().getView(position, null, list);
        row.performClick();
        ShadowLooper.idleMainLooper();
        return row;
    }

    @Test
    public void moreMenuOpensAboutAndLogsOut() throws Exception {
        HomeActivity home = home();
        // Logged out, there is nothing to log out of.
        assertFalse(moreFromTitleBar(home).findViewById(R.id.user_logout_tv).isEnabled());

        TestNet.login("13800000001", "123456");
        String token = UserHelper.getUserToken();
        // The login went through TestNet and not the UI, so the mine tab is refreshed explicitly
        // before it is used.
        home.refreshTab(3);
        MineMoreActivity more = moreFromTitleBar(home);
        assertEquals(more.getString(R.string.more), text(more, R.id.title_tv));
        // The more menu has two rows: about (0) and check for updates (1).
        assertEquals(2, ((ListView) more.findViewById(R.id.content_lv)).getAdapter().getCount());
        View about = row(more, 0);
        assertEquals(more.getString(R.string.about), ((TextView) about.findViewById(R.id.mine_more_item_tv)).getText().toString());
        Intent web = shadowOf(more).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("关于我们", web.getStringExtra("title"));
        assertEquals(NetworkConstants.WEB_SERVER_URL + "/web/aboutus", web.getStringExtra("url"));

        click(more, R.id.user_logout_tv);
        // Logging out asks for confirmation first; nothing changes until the dialog's confirm
        // button is pressed.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming opens the login screen, finishes the menu and clears the cached user;
        // afterwards the token reads as an empty string, not null.
        assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        assertTrue(more.isFinishing());
        assertNull(UserHelper.getUserLoginResponse());
        assertEquals("", UserHelper.getUserToken());
        assertEquals(home.getString(R.string.welcome_use), text(home, R.id.mine_nickname_tv));
        // The server no longer knows the token.
        String info = server.baseUrl() + "/rest/user/GetUserInfo?usertoken=" + token;
        // The logout reaches the server asynchronously, so the check is polled; a failed request
        // counts as not yet.
        TestNet.waitFor(() -> {
            try {
                return get(info).contains("\"success\":false");
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(get(info).contains("\"success\":false"));
    }

    private static void setVersionCode(int code) {
        Context c = app();
        // Changes the installed package's version as the app will read it, setting both the int
        // and the long version codes so either lookup sees the new value.
        PackageInfo info = shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName());
        info.versionCode = code;
        info.setLongVersionCode(code);
    }

    @Test
    public void checkForUpdatesOffersANewerVersionAndDownloadsItOrSaysNewest() throws Exception {
        HomeActivity home = home();
        MineMoreActivity more = moreFromTitleBar(home);
        View update = row(more, 1);
        // The row's description shows the installed version name before any check is made.
        assertEquals("当前版本 1.0", ((TextView) update.findViewById(R.id.mine_more_item_desc_tv)).getText().toString());

        // The server's version 2 is newer than the app's 1.
        TestNet.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdatesDialog);
        // The update check finishes asynchronously; the dialog appears only once the server
        // reports a newer version.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdatesDialog);
        assertEquals("发现新版本 麦田计划 1.1", ((TextView) dialog.findViewById(R.id.upgrade_title_tv)).getText().toString());
        assertEquals("版本：1.1", ((TextView) dialog.findViewById(R.id.upgrade_versionname_tv)).getText().toString());
        // The cancel button is visible, so this update can be declined.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancel).getVisibility());
        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
        String url = server.baseUrl() + "/download/bellatro-1.1.apk";
        // The download id is kept in the "Bellatro_downloadsp" preferences under "downloadid"
        // followed by the URL's hash; the request queued under that id must point at the server's
        // file.
        long id = SPDataHelper.getInstance(more, "Bellatro_downloadsp").getLong("downloadid" + url.hashCode());
        DownloadManager dm = (DownloadManager) more.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(url, shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());

        // An app already at version 2 is told it is up to date.
        setVersionCode(2);
        // The version is set back to 1 in finally, so later code sees the installed version again.
        try {
            row(more, 1);
            TestNet.waitFor(() -> more.getString(R.string.newest_version).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(more.getString(R.string.newest_version), ShadowToast.getTextOfLatestToast());
            // The latest dialog is still the earlier one, so an up-to-date app gets a toast and no
            // new dialog.
            assertTrue(dialog == ShadowDialog.getLatestDialog());
        } finally {
            setVersionCode(1);
        }
    }

    @Test
    public void webPageShowsItsTitleAndLoadsItsUrlWithTheToken() throws Exception {
        // Logging in before home is built gives the web page a token to append.
        TestNet.login("13800000001", "123456");
        HomeActivity home = home();
        MineMoreActivity more = moreFromTitleBar(home);
        row(more, 0);
        WebActivity web = next(more, WebActivity.class);
        assertEquals("关于我们", text(web, R.id.title_tv));
        AlohaWebView view = (AlohaWebView) web.findViewById(R.id.activity_web_content);
        String loaded = shadowOf(view).getLastLoadedUrl();
        // The loaded URL gets a time parameter and ends with the user's token; the time value
        // itself is not checked.
        assertTrue(loaded, loaded.startsWith(NetworkConstants.WEB_SERVER_URL + "/web/aboutus?time="));
        assertTrue(loaded, loaded.endsWith("&usertoken=" + UserHelper.getUserToken()));
    }

    @Test
    public void bridgeRunsTheNamedCommonJSObjectMethodAndCallsBackThePage() throws Exception {
        HomeActivity home = home();
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                WebActivity.buildIntent(home, "客服中心", NetworkConstants.WEB_SERVER_URL + "/web/CareCenter")).setup().get();
        AlohaWebView view = (AlohaWebView) web.findViewById(R.id.activity_web_content);

        // Calls into the bridge as a page would: the object and method names, a param object, and
        // the names of the page functions to call back on success and on failure. The key
        // "menthod" is spelled as the bridge expects it.
        view.js2java("{\"object\":\"CommonJSObject\",\"menthod\":\"go2WebActivity\","
                + "\"param\":{\"title\":\"统计报表\",\"url\":\"http://127.0.0.1/web/statistics\"},\"success\":\"onAppSuccess\",\"fail\":\"onAppFail\"}");
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(web).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("统计报表", opened.getStringExtra("title"));
        assertEquals("http://127.0.0.1/web/statistics", opened.getStringExtra("url"));
        // Success is reported by loading javascript: with the success function's name.
        assertEquals("javascript:onAppSuccess()", shadowOf(view).getLastLoadedUrl());

        view.js2java("{\"object\":\"CommonJSObject\",\"menthod\":\"setTitle\",\"param\":{\"title\":\"果园直供\"},\"success\":\"ok\",\"fail\":\"bad\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("果园直供", text(web, R.id.title_tv));

        // Logged out, the mine page asks for a login first.
        view.js2java("{\"object\":\"CommonJSObject\",\"menthod\":\"go2MyCenter\",\"param\":{},\"success\":\"ok\",\"fail\":\"bad\"}");
        ShadowLooper.idleMainLooper();
        // Without a login, go2MyCenter shows the no-login toast and opens the login screen instead
        // of the mine page.
        assertEquals(web.getString(R.string.no_login_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        // A method the object lacks, and a call without "param", fail back to the page.
        view.js2java("{\"object\":\"CommonJSObject\",\"menthod\":\"noSuchMethod\",\"param\":{},\"success\":\"ok\",\"fail\":\"bad\"}");
        ShadowLooper.idleMainLooper();
        // An unknown method calls the fail callback.
        assertEquals("javascript:bad()", shadowOf(view).getLastLoadedUrl());
        view.js2java("{\"object\":\"CommonJSObject\",\"menthod\":\"go2Goods\",\"success\":\"ok2\",\"fail\":\"bad2\"}");
        ShadowLooper.idleMainLooper();
        // A call with no "param" also ends in the fail callback.
        assertEquals("javascript:bad2()", shadowOf(view).getLastLoadedUrl());
        // Neither failing call started any activity.
        assertNull(shadowOf(web).getNextStartedActivity());
    }
}
