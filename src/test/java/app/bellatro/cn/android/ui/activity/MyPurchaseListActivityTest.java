/*
 * Robolectric tests of the user's own purchase list and the dialog of operations on each purchase,
 * with a check of what the server keeps after those operations. The first test reaches the list
 * from the buyer page of the mine tab. It reads each row as "title:status", drives the operations
 * dialog, and reopens the list to see the server's state. A table-driven test feeds single
 * purchases to the adapter and the dialog with no server, checking the label and the allowed
 * operation codes for each audit and purchase status pair. The last test picks a purchase for a
 * chat and checks the result handed back. Every list opened through open() is tracked in a static
 * list and destroyed after its test.
 */
package app.bellatro.cn.android.ui.activity;

import static app.bellatro.cn.android.ui.activity.PurchaseListActivityTest.row;
import static app.bellatro.cn.android.ui.activity.PurchaseListActivityTest.rows;
import static app.bellatro.cn.android.ui.activity.PurchaseListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import app.bellatro.cn.R;
import app.bellatro.cn.TestNet;
import app.bellatro.cn.android.ui.adapter.MineAdapter;
import app.bellatro.cn.android.ui.adapter.MyPurchaseListAdapter;
import app.bellatro.cn.android.ui.widget.MyPurchaseOpertionDialog;
import app.bellatro.cn.services.model.entity.PurchaseEntity;
import app.bellatro.cn.services.model.entity.BaseListData;
import app.bellatro.cn.services.model.response.PurchaseListResponse;
import app.bellatro.cn.services.user.UserHelper;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.HomeActivity;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** My purchases and their operations; picking one of them for a chat. */
@RunWith(RobolectricTestRunner.class)
public class MyPurchaseListActivityTest {
    /**
     * One server for the whole class; changes made by a test stay on it for the rest of that test.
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

    /** The lists a test opened. Each reloads on any response posted on the bus (a later log-in or -out too): destroyed after the test. */
    private static final List<ActivityController<MyPurchaseListActivity>> opened = new ArrayList<ActivityController<MyPurchaseListActivity>>();

    @After
    public void logOut() {
        // The lists are destroyed before the login is cleared, so none is still alive to react to
        // the log-out response.
        for (ActivityController<MyPurchaseListActivity> c : opened) {
            c.pause().stop().destroy();
        }
        opened.clear();
        UserHelper.cacheUserLoginResponse(null);
    }

