/*
 * Drives the home screen's message tab under Robolectric against a StubServer that
 * TestNet.server() starts before the first test of the class and that is stopped after the last.
 * Each test builds a fresh HomeActivity, clicks the message tab and lets pending work settle, then
 * finds the list adapter inside the content frame by walking the view tree. Screens opened by
 * clicks are taken from the activity shadow as Intents and built from those Intents, so the next
 * screen is checked with what the click passed. The cached login is cleared after every test;
 * preferences are seeded by the test that reads them.
 */
package org.hm.aloha.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.TestNet;
import app.bellatro.cn.android.ui.activity.ChatActivity;
import app.bellatro.cn.android.ui.activity.MessageDetailActivity;
import app.bellatro.cn.android.ui.activity.MessageSettingActivity;
import app.bellatro.cn.android.ui.adapter.DickeredListAdpter;
import app.bellatro.cn.android.ui.adapter.NoticeListAdpter;
import app.bellatro.cn.services.user.UserHelper;

import org.hm.aloha.framework.storage.sp.SPDataHelper;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The home screen's message tab: notices, the message settings of its title bar, the unread point. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {
    /**
     * Static because one server serves every test of the class.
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

    /**
     * Clears the login of one test so the next starts logged out.
     */
    @After
    public void logOut() {
        UserHelper.cacheUserLoginResponse(null);
    }

    private static HomeActivity messageTab() throws InterruptedException {
        // setup() takes the activity through creation to a resumed, visible state.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_message).performClick();
        // The tab fills its content after the click, so work is let to settle before callers look
        // at views.
        TestNet.settle();
        return home;
    }

    /** The adapter of that class of the first list under a view that has one. */
    private static <T> T listAdapter(View v, Class<T> type) {
        if (v instanceof ListView) {
            Adapter a = ((ListView) v).getAdapter();
            // A ListView with headers or footers wraps its adapter in a HeaderViewListAdapter, so
            // it is unwrapped before the type check.
            if (a instanceof HeaderViewListAdapter) {
                a = ((HeaderViewListAdapter) a).getWrappedAdapter();
            }
            // A ListView with an adapter of another type gives null, and the search goes on with
            // the next child; the search is depth first, in child order.
            return type.isInstance(a) ? type.cast(a) : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T a = listAdapter(((ViewGroup) v).getChildAt(i), type);
                if (a != null) {
                    return a;
                }
            }
        }
        // Reached for views that are neither lists nor groups, and for groups where no descendant
        // list matches.
        return null;
    }

    @Test
    public void aNoticeOpensItsDetail() throws Exception {
        TestNet.login("13800000001", "123456");
        HomeActivity home = messageTab();
        final NoticeListAdpter notices = listAdapter(home.findViewById(R.id.content_fl), NoticeListAdpter.class);
        // Notices load asynchronously; counting before any arrive would see zero.
        TestNet.waitFor(() -> notices.getCount() > 0);
        // 张三's notices: the two for everyone and his own, newest first.
        assertEquals(3, notices.getCount());
        // A throwaway ListView serves as parent so the row is built directly from the adapter.
        View row = notices.getView(0, null, new ListView(home));
        assertEquals("您的企业认证已通过", ((TextView) row.findViewById(R.id.notice_title_tv)).getText().toString());
        assertEquals("站内信", ((TextView) row.findViewById(R.id.author_tv)).getText().toString());

        row.performClick();
        // The click only records the started Intent; the shadow hands it back for checking.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, next).setup().get();
        // The detail shows its content through WebView data, and the shadow returns the last data
        // loaded, which must hold both title and body.
        String page = shadowOf((WebView) detail.findViewById(R.id.activity_web_content)).getLastLoadData().data;
        assertTrue(page.contains("您的企业认证已通过"));
        assertTrue(page.contains("您提交的企业认证资料已审核通过。"));
    }

    @Test
    public void messageSettingsAreSavedAndShownAgain() throws Exception {
        SPDataHelper sp = SPDataHelper.getInstance(RuntimeEnvironment.getApplication(), "usersp");
        // All three switches start on, so the group under switch_ll shows first.
        sp.putValue("noticeSwitchValue", 1);
        sp.putValue("voiceNoticeSwitchValue", 1);
        sp.putValue("shakeNoticeSwitch", 1);
        HomeActivity home = messageTab();
        home.findViewById(R.id.top_message_setting_iv).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageSettingActivity.class.getName(), next.getComponent().getClassName());

        MessageSettingActivity settings = Robolectric.buildActivity(MessageSettingActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.switch_ll).getVisibility());
        settings.findViewById(R.id.voice_notice_switch).performClick();
        settings.findViewById(R.id.notice_switch).performClick();
        // Turning voice off and then the main notice switch off hides the group of sub-switches.
        assertEquals(View.GONE, settings.findViewById(R.id.switch_ll).getVisibility());

        // A second screen built from the same Intent must read the stored values, which proves the
        // clicks were saved.
        MessageSettingActivity again = Robolectric.buildActivity(MessageSettingActivity.class, next).setup().get();
        assertEquals(R.drawable.set_off, shadowOf(((ImageView) again.findViewById(R.id.notice_switch)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, again.findViewById(R.id.switch_ll).getVisibility());
        again.findViewById(R.id.notice_switch).performClick();
        // Switching notices back on shows the group again, with voice still off and shake still on
        // as stored.
        assertEquals(View.VISIBLE, again.findViewById(R.id.switch_ll).getVisibility());
        assertEquals(R.drawable.set_off, shadowOf(((ImageView) again.findViewById(R.id.voice_notice_switch)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.set_on, shadowOf(((ImageView) again.findViewById(R.id.shake_notice_switch)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theRedPointShowsUnreadChatMessages() throws Exception {
        // 王五 has an unread answer from 李四 (seed).
        TestNet.login("13900000003", "abc123");
        HomeActivity home = messageTab();
        View point = home.findViewById(R.id.home_tab_newmessage_red_point);
        // The point appears only after the unread count arrives, so the check waits for it.
        TestNet.waitFor(() -> point.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, point.getVisibility());

        // Reading the chat from the bargaining list, then the tab's refresh, clears it.
        home.switchTab(HomeActivity.TAB_MESSAGE, 1);
        final DickeredListAdpter chats = listAdapter(home.findViewById(R.id.content_fl), DickeredListAdpter.class);
        TestNet.waitFor(() -> chats.getCount() > 0);
        chats.getView(0, null, new ListView(home)).performClick();
        // Building ChatActivity from the Intent the row click started opens the chat itself.
        Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        TestNet.settle();
        home.refreshTab(HomeActivity.TAB_MESSAGE);
        // The refresh runs asynchronously, so the point is awaited until hidden.
        TestNet.waitFor(() -> point.getVisibility() == View.GONE);
        assertEquals(View.GONE, point.getVisibility());
    }
}
