/*
 * Robolectric tests of the contracts screen, run against a local server that is started once for
 * the class. Each test logs in, opens the screen through ContractFlowTest's helpers, checks how
 * many rows each tab's adapter holds, and reads the labels and buttons of rows drawn by those
 * adapters. Clicks are then checked by the screen each one starts or by what the server shows
 * afterwards. The cached login is cleared after every test, so each test has to log in again.
 */
package app.bellatro.cn.android.ui.activity;

import static app.bellatro.cn.android.ui.activity.ContractFlowTest.myContracts;
import static app.bellatro.cn.android.ui.activity.ContractFlowTest.row;
import static app.bellatro.cn.android.ui.activity.ContractFlowTest.started;
import static app.bellatro.cn.android.ui.activity.ContractFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.bellatro.cn.R;
import app.bellatro.cn.TestNet;
import app.bellatro.cn.services.user.UserHelper;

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

/**
 * My contracts from the mine tab: the four tabs, the buttons of a row by state, terminating a contract
 * and viewing its order. Seed: 张三 sells 黄心土豆 (contract 4, state 2, order 1005) and 菠菜 (contract 5,
 * signed, order 1007) to 李四, and buys three signed contracts from him.
 */
@RunWith(RobolectricTestRunner.class)
public class MyContractActivityTest {
    /**
     * One server for the whole class, so both tests work against whatever state it holds.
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
        // Clearing the cached login response logs the user out, so the next test starts signed
        // out.
        UserHelper.cacheUserLoginResponse(null);
    }

    @Test
    public void sellerSeesTheTabsTerminatesAContractAndViewsItsOrder() throws Exception {
        assertNotNull(TestNet.login("13800000001", "123456"));
        // Passing false opens the selling side; the buyer test passes true.
        MyContractActivity contracts = myContracts(false);
        assertEquals(2, contracts.allAdapter.getCount());
        assertEquals(1, contracts.signAdapter.getCount());
        assertEquals(1, contracts.beingAdapter.getCount());
        // The cancelled tab is empty until the termination below; its count is checked again after
        // a refresh.
        assertEquals(0, contracts.cancelAdapter.getCount());

        View open = row(contracts.beingAdapter, "黄心土豆");
        assertEquals("李四", text(open, R.id.tv_shopTitle));
        assertEquals("协商中(待采购商确认)", text(open, R.id.tv_status));
        assertEquals("03-19", text(open, R.id.tv_time));
        assertEquals("编辑合同", text(open, R.id.bt_red));
        assertEquals("查看订单", text(open, R.id.bt_green));
        assertEquals("终止合同", text(open, R.id.bt_gray));
        // On a contract still under negotiation, the red button opens the editor with the
        // contract's id and status from the seed (4 and 2).
        open.findViewById(R.id.bt_red).performClick();
        Intent edit = started(EditContractActivity.class);
        assertEquals(4, edit.getIntExtra("agreementId", 0));
        assertEquals(2, edit.getIntExtra("agreementStatus", 0));
        open.findViewById(R.id.bt_green).performClick();
        assertEquals(1005L, started(OrderDetailsActivity.class).getLongExtra("orderId", 0));

        View signed = row(contracts.signAdapter, "菠菜");
        assertEquals("已签约", text(signed, R.id.tv_status));
        assertEquals("查看合同", text(signed, R.id.bt_red));
        assertEquals(View.GONE, signed.findViewById(R.id.bt_gray).getVisibility());
        signed.findViewById(R.id.bt_red).performClick();
        // The details screen gets the signed contract's own status, which differs from the status
        // of the row under negotiation.
        assertEquals(7, started(ContractDetailsActivity.class).getIntExtra("agreementStatus", 0));

        // Terminating: the server ends the contract and cancels its order.
        open.findViewById(R.id.bt_gray).performClick();
        // Termination asks in a dialog first; only its sure button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        // The request completes asynchronously, so the test polls for the toast before asserting
        // it.
        TestNet.waitFor(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());

        // The cancelled tab, pulled down to refresh, holds it now.
        ((ViewPager) contracts.findViewById(R.id.moretab_viewPager)).setCurrentItem(3, false);
        // Index 3 is the fourth tab, the cancelled one; onRefresh is called directly in place of a
        // pull gesture.
        contracts.onRefresh();
        TestNet.waitFor(() -> contracts.cancelAdapter.getCount() > 0);
        View cancelled = row(contracts.cancelAdapter, "黄心土豆");
        assertEquals("已终止", text(cancelled, R.id.tv_status));
        assertEquals(View.GONE, cancelled.findViewById(R.id.bt_gray).getVisibility());
        // The order is opened in a fresh details screen, so its status comes from the server
        // rather than from the contract list.
        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent().putExtra("orderId", 1005L).putExtra("isBuyer", false)).setup().get();
        TestNet.waitFor(() -> "已取消".equals(text(order, R.id.tv_status)));
        assertEquals("已取消", text(order, R.id.tv_status));
    }

    @Test
    public void buyerSeesTheSellersNames() throws Exception {
        assertNotNull(TestNet.login("13800000001", "123456"));
        MyContractActivity contracts = myContracts(true);
        // The buyer side lists the three bought contracts; the row shows the seller's name with
        // the VIP badge, and none of them is under negotiation.
        assertEquals(3, contracts.allAdapter.getCount());
        View row = row(contracts.allAdapter, "赣南脐橙");
        assertEquals("李四", text(row, R.id.tv_shopTitle));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_vip).getVisibility());
        assertEquals(0, contracts.beingAdapter.getCount());
    }
}
