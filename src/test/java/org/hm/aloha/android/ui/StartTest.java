/*
 * Robolectric tests of the app's start against a stub server shared by the whole class, checking
 * splash routing, the guide, the home tabs and login restored from a saved token. The helpers run
 * in order within a test: splashTo builds the welcome activity and returns the intent it starts,
 * home builds HomeActivity from such an intent, and drag sends a synthetic horizontal swipe. After
 * each test the cached login response is set to null, so a login made in one test does not carry
 * into the next.
 */
package org.hm.aloha.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.TestNet;
import app.bellatro.cn.android.BellatroApp;
import app.bellatro.cn.services.area.AreaHelper;
import app.bellatro.cn.services.user.UserHelper;

import org.hm.aloha.android.AlohaApplication;
import org.hm.aloha.framework.storage.sp.SPDataHelper;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import stubserver.StubServer;

/** The start: splash, guide on a first start, home with its four tabs, auto-login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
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
        UserHelper.cacheUserLoginResponse(null);
    }

    private Intent splashTo() {
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advances the main looper by 1100 ms so work the splash posted within that time runs;
        // otherwise no started intent may exist yet and the assertNotNull below fails.
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /**
     * Calls TestNet.settle after setup so the tests read views only once that call has returned.
     */
    private HomeActivity home(Intent intent) throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        TestNet.settle();
        return home;
    }

    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        for (int i = 1; i <= 5; i++) {
            // With fromX 200 and toX 100, i from 1 to 5 gives moves at 180, 160, 140, 120 and 100,
            // ten ms apart, then the up event at t + 60.
            float x = fromX + (toX - fromX) * i / 5;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 100, 0));
        // Runs what the swipe posted to the main looper before the caller reads state.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstStartGoesThroughTheGuideToHome() throws Exception {
        // A stored guideversion of -1 makes the splash start GuideActivity, as the next assertion
        // checks.
        SPDataHelper.getInstance(RuntimeEnvironment.getApplication(), "Bellatro_global").putValue("guideversion", -1);
        Intent guideIntent = splashTo();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps without animation to the last of the three pages, index 2, so the leftward drag
        // starts from the final page.
        pager.setCurrentItem(2, false);
        drag(pager, 200, 100);
        guide.findViewById(R.id.start_btn).performClick();
        Intent homeIntent = shadowOf(guide).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());

        HomeActivity home = home(homeIntent);
        assertTrue(((RadioButton) home.findViewById(R.id.home_tab_home)).isChecked());

        // The guide is seen once: the next start goes straight to home.
        assertEquals(HomeActivity.class.getName(), splashTo().getComponent().getClassName());
    }

    @Test
    public void launchWithMineTabShowsMineAndRefreshShowsTheUser() throws Exception {
        // Tab index 3 is the mine tab, as the check below shows; switchTab(2, 0) later selects the
        // message tab.
        HomeActivity.launch(RuntimeEnvironment.getApplication(), 3);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HomeActivity home = home(intent);
        assertTrue(((RadioButton) home.findViewById(R.id.home_tab_mine)).isChecked());
        TextView name = (TextView) home.findViewById(R.id.mine_nickname_tv);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(home.getString(R.string.welcome_use), name.getText().toString());

        // Until this login the nickname shows the welcome_use string; refreshTab(3) must then
        // replace it with the logged-in user's name.
        TestNet.login("13800000001", "123456");
        BellatroApp.getInstance().getHomeTabSwitcher().refreshTab(3);
        assertEquals("张三", name.getText().toString());

        // The message tab holds the notices of the logged-in user.
        home.switchTab(2, 0);
        assertTrue(((RadioButton) home.findViewById(R.id.home_tab_message)).isChecked());
    }

    @Test
    public void savedTokenLogsInAgainThroughGetUserInfo() throws Exception {
        // Starting the app requests the provinces, and waitFor holds the test until that response
        // is non-null; if it never arrives, the assertion fails with its message.
        TestNet.waitFor(() -> AreaHelper.getProvincesResponse() != null);
        assertNotNull("the start fetches the provinces", AreaHelper.getProvincesResponse());

        TestNet.login("13800000001", "123456");
        String token = UserHelper.getUserToken();
        // Saved info goes stale; the process ends and starts again.
        UserHelper.getUserLoginResponse().data.userName = "old";
        UserHelper.cacheUserLoginResponse(UserHelper.getUserLoginResponse());
        AlohaApplication.getInstance().putData(UserHelper.STR_SP_NAME, null);

        // Running onCreate again acts as a new process start: the cached name "old" shows at once,
        // then getting the user info replaces it with "张三" and keeps the same token.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("old", UserHelper.getUserName());
        TestNet.waitFor(() -> "张三".equals(UserHelper.getUserName()));
        assertEquals("张三", UserHelper.getUserName());
        assertEquals(token, UserHelper.getUserToken());
    }
}
