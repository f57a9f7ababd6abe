/*
 * Drives the chat screen under Robolectric against a stub server started once for the class. Each
 * test logs a user in through TestNet, builds ChatActivity from an intent made by
 * ChatActivity.buildIntent, types and sends through the input field, and waits with TestNet.settle
 * for the answers before reading the list adapter. The helpers rows and messages flatten the
 * ChatAdapter into beans and "content/viewType" strings, so an assertion can compare a whole
 * conversation at once. The logged-in user is static state in UserHelper, so every change of
 * speaker is a new login and the @After hook clears it.
 */
package app.bellatro.cn.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.TestNet;
import app.bellatro.cn.android.ui.adapter.ChatAdapter;
import app.bellatro.cn.android.ui.adapter.DickeredListAdpter;
import app.bellatro.cn.services.model.entity.InquiryHistoryBean;
import app.bellatro.cn.services.model.entity.InquiryMessageEntity;
import app.bellatro.cn.services.model.entity.PurchaseEntity;
import app.bellatro.cn.services.user.UserHelper;

import org.hm.aloha.android.ui.HomeActivity;
import org.hm.aloha.framework.util.TimeUtil;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

/** The quote and inquiry chat: two users talking, cards, the refused empty message, the time rows. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Started in startServer and stopped in stopServer, so every test in the class talks to this
     * one server instance.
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
        // Clears the cached login so the next test does not start as whichever user the previous
        // test ended with.
        UserHelper.cacheUserLoginResponse(null);
    }

    /** The chat's rows as the adapter holds them. */
    private static List<InquiryHistoryBean> rows(Activity chat) {
        // The cast assumes the chat list's adapter is the ChatAdapter itself, with no header
        // wrapper, unlike the lists searched by dickerList.
        ChatAdapter adapter = (ChatAdapter) ((ListView) chat.findViewById(R.id.chat_lv)).getAdapter();
        List<InquiryHistoryBean> rows = new ArrayList<InquiryHistoryBean>();
        // Reads through getCount and getItem, so the time rows the adapter holds are included in
        // their order; messages filters them out afterwards.
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i));
        }
        return rows;
    }

    /** The messages (no time rows) of the chat: "content/viewType". */
    private static List<String> messages(Activity chat) {
        List<String> out = new ArrayList<String>();
        for (InquiryHistoryBean b : rows(chat)) {
            if (!b.isTime()) {
                // View type is 1 for a message of the logged-in user and 0 for the counterpart's
                // (see ownMessagesAreTheLoggedInUsers), so "白菜什么价？/1" means the viewer sent it.
                out.add(b.getContent() + "/" + b.getViewType());
            }
        }
        return out;
    }

    private static ChatActivity open(Intent intent) throws InterruptedException {
        // setup runs create, start and resume, which fires the history request; settle then lets
        // that answer arrive before the caller reads the list.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        TestNet.settle();
        return chat;
    }

    private static void send(Activity chat, String text) throws InterruptedException {
        ((EditText) chat.findViewById(R.id.input_context)).setText(text);
        // The click posts the text and settle waits for the server's answer; in
        // twoUsersTalkAboutGoods the second send relies on the first answer having arrived.
        chat.findViewById(R.id.input_button).performClick();
        TestNet.settle();
    }

    /** The bargaining list's adapter under a view (the list of the message tab or of DickeredListActivity). */
    private static DickeredListAdpter dickerList(View v) {
        // A ListView with headers wraps its adapter in a HeaderViewListAdapter, so it is unwrapped
        // before the type check; a list holding any other adapter yields null and the parent goes
        // on with its other children.
        if (v instanceof ListView) {
            Adapter a = ((ListView) v).getAdapter();
            if (a instanceof HeaderViewListAdapter) {
                a = ((HeaderViewListAdapter) a).getWrappedAdapter();
            }
            return a instanceof DickeredListAdpter ? (DickeredListAdpter) a : null;
        }
        // Depth-first over the children, so when several bargaining lists exist the first one in
        // layout order is returned.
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

    private static int rowOf(DickeredListAdpter list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(list.getItem(i).title)) {
                return i;
            }
        }
        // -1 for a missing title lets waitFor poll until the list has loaded that row.
        return -1;
    }

    @Test
    public void twoUsersTalkAboutGoods() throws Exception {
        // 李四 asks about 张三's goods 1 from its detail page: a new chat (id 0), type 2.
        TestNet.login("13800000002", "654321");
        // The arguments follow buildIntent's positional order; the leading 0 is the id of a chat
        // that does not exist yet.
        Intent fromGoods = ChatActivity.buildIntent(RuntimeEnvironment.getApplication(), 0, "", 2, "岳麓山新鲜大白菜",
                1L, 0L, UserHelper.getUserid(), 1, 0);
        ChatActivity asker = open(fromGoods);
        send(asker, "白菜什么价？");
        // The second message only arrives if the first answer gave the chat its id.
        send(asker, "要 2000 斤");
        assertEquals(Arrays.asList("白菜什么价？/1", "要 2000 斤/1"), messages(asker));
        // A null latest toast means neither send produced a refusal or error message.
        assertNull(ShadowToast.getTextOfLatestToast());

        // 张三 finds it in the message tab's bargaining list, with two unread messages, and opens it.
        TestNet.login("13800000001", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_message).performClick();
        // The bargaining page, as the mine tab's bargaining cell opens it.
        home.switchTab(HomeActivity.TAB_MESSAGE, 1);
        // content_fl holds the tab's views, so the adapter is found by walking the hierarchy
        // rather than by an id.
        final DickeredListAdpter list = dickerList(home.findViewById(R.id.content_fl));
        // The list loads asynchronously; polling until the title appears keeps the test from
        // reading an empty adapter.
        TestNet.waitFor(() -> rowOf(list, "岳麓山新鲜大白菜") >= 0);
        int row = rowOf(list, "岳麓山新鲜大白菜");
        InquiryMessageEntity e = list.getItem(row);
        assertEquals("湘潭果品合作社", e.sideName);
        // Both of the asker's messages count as unread because the owner has not opened the chat
        // yet.
        assertEquals(2, e.unReadNum);
        // getView with a throwaway ListView parent inflates the row as the list would, so its
        // label and click listener can be checked without a layout pass.
        View rowView = list.getView(row, null, new ListView(home));
        assertEquals("询价", ((TextView) rowView.findViewById(R.id.xj_tv)).getText().toString());
        rowView.performClick();
        // The row's click only records a start of ChatActivity; the recorded intent is turned into
        // a live activity by open.
        Intent toChat = shadowOf(home).getNextStartedActivity();
        assertEquals(2, toChat.getIntExtra("type", 0));
        ChatActivity owner = open(toChat);
        // The same texts the asker sees, but with view type 0, because for this viewer they are
        // the counterpart's.
        assertEquals(Arrays.asList("白菜什么价？/0", "要 2000 斤/0"), messages(owner));
        send(owner, "1.2 元一斤");
        // The counterpart's profile: the asker, a purchaser.
        owner.findViewById(R.id.top_customers).performClick();
        Intent profile = shadowOf(owner).getNextStartedActivity();
        assertEquals(PurchaserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The purchaser id travels as a string; 2 is the asker's user id, the same id
        // ownMessagesAreTheLoggedInUsers treats as the logged-in user after this login.
        assertEquals(String.valueOf(2), profile.getStringExtra("purch_id"));

        // 李四 sees the answer in the same chat.
        TestNet.login("13800000002", "654321");
        // Reopens by the entity's chat id and sponsor, as a list row would, so the history is
        // fetched again from the server.
        ChatActivity again = open(ChatActivity.buildIntent(RuntimeEnvironment.getApplication(), e.id, "", 2, e.title,
                0L, 0L, e.sponsorId, 0, 0));
        // The owner's reply arrives with view type 0 while the asker's own two stay 1.
        assertEquals(Arrays.asList("白菜什么价？/1", "要 2000 斤/1", "1.2 元一斤/0"), messages(again));
    }

    @Test
    public void emptyTextIsRefusedAndACardIsSent() throws Exception {
        // 王五's seeded chat with 李四 about goods 3, opened as a bargaining-list row opens it.
        TestNet.login("13900000003", "abc123");
        Intent intent = ChatActivity.buildIntent(RuntimeEnvironment.getApplication(), 1, "", 2, "湘潭红颜草莓", 0L, 0L, 3, 0, 0);
        ChatActivity chat = open(intent);
        // Two seeded messages exist before anything is sent.
        assertEquals(2, messages(chat).size());

        send(chat, "");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // Reopening the same chat shows that nothing reached the server: the count stays at the
        // seeded two.
        assertEquals(2, messages(open(intent)).size());

        // The sponsor of a goods inquiry pushes one of his purchases: the picker's result sends the card.
        chat.findViewById(R.id.top_push).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivity();
        assertEquals(MyPurchaseList4SendMessageActivity.class.getName(), picker.getComponent().getClassName());
        PurchaseEntity purchase = new PurchaseEntity();
        purchase.id = 2;
        purchase.title = "长期收购白菜、土豆";
        // Delivers the picker's result under request code 101 as if this purchase had been chosen;
        // only the id and the title are set on the entity.
        shadowOf(chat).receiveResult(picker, 101, new Intent().putExtra("purchaseEntity", purchase));
        TestNet.settle();

        // 李四 gets it as a purchase card that opens the purchase.
        TestNet.login("13800000002", "654321");
        ChatActivity other = open(ChatActivity.buildIntent(RuntimeEnvironment.getApplication(), 1, "", 2, "湘潭红颜草莓", 0L, 0L, 3, 0, 0));
        List<InquiryHistoryBean> rows = rows(other);
        int card = -1;
        // Keeps the last row that has an expand bean, so with several cards the newest in adapter
        // order is the one checked.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getInquiryHistoryExpandBean() != null) {
                card = i;
            }
        }
        assertTrue(card >= 0);
        // View type 0: for the receiver the card came from the other user.
        assertEquals(0, rows.get(card).getViewType());
        View cardRow = ((ListView) other.findViewById(R.id.chat_lv)).getAdapter().getView(card, null, new ListView(other));
        assertEquals("长期收购白菜、土豆", ((TextView) cardRow.findViewById(R.id.chat_push_title_tv)).getText().toString());
        // Only the card area chat_push_rl is clicked here, and that click starts the purchase
        // detail.
        cardRow.findViewById(R.id.chat_push_rl).performClick();
        Intent detail = shadowOf(other).getNextStartedActivity();
        assertEquals(PurchaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The purchase id reaches the detail screen as the string "2", not as a number.
        assertEquals("2", detail.getStringExtra("purchase_id"));
    }

    @Test
    public void quotesOnOnePurchaseAreListedForItsPurchaser() throws Exception {
        // 张三 quotes on 李四's purchase 1 as its detail page opens the chat: type 1, new chat.
        TestNet.login("13800000001", "123456");
        // Type 1 here where the goods inquiries use type 2; chat id 0 again means a new chat.
        ChatActivity quote = open(ChatActivity.buildIntent(RuntimeEnvironment.getApplication(), 0, "", 1, "采购优质脐橙 20 吨",
                0L, 1L, UserHelper.getUserid(), 0, 2));
        send(quote, "脐橙现货 30 吨");
        // The quoting supplier pushes goods cards.
        quote.findViewById(R.id.top_push).performClick();
        // For the quoting supplier the push button opens the goods picker, where the goods
        // inquiry's sponsor got the purchase picker.
        assertEquals(MyGoodsList4SendMessageActivity.class.getName(),
                shadowOf(quote).getNextStartedActivity().getComponent().getClassName());

        // 李四 opens the quotes of that purchase (MyPurchaseListActivity's 询报价 entry) and the chat.
        TestNet.login("13800000002", "654321");
        DickeredListActivity quotes = Robolectric.buildActivity(DickeredListActivity.class,
                DickeredListActivity.buildIntent(RuntimeEnvironment.getApplication(), 1, 1)).setup().get();
        // android.R.id.content is the activity's root, so dickerList searches the whole layout.
        final DickeredListAdpter list = dickerList(quotes.findViewById(android.R.id.content));
        TestNet.waitFor(() -> list.getCount() > 0);
        // Exactly one quote: the one the supplier sent above.
        assertEquals(1, list.getCount());
        View row = list.getView(0, null, new ListView(quotes));
        assertEquals("长沙绿源农产品有限公司", ((TextView) row.findViewById(R.id.context_tv)).getText().toString());
        assertEquals("报价", ((TextView) row.findViewById(R.id.xj_tv)).getText().toString());
        row.performClick();
        Intent toChat = shadowOf(quotes).getNextStartedActivity();
        assertEquals(1, toChat.getIntExtra("type", 0));
        ChatActivity chat = open(toChat);
        // The supplier's message shows with view type 0 for the purchaser.
        assertEquals(Arrays.asList("脐橙现货 30 吨/0"), messages(chat));
        chat.findViewById(R.id.top_customers).performClick();
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(SupplierDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1", profile.getStringExtra("supplier_id"));
        // supplier_id carries the quoting user's id, with isUserId set alongside it.
        assertTrue(profile.getBooleanExtra("isUserId", false));

        // A product nobody asked about.
        DickeredListActivity none = Robolectric.buildActivity(DickeredListActivity.class,
                DickeredListActivity.buildIntent(RuntimeEnvironment.getApplication(), 4, 2)).setup().get();
        final TextView empty = (TextView) none.findViewById(R.id.no_message);
        // The empty view becomes visible only after the request has returned no rows, hence the
        // wait before reading its text.
        TestNet.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("没有该产品的询报价信息", empty.getText().toString());
    }

    private static String at(Calendar c) {
        // Every readable replay time in the test is written in this yyyy-MM-dd HH:mm:ss form.
        return TimeUtil.format(c.getTime(), "yyyy-MM-dd HH:mm:ss");
    }

    private static InquiryHistoryBean message(String content, String time) {
        InquiryHistoryBean b = new InquiryHistoryBean();
        b.setContent(content);
        b.setReplayTime(time);
        return b;
    }

    @Test
    public void timeRowsGoBetweenTheMessagesOldestFirst() throws Exception {
        // Chat id 0 and user 0: the activity is only needed to call addInterval, not for any
        // history.
        ChatActivity chat = open(ChatActivity.buildIntent(RuntimeEnvironment.getApplication(), 0, "", 2, "t", 0L, 0L, 0, 0, 0));
        Calendar today = Calendar.getInstance();
        // Pinning 10:00:00 keeps all of today's messages in the morning and within the same hour.
        today.set(Calendar.HOUR_OF_DAY, 10);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        // Earlier this year: 1 January, or on 1 January itself the day before, which is last year.
        boolean newYear = today.get(Calendar.DAY_OF_YEAR) == 1;
        Calendar earlier = (Calendar) today.clone();
        // On day 200 this adds -199 days and lands on 1 January of the same year; on day 1 it adds
        // -1 and lands on 31 December of last year, which is why the expected shape has two
        // variants.
        earlier.add(Calendar.DAY_OF_YEAR, newYear ? -1 : 1 - today.get(Calendar.DAY_OF_YEAR));
        Calendar lastYear = (Calendar) today.clone();
        lastYear.add(Calendar.YEAR, -1);
        // Built newest first, the order addInterval takes; its result is oldest first with the
        // time rows between.
        List<InquiryHistoryBean> newestFirst = new ArrayList<InquiryHistoryBean>();
        Calendar t = (Calendar) today.clone();
        t.add(Calendar.MINUTE, 6);
        newestFirst.add(message("10:06", at(t)));
        t.add(Calendar.MINUTE, -3);
        newestFirst.add(message("10:03", at(t)));
        newestFirst.add(message("10:00", at(today)));
        Calendar e2 = (Calendar) earlier.clone();
        e2.add(Calendar.MINUTE, 1);
        newestFirst.add(message("earlier+1", at(e2)));
        newestFirst.add(message("earlier", at(earlier)));
        newestFirst.add(message("last year", at(lastYear)));
        // A time that cannot be parsed; the expected shapes have no "bad time" entry.
        newestFirst.add(message("bad time", "yesterday"));

        List<InquiryHistoryBean> out = chat.addInterval(newestFirst);
        List<String> shape = new ArrayList<String>();
        for (InquiryHistoryBean b : out) {
            shape.add(b.isTime() ? "T" : b.getContent());
        }
        // Today and other years: a time row only after more than 5 minutes since the last one;
        // earlier this year: one before every message; a message whose time can't be read is left out.
        assertEquals(newYear
                ? Arrays.asList("T", "last year", "T", "earlier", "earlier+1", "T", "10:00", "10:03", "T", "10:06", "T")
                : Arrays.asList("T", "last year", "T", "earlier", "T", "earlier+1", "T", "10:00", "10:03", "T", "10:06", "T"),
                shape);
        // The first time row belongs to another year, so its label begins with that year's number
        // followed by 年.
        assertTrue(out.get(0).getContent().startsWith(lastYear.get(Calendar.YEAR) + "年"));
        // 10 o'clock is in the morning.
        assertTrue(out.get(0).getContent().endsWith("日上午10:0"));
        // A time row for today drops the date and shows only the morning marker and 10:0, with the
        // minutes unpadded.
        assertEquals("上午10:0", out.get(shape.indexOf("10:00") - 1).getContent());
        // In the usual case the earlier messages fall on 1 January of this year and are labelled
        // by month and day only.
        assertTrue(out.get(2).getContent().startsWith(newYear ? earlier.get(Calendar.YEAR) + "年" : "1月1日"));
        // The list ends with a time row whose content is null.
        assertNull(out.get(out.size() - 1).getContent());
    }

    @Test
    public void ownMessagesAreTheLoggedInUsers() throws Exception {
        TestNet.login("13800000002", "654321");
        InquiryHistoryBean mine = new InquiryHistoryBean();
        // User id 2 is the id of the account logged in above, so view type follows whether a
        // bean's user id matches the login, and a time bean is 2 even when the ids match.
        mine.setUserId(2);
        InquiryHistoryBean theirs = new InquiryHistoryBean();
        theirs.setUserId(3);
        InquiryHistoryBean time = new InquiryHistoryBean();
        time.setUserId(2);
        time.setTime(true);
        assertEquals(1, mine.getViewType());
        assertEquals(0, theirs.getViewType());
        assertEquals(2, time.getViewType());
    }
}