    /** 我的采购 on the buyer page of the mine tab: what it starts. */
    private static Intent myPurchasesFromTheMineTab() throws InterruptedException {
        // In Robolectric, launch only records the start request; the test takes that intent and
        // builds the home screen from it.
        HomeActivity.launch(RuntimeEnvironment.getApplication(), HomeActivity.TAB_MINE);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Lets pending requests and posted work finish before the mine fragment's views are read.
        TestNet.settle();
        Fragment mine = home.getSupportFragmentManager().findFragmentByTag("home_tab_3");
        ViewPager pager = (ViewPager) mine.getView().findViewById(R.id.moretab_viewPager);
        // Walks every grid page of the mine tab and draws each cell through its adapter, looking
        // for the cell whose item id is the purchases entry; clicking it starts the list, and that
        // start is returned. If no page holds the cell, the test fails with the error below.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            for (int j = 0; j < grid.getAdapter().getCount(); j++) {
                if (((MineAdapter) grid.getAdapter()).getItem(j).id == R.id.mine_my_purchases) {
                    grid.getAdapter().getView(j, null, grid).performClick();
                    return shadowOf(home).getNextStartedActivity();
                }
            }
        }
        throw new AssertionError("no 我的采购 cell");
    }

    private static MyPurchaseListActivity open(Intent intent) throws InterruptedException {
        // setup runs the activity through create, start and resume. The controller is recorded
        // right away, so it is destroyed after the test even when the wait below fails.
        ActivityController<MyPurchaseListActivity> c = Robolectric.buildActivity(MyPurchaseListActivity.class, intent).setup();
        opened.add(c);
        MyPurchaseListActivity a = c.get();
        ListView lv = (ListView) a.findViewById(R.id.content_lv);
        // The adapter is set only after the first response arrives, so the wait checks for an
        // adapter and for at least one row.
        TestNet.waitFor(() -> lv.getAdapter() != null && rows(lv).getCount() > 0);
        return a;
    }

    /**
     * Joins "title:status" for every row with single spaces; rows A under review and B open give
     * "A:审核中 B:采购中".
     */
    private static String statuses(MyPurchaseListActivity a) {
        ListView lv = (ListView) a.findViewById(R.id.content_lv);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rows(lv).getCount(); i++) {
            View r = row(lv, i);
            b.append(text(r, R.id.purchase_title_tv)).append(':').append(text(r, R.id.purchase_status_tv)).append(' ');
        }
        return b.toString().trim();
    }

    /** Opens the operations dialog of row i by its manage button. */
    private static Dialog operations(MyPurchaseListActivity a, int i) {
        // The row's manage button and the dialog's edit entry share the id edit_tv; here it is the
        // row's button, which opens the dialog.
        ListView lv = (ListView) a.findViewById(R.id.content_lv);
        row(lv, i).findViewById(R.id.edit_tv).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void myPurchasesFromTheMineTabAndTheirOperations() throws Exception {
        TestNet.login("13800000002", "654321");
        Intent intent = myPurchasesFromTheMineTab();
        assertEquals(MyPurchaseListActivity.class.getName(), intent.getComponent().getClassName());
        MyPurchaseListActivity a = open(intent);
        // The three seeded purchases of this account, in the order the server lists them.
        assertEquals("求购有机大米:审核中 采购优质脐橙 20 吨:采购中 收购菜籽油:停止采购", statuses(a));

        // Row 1 is the open purchase. Review passes its id as the string "1", while edit passes it
        // as the int extra purchaseId.
        operations(a, 1).findViewById(R.id.review_tv).performClick();
        assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("purchase_id"));
        operations(a, 1).findViewById(R.id.edit_tv).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(PurchasePublishActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("purchaseId", 0));
        assertTrue(edit.getBooleanExtra("isFromMyGoodList", false));
        operations(a, 1).findViewById(R.id.purchaseinfo_tv).performClick();
        Intent inquiries = shadowOf(a).getNextStartedActivity();
        assertEquals(DickeredListActivity.class.getName(), inquiries.getComponent().getClassName());
        assertEquals(1, inquiries.getIntExtra("id", 0));
        // The inquiry list gets both the purchase id and type 1.
        assertEquals(1, inquiries.getIntExtra("type", 0));

        // Stop the open one, restart the stopped one.
        operations(a, 1).findViewById(R.id.down_or_up_tv).performClick();
        // The toggle on the open row stops it; the server's success shows as a toast.
        TestNet.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Resetting the toast keeps the next wait from passing on the toast left by the first
        // toggle.
        ShadowToast.reset();
        operations(a, 2).findViewById(R.id.down_or_up_tv).performClick();
        TestNet.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // The list shows both new states in place, without being reopened.
        assertEquals("求购有机大米:审核中 采购优质脐橙 20 吨:停止采购 收购菜籽油:采购中", statuses(a));

        // Delete asks first.
        operations(a, 2).findViewById(R.id.delete_tv).performClick();
        // Delete opens a confirmation dialog first; only its confirm button sends the request.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除该采购吗？", ((android.widget.TextView) confirm.findViewById(R.id.upgrade_desc_tv)).getText().toString());
        confirm.findViewById(R.id.confirm).performClick();
        TestNet.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // The server kept all three changes (a change also makes the purchase the newest).
        MyPurchaseListActivity again = open(intent);
        // On reopening, the deleted purchase is gone and the changed 脐橙 purchase now sorts before
        // the unchanged rice one.
        assertEquals("采购优质脐橙 20 吨:停止采购 求购有机大米:审核中", statuses(again));
    }

    /**
     * Builds a bare purchase with a fixed id and title; only the two status fields vary between
     * cases.
     */
    private static PurchaseEntity purchase(int auditStatus, int purchaseStatus) {
        PurchaseEntity e = new PurchaseEntity();
        e.id = 7;
        e.title = "t";
        e.auditStatus = auditStatus;
        e.purchaseStatus = purchaseStatus;
        return e;
    }

    /** The label of each audit/status pair, and what the operations dialog allows for it. */
    @Test
    public void statusLabelsAndTheOperationsEachStateAllows() throws Exception {
        // A plain activity serves as the context; this test makes no network calls.
        android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Collects the operation codes that the adapter and the dialog pass to their listeners.
        final List<Integer> ops = new ArrayList<Integer>();
        // {auditStatus, purchaseStatus, label, toggle text or null when hidden, toggle's operation}
        Object[][] cases = {
                {0, 1, "审核中", null, 0},
                {1, 1, "采购中", "停止采购", 2},
                {1, 2, "停止采购", "开始采购", 1},
                {1, 3, "已过期", null, 0},
                {2, 1, "驳回", null, 0},
                {3, 1, "强制下架", null, 0},
        };
        // Each case builds a one-row response for a new adapter and checks the row's label, then
        // opens the dialog on the same purchase. For {1, 2} the label reads 停止采购, the toggle reads
        // 开始采购, and clicking it reports operation 1.
        for (Object[] c : cases) {
            PurchaseEntity e = purchase((Integer) c[0], (Integer) c[1]);
            PurchaseListResponse res = new PurchaseListResponse();
            res.data = new BaseListData<PurchaseEntity>();
            res.data.models = new ArrayList<PurchaseEntity>();
            res.data.models.add(e);
            MyPurchaseListAdapter adapter = new MyPurchaseListAdapter(a, (p, op) -> ops.add(op));
            adapter.setData(res);
            assertEquals(c[2], text(adapter.getView(0, null, null), R.id.purchase_status_tv));

            MyPurchaseOpertionDialog dialog = new MyPurchaseOpertionDialog(a, e, (p, op) -> ops.add(op));
            View toggle = dialog.findViewById(R.id.down_or_up_tv);
            // Cleared after the dialog is built, so nothing the adapter or an earlier case
            // reported is counted.
            ops.clear();
            if (c[3] == null) {
                assertEquals(View.GONE, toggle.getVisibility());
            } else {
                assertEquals(c[3], ((android.widget.TextView) toggle).getText().toString());
                toggle.performClick();
                assertEquals(c[4], ops.get(0));
                ops.clear();
            }
            dialog.findViewById(R.id.edit_tv).performClick();
            // While a purchase is under review (audit 0), edit only shows a toast and reports
            // nothing; in every other state it reports operation 4.
            if ((Integer) c[0] == 0) {
                assertEquals("审核中不能修改", ShadowToast.getTextOfLatestToast());
                assertTrue(ops.isEmpty());
            } else {
                assertEquals(4, (int) ops.get(0));
            }
        }
    }

    @Test
    public void pickOneOfMyOpenPurchasesForAChat() throws Exception {
        // This account has a single open purchase, the only one this picker lists.
        TestNet.login("13800000001", "123456");
        MyPurchaseList4SendMessageActivity a = Robolectric.buildActivity(MyPurchaseList4SendMessageActivity.class,
                MyPurchaseList4SendMessageActivity.buildIntent(RuntimeEnvironment.getApplication())).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.content_lv);
        TestNet.waitFor(() -> lv.getAdapter() != null && rows(lv).getCount() > 0);
        assertEquals(1, rows(lv).getCount());
        View r = row(lv, 0);
        assertEquals("长期收购白菜、土豆", text(r, R.id.purchase_title_tv));
        // Clicking a row asks in a dialog that shows the purchase's title before sending it.
        r.performClick();
        Dialog push = ShadowDialog.getLatestDialog();
        assertEquals("长期收购白菜、土豆", text(push.getWindow().getDecorView(), R.id.upgrade_desc_tv));
        push.findViewById(R.id.confirm).performClick();
        assertTrue(a.isFinishing());
        // Confirming finishes the picker with the class's result code and the chosen purchase as a
        // serializable extra; the dialog is dismissed.
        assertEquals(MyPurchaseList4SendMessageActivity.PurchaseList4SendMessage, shadowOf(a).getResultCode());
        PurchaseEntity picked = (PurchaseEntity) shadowOf(a).getResultIntent().getSerializableExtra("purchaseEntity");
        assertEquals(2, picked.id);
        assertFalse(push.isShowing());
    }
}
