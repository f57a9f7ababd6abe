/*
 * Robolectric tests of orders run against a local server seeded with orders 1001 to 1009. They
 * cover placing a small order through to payment, confirming with another address, shipping and
 * confirming receipt, cancelling, the buttons each status and role shows, the checks the server
 * makes itself, and the invoice screen. Screens are built from the intents the app starts:
 * started() drains Robolectric's queue of started activities until the wanted screen appears, and
 * results are passed back with receiveResult. The list helpers walk the window for XListView
 * instances and draw rows through their adapters, skipping items with a negative view type. Other
 * tests reuse the static helpers. Switching accounts within a test means clearing the cached login
 * and then logging in again.
 */
package app.bellatro.cn.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.TestNet;
import app.bellatro.cn.services.user.UserHelper;

import org.hm.aloha.android.ui.HomeActivity;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.OrderApi;
import stubserver.StubServer;
import view.XListView;

/**
 * My orders from the mine tab, order details, cancel, ship and confirm receipt, against stubs/server
 * (seed orders 1001..1009: 张三 buys from 李四's shop, except 1004, 1005, 1007 where 李四 buys from 张三).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {
    /**
     * One server for the whole class; orders changed by a test keep their new state for the rest
     * of that test.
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
        // Clears the cached login so the next test starts logged out.
        UserHelper.cacheUserLoginResponse(null);
    }

    @Test
    public void smallOrderFromGoodsDetailGoesToPaymentAndStaysUnpaid() throws Exception {
        TestNet.login("13800000002", "654321");
        // A default address is saved first so the confirm screen has one to pick.
        saveAddress("李四", "13800000002", 430302, "雨湖路 6 号", true);

        // 张三's 湖南冰糖橙 (goods 2) is a small-trade product: 12 at the 10+ tier price of 42.
        GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class,
                GoodsDetailActivity.buildIntent(RuntimeEnvironment.getApplication(), "2")).setup().get();
        // The buy button gets its text only once the goods have loaded from the server.
        TestNet.waitFor(() -> "立即下单".equals(text(goods, R.id.buy_tv)));
        goods.findViewById(R.id.buy_tv).performClick();
        android.app.Dialog buy = ShadowDialog.getLatestDialog();
        ((EditText) buy.findViewById(R.id.et_quantity)).setText("12");
        // The quantity is typed into the buy dialog; sure creates the order, and the confirm
        // screen is started with the new order's id.
        buy.findViewById(R.id.bt_sure).performClick();
        Intent confirmIntent = started(SmallOrderMakeSureActivity.class);
        long orderId = confirmIntent.getLongExtra("orderId", 0);

        SmallOrderMakeSureActivity confirm = Robolectric.buildActivity(SmallOrderMakeSureActivity.class,
                confirmIntent).setup().get();
        TestNet.waitFor(() -> "李四".equals(text(confirm, R.id.tv_receiptName)));
        assertEquals("订单编号:" + orderId, text(confirm, R.id.tv_orderId));
        // 12 items at the tier price of 42 give 12 × 42 = 504, shown as "￥504.0".
        assertEquals("￥504.0", text(confirm, R.id.tv_totalPrice));
        assertEquals("湖南省 湘潭市 雨湖区雨湖路 6 号", text(confirm, R.id.tv_receiptAddress));

        // A company invoice, chosen on the invoice screen and returned with 1003.
        confirm.findViewById(R.id.rl_chooseInvoice).performClick();
        // The invoice screen is started for a result. The test builds it from that intent and
        // hands its result code and intent back to the confirm screen.
        Intent invoiceIntent = shadowOf(confirm).getNextStartedActivityForResult().intent;
        InvoiceChooseActivity invoice = Robolectric.buildActivity(InvoiceChooseActivity.class, invoiceIntent).setup().get();
        // tv_details shows the invoice details, and tv_company selects a company title, which
        // needs the name typed next.
        invoice.findViewById(R.id.tv_details).performClick();
        invoice.findViewById(R.id.tv_company).performClick();
        ((EditText) invoice.findViewById(R.id.et_company)).setText("湘潭果品合作社");
        invoice.findViewById(R.id.bt_sure).performClick();
        shadowOf(confirm).receiveResult(invoiceIntent, shadowOf(invoice).getResultCode(), shadowOf(invoice).getResultIntent());
        assertEquals("湘潭果品合作社", text(confirm, R.id.tv_invoiceInfo));
        ((EditText) confirm.findViewById(R.id.et_leaveWords)).setText("请周末送货");
        // Sure on the confirm screen saves the address, invoice and remark, then starts payment.
        confirm.findViewById(R.id.bt_sure).performClick();
        Intent payIntent = started(OrderPayActivity.class);

        // WeChat's stand-in answers "failed" through WXPayEntryActivity; the screen says so and stays.
        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, payIntent).setup().get();
        assertEquals("504.0", text(pay, R.id.tv_totalPrice));
        // The WeChat button starts WXPayEntryActivity. Building that activity delivers the payment
        // answer, and the toast is reset just before so that the toast checked comes from it.
        pay.findViewById(R.id.pay_wxpay_tv).performClick();
        Intent wx = started(app.bellatro.cn.wxapi.WXPayEntryActivity.class);
        ShadowToast.reset();
        Robolectric.buildActivity(app.bellatro.cn.wxapi.WXPayEntryActivity.class, wx).setup();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // A failed payment leaves the pay screen open.
        assertFalse(pay.isFinishing());
        // Alipay's stand-in answers "not paid" too.
        ShadowToast.reset();
        // The Alipay answer arrives asynchronously, so the test waits for any toast after the
        // reset.
        pay.findViewById(R.id.pay_alipay_tv).performClick();
        TestNet.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());

        // The server keeps it unpaid, with the address, invoice and remark saved.
        OrderDetailsActivity details = details(orderId, true);
        // A new details screen reads the order from the server, showing what the confirm step
        // saved.
        assertEquals("待付款", text(details, R.id.tv_status));
        assertEquals("李四", text(details, R.id.tv_receiptName));
        assertEquals("湘潭果品合作社", text(details, R.id.tv_invoiceInfo));
        assertEquals("请周末送货", text(details, R.id.et_leaveWords));
        assertEquals("立即付款", ((Button) details.findViewById(R.id.bt_red)).getText().toString());
        // For the buyer of an unpaid order, the red button leads back to payment.
        details.findViewById(R.id.bt_red).performClick();
        started(OrderPayActivity.class);

        // Confirming again, without the invoice screen, keeps the saved company invoice.
        SmallOrderMakeSureActivity again = Robolectric.buildActivity(SmallOrderMakeSureActivity.class,
                confirmIntent).setup().get();
        // The default address is chosen asynchronously; pressing sure before it is set would hit
        // the no-address toast checked further down.
        TestNet.waitFor(() -> again.chooseAddressEntity != null);
        again.findViewById(R.id.bt_sure).performClick();
        started(OrderPayActivity.class);
        // Confirming without visiting the invoice screen keeps the company title saved the first
        // time.
        assertEquals("湘潭果品合作社", text(details(orderId, true), R.id.tv_invoiceInfo));

        // With the address deleted, the order's own 李四 still shows, but there is no address to send.
        new java.net.URL(server.baseUrl() + "/rest/ShippingAddress/Delete?Id=" + again.chooseAddressEntity.getId()
                + "&usertoken=" + UserHelper.getUserToken()).openStream().close();
        // The address was deleted through the server's delete endpoint with the user's token,
        // outside the app, so this screen finds no address to choose.
        SmallOrderMakeSureActivity noAddress = Robolectric.buildActivity(SmallOrderMakeSureActivity.class,
                confirmIntent).setup().get();
        TestNet.waitFor(() -> "李四".equals(text(noAddress, R.id.tv_receiptName)));
        // Lets the address lookup finish with no result before sure is pressed.
        TestNet.settle();
        noAddress.findViewById(R.id.bt_sure).performClick();
        assertEquals("请先添加收获地址！", ShadowToast.getTextOfLatestToast());

        // An order that didn't load can't be confirmed, even with an address picked.
        SmallOrderMakeSureActivity missing = Robolectric.buildActivity(SmallOrderMakeSureActivity.class,
                new Intent().putExtra("orderId", 999L)).setup().get();
        // Order 999 does not load. An address is then returned with result code 1002 under "data",
        // the way the address screen returns one.
        TestNet.settle();
        missing.findViewById(R.id.rl_address).performClick();
        app.bellatro.cn.services.model.entity.ReceiptAddressEntity picked = new app.bellatro.cn.services.model.entity.ReceiptAddressEntity();
        picked.setShipTo("李四");
        shadowOf(missing).receiveResult(shadowOf(missing).getNextStartedActivity(), 1002,
                new Intent().putExtra("data", picked));
        missing.findViewById(R.id.bt_sure).performClick();
        // With no order loaded, sure starts no screen at all.
        assertEquals(null, shadowOf(missing).getNextStartedActivity());
    }

    @Test
    public void buyerConfirmsAnOrderWithAnotherAddress() throws Exception {
        TestNet.login("13800000001", "123456");
        // Two addresses for the buyer; only the first is the default.
        saveAddress("张三", "13800000001", 430104, "麓山南路 18 号", true);
        saveAddress("王会计", "0731-8880001", 110108, "中关村大街 1 号", false);

        MyOrderActivity orders = myOrders(true);
        View row = row(orders, "赣南脐橙");
        // On this unpaid order the red button is pay, which goes through the confirm screen.
        row.findViewById(R.id.bt_red).performClick();
        Intent confirmIntent = started(OrderMakeSureActivity.class);
        OrderMakeSureActivity confirm = Robolectric.buildActivity(OrderMakeSureActivity.class, confirmIntent).setup().get();
        // The default address is chosen first.
        TestNet.waitFor(() -> "张三".equals(text(confirm, R.id.tv_receiptName)));
        // The confirm screen shows the order's total from the server.
        assertEquals("￥1600.0", text(confirm, R.id.tv_totalPrice));

        confirm.findViewById(R.id.rl_address).performClick();
        Intent chooseIntent = shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals(MyAddressActivity.class.getName(), chooseIntent.getComponent().getClassName());
        MyAddressActivity choose = Robolectric.buildActivity(MyAddressActivity.class, chooseIntent).setup().get();
        // The address list loads asynchronously; both saved addresses must be drawn before one is
        // picked.
        TestNet.waitFor(() -> rows(choose) >= 2);
        XListView addresses = lists(choose).get(0);
        for (int i = 0; i < addresses.getAdapter().getCount(); i++) {
            // Items with a negative view type are skipped, as in rows().
            if (addresses.getAdapter().getItemViewType(i) >= 0) {
                View a = addresses.getAdapter().getView(i, null, addresses);
                if ("王会计".equals(text(a, R.id.tv_personName))) {
                    a.findViewById(R.id.ll_content).performClick();
                }
            }
        }
        // Tapping an address row ends the chooser with result code 1002, and the test hands that
        // result back to the confirm screen.
        assertEquals(1002, shadowOf(choose).getResultCode());
        shadowOf(confirm).receiveResult(chooseIntent, 1002, shadowOf(choose).getResultIntent());
        assertEquals("王会计", text(confirm, R.id.tv_receiptName));

        confirm.findViewById(R.id.bt_sure).performClick();
        started(OrderPayActivity.class);
        // Order 1001 now carries the chosen address, and it stays unpaid.
        OrderDetailsActivity details = details(1001, true);
        assertEquals("王会计", text(details, R.id.tv_receiptName));
        assertEquals("北京市 北京市 海淀区中关村大街 1 号", text(details, R.id.tv_receiptAddress));
        assertEquals("待付款", text(details, R.id.tv_status));
    }

    @Test
    public void sellerShipsAPaidOrderAndTheBuyerConfirmsReceipt() throws Exception {
        // The payment service reports 1009 paid (no app path can do that).
        assertTrue(OrderApi.paymentReceived(server, 1009));

        // The second account is the seller of order 1009.
        TestNet.login("13800000002", "654321");
        MyOrderActivity sellerOrders = myOrders(false);
        View row = row(sellerOrders, "砂糖橘");
        assertEquals("待发货", text(row, R.id.tv_status));
        assertEquals("张三", text(row, R.id.tv_shopTitle));
        Button ship = (Button) row.findViewById(R.id.bt_red);
        assertEquals(View.VISIBLE, ship.getVisibility());
        assertEquals("立即发货", ship.getText().toString());
        ship.performClick();

        OrderSendOutActivity sendOut = Robolectric.buildActivity(OrderSendOutActivity.class,
                started(OrderSendOutActivity.class)).setup().get();
        // The screen is ready once the order id is shown and all four courier companies have
        // loaded.
        TestNet.waitFor(() -> text(sendOut, R.id.tv_orderId).contains("1009") && sendOut.expressCompanies.size() == 4);
        assertEquals("张三", text(sendOut, R.id.tv_receiptName));
        sendOut.findViewById(R.id.bt_sure).performClick();
        // Sure without a courier stops at a toast and sends nothing.
        assertEquals("请选择物流公司", ShadowToast.getTextOfLatestToast());

        sendOut.findViewById(R.id.ll_expressCompany).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView couriers = (ListView) popup.getContentView().findViewById(R.id.lv_select);
        assertEquals(4, couriers.getAdapter().getCount());
        // The popup's row at position 1 is 中通快递.
        couriers.performItemClick(null, 1, 1);
        assertEquals("中通快递", text(sendOut, R.id.tv_expressCompany));
        ((EditText) sendOut.findViewById(R.id.et_expressNo)).setText("ZT3000000009");
        sendOut.findViewById(R.id.bt_sure).performClick();
        // The screen finishes only after the server accepts the shipment.
        TestNet.waitFor(sendOut::isFinishing);
        assertEquals("发货成功！", ShadowToast.getTextOfLatestToast());

        // Switches to the buyer: the cached login is cleared before logging in as the other
        // account.
        UserHelper.cacheUserLoginResponse(null);
        TestNet.login("13800000001", "123456");
        MyOrderActivity buyerOrders = myOrders(true);
        View sent = row(buyerOrders, "砂糖橘");
        assertEquals("待收货", text(sent, R.id.tv_status));
        Button receive = (Button) sent.findViewById(R.id.bt_red);
        assertEquals("确认收货", receive.getText().toString());
        receive.performClick();
        // Confirming receipt asks in a dialog first; its sure button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        TestNet.waitFor(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());

        OrderDetailsActivity details = details(1009, true);
        assertEquals("交易成功", text(details, R.id.tv_status));
        // A finished order shows no red button.
        assertEquals(View.GONE, details.findViewById(R.id.bt_red).getVisibility());
    }

    @Test
    public void sellerCancelsAnOrderWithoutContractFromTheList() throws Exception {
        // The first account is the seller of order 1004 (大白菜), which has no contract.
        TestNet.login("13800000001", "123456");
        MyOrderActivity orders = myOrders(false);
        View row = row(orders, "大白菜");
        assertEquals("未签约", text(row, R.id.tv_status));
        Button cancel = (Button) row.findViewById(R.id.bt_gray);
        assertEquals("取消订单", cancel.getText().toString());
        cancel.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        TestNet.waitFor(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
        // row() draws the row again from the adapter, so the line below sees the updated order.
        assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
        // The row has no contract to show.
        assertButton(row(orders, "大白菜"), R.id.bt_green, null);

        // The server has it cancelled: the buyer sees it so, without a cancel button.
        UserHelper.cacheUserLoginResponse(null);
        TestNet.login("13800000002", "654321");
        // The other account, the buyer, loads 1004 from the server and finds it cancelled.
        OrderDetailsActivity details = details(1004, true);
        assertEquals("已取消", text(details, R.id.tv_status));
        assertEquals(View.GONE, details.findViewById(R.id.bt_gray).getVisibility());
    }

    @Test
    public void buttonsFollowStatusAndRole() throws Exception {
        TestNet.login("13800000001", "123456");
        // Each row is checked for its red, green and gray buttons in that order; null means the
        // button is hidden.
        MyOrderActivity buyer = myOrders(true);
        // status 1 buyer: pay, cancel, contract
        assertButtons(row(buyer, "赣南脐橙"), "立即付款", "查看合同", "取消订单");
        // status 2 buyer: only the contract
        assertButtons(row(buyer, "沙田柚"), null, "查看合同", null);
        // status 3 buyer: confirm receipt
        assertButtons(row(buyer, "冰糖橙"), "确认收货", "查看合同", null);
        // status 4 without an agreement: nothing
        assertButtons(row(buyer, "草莓"), null, null, null);
        // a small order (type 6) never shows the contract button
        assertButtons(row(buyer, "蓝莓"), "立即付款", null, "取消订单");

        // The same login, on the seller page.
        MyOrderActivity seller = myOrders(false);
        // status 11: edit the contract, cancel
        assertButtons(row(seller, "黄心土豆"), null, "编辑合同", "取消订单");
        // status 5: the contract
        assertButtons(row(seller, "菠菜"), null, "查看合同", null);

        // The same rules on the details screen: the seller of an unpaid order gets no price button.
        UserHelper.cacheUserLoginResponse(null);
        TestNet.login("13800000002", "654321");
        // Opened with isBuyer false: the seller of unpaid order 1001 can cancel it but gets no red
        // button.
        OrderDetailsActivity unpaid = details(1001, false);
        assertEquals("待付款", text(unpaid, R.id.tv_status));
        assertEquals(View.GONE, unpaid.findViewById(R.id.bt_red).getVisibility());
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.bt_gray).getVisibility());
        OrderDetailsActivity unsent = details(1002, false);
        // A paid order not yet shipped gives its seller the ship button.
        assertEquals("立即发货", ((Button) unsent.findViewById(R.id.bt_red)).getText().toString());
        assertEquals(View.VISIBLE, unsent.findViewById(R.id.bt_red).getVisibility());
        OrderDetailsActivity small = details(1008, false);
        // Small order 1008 shows the small-order section and the no-invoice label.
        assertEquals(View.VISIBLE, small.findViewById(R.id.ll_small).getVisibility());
        assertEquals("不开发票", text(small, R.id.tv_invoiceInfo));
    }

    @Test
    public void serverKeepsTheOrderGates() throws Exception {
        // The seller can't ship an unpaid order: the screen stays open with the server's reason.
        TestNet.login("13800000002", "654321");
        // Order 1001 is unpaid, and the server refuses to ship it.
        OrderSendOutActivity sendOut = Robolectric.buildActivity(OrderSendOutActivity.class,
                new Intent().putExtra("orderId", 1001L)).setup().get();
        TestNet.waitFor(() -> text(sendOut, R.id.tv_orderId).contains("1001") && sendOut.expressCompanies.size() == 4);
        // Picks the first courier in the popup and types a tracking number, so the request gets
        // past the screen's own checks.
        sendOut.findViewById(R.id.ll_expressCompany).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_select)).performItemClick(null, 0, 0);
        ((EditText) sendOut.findViewById(R.id.et_expressNo)).setText("SF1");
        sendOut.findViewById(R.id.bt_sure).performClick();
        TestNet.waitFor(() -> "该订单不是待发货状态".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该订单不是待发货状态", ShadowToast.getTextOfLatestToast());
        // On a refusal the server's message is shown as a toast and the screen stays open.
        assertFalse(sendOut.isFinishing());

        // Nor pay it: only its buyer may.
        OrderPayActivity notMine = Robolectric.buildActivity(OrderPayActivity.class,
                new Intent().putExtra("data", detailsEntity(1001))).setup().get();
        // The order is passed whole under "data", as loaded by detailsEntity; the seller's pay
        // request gets the server's answer that the order does not exist.
        notMine.findViewById(R.id.pay_alipay_tv).performClick();
        TestNet.waitFor(() -> "该订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该订单不存在", ShadowToast.getTextOfLatestToast());

        // The buyer can't pay an order that has no delivery address yet, nor one already paid.
        UserHelper.cacheUserLoginResponse(null);
        TestNet.login("13800000001", "123456");
        OrderPayActivity noAddress = Robolectric.buildActivity(OrderPayActivity.class,
                new Intent().putExtra("data", detailsEntity(1008))).setup().get();
        // Order 1008 has no delivery address, so the server refuses payment.
        noAddress.findViewById(R.id.pay_wxpay_tv).performClick();
        TestNet.waitFor(() -> "请先填写收货地址".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请先填写收货地址", ShadowToast.getTextOfLatestToast());
        OrderPayActivity paid = Robolectric.buildActivity(OrderPayActivity.class,
                new Intent().putExtra("data", detailsEntity(1002))).setup().get();
        // Order 1002 is already paid, so the server refuses a second payment.
        paid.findViewById(R.id.pay_wxpay_tv).performClick();
        TestNet.waitFor(() -> "该订单不是待付款状态".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该订单不是待付款状态", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invoiceChoiceChecksTheCompanyTitle() {
        // The extras set the screen's starting state: no invoice, personal title, empty company
        // name.
        InvoiceChooseActivity invoice = Robolectric.buildActivity(InvoiceChooseActivity.class,
                new Intent().putExtra("isChooseNo", true).putExtra("isChoosePersonal", true)
                        .putExtra("companyName", "")).setup().get();
        View details = invoice.findViewById(R.id.ll_invoiceDetails);
        // With "no invoice" chosen, the details section starts hidden.
        assertEquals(View.GONE, details.getVisibility());
        invoice.findViewById(R.id.tv_details).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        invoice.findViewById(R.id.tv_company).performClick();
        assertTrue(invoice.findViewById(R.id.tv_company).isSelected());
        assertFalse(invoice.findViewById(R.id.tv_personal).isSelected());

        // A company title needs a name.
        invoice.findViewById(R.id.bt_sure).performClick();
        // Sure with a company title and no name shows a toast and keeps the screen open.
        assertEquals("请输入公司名称", ShadowToast.getTextOfLatestToast());
        assertFalse(invoice.isFinishing());

        // Going back to "no invoice" needs none.
        invoice.findViewById(R.id.tv_no).performClick();
        // Once "no invoice" is picked again, sure finishes with code 1003 and no name is needed.
        invoice.findViewById(R.id.bt_sure).performClick();
        assertTrue(invoice.isFinishing());
        assertEquals(1003, shadowOf(invoice).getResultCode());
        assertTrue(shadowOf(invoice).getResultIntent().getBooleanExtra("isChooseNo", false));

        InvoiceChooseActivity company = Robolectric.buildActivity(InvoiceChooseActivity.class,
                new Intent().putExtra("isChooseNo", false).putExtra("isChoosePersonal", false)
                        .putExtra("companyName", "湘潭果品合作社")).setup().get();
        // The company name passed in is shown for editing.
        assertEquals("湘潭果品合作社", ((EditText) company.findViewById(R.id.et_company)).getText().toString());
        company.findViewById(R.id.bt_sure).performClick();
        assertEquals(1003, shadowOf(company).getResultCode());
        Intent result = shadowOf(company).getResultIntent();
        assertFalse(result.getBooleanExtra("isChooseNo", true));
        assertFalse(result.getBooleanExtra("isChoosePersonal", true));
        assertEquals("湘潭果品合作社", result.getStringExtra("companyName"));

        // "No invoice" after a company title: picking invoice details shows the title again.
        InvoiceChooseActivity again = Robolectric.buildActivity(InvoiceChooseActivity.class,
                new Intent().putExtra("isChooseNo", true).putExtra("isChoosePersonal", false)
                        .putExtra("companyName", "湘潭果品合作社")).setup().get();
        again.findViewById(R.id.tv_details).performClick();
        // Choosing details again after "no invoice" brings back the company field with the name
        // passed in, and sure returns that name.
        assertEquals(View.VISIBLE, again.findViewById(R.id.et_company).getVisibility());
        again.findViewById(R.id.bt_sure).performClick();
        assertEquals("湘潭果品合作社", shadowOf(again).getResultIntent().getStringExtra("companyName"));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** The mine tab's order cell on the buyer or seller page, and the screen it opens, loaded. */
    static MyOrderActivity myOrders(boolean buyer) throws InterruptedException {
        // Tab index 3 is passed straight to launch; started() picks up the intent this records.
        HomeActivity.launch(RuntimeEnvironment.getApplication(), 3);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup().get();
        TestNet.settle();
        // The two grids of the mine tab: seller (page 0, with 我的产品) and buyer (page 1, with 我的采购单).
        GridView buyerGrid = null;
        GridView sellerGrid = null;
        // The mine fragment's view is reached as the parent of its login view.
        View mine = (View) home.findViewById(R.id.mine_login).getParent();
        ViewPager pager = (ViewPager) mine.findViewById(R.id.moretab_viewPager);
        // Each page is classed by content: the page holding the purchases cell is the buyer grid,
        // and any other page is the seller grid.
        for (int p = 0; p < pager.getChildCount(); p++) {
            GridView grid = (GridView) pager.getChildAt(p);
            if (cell(grid, R.id.mine_my_purchases) != null) {
                buyerGrid = grid;
            } else {
                sellerGrid = grid;
            }
        }
        // Page 1 is the buyer page and page 0 the seller page.
        pager.setCurrentItem(buyer ? 1 : 0, false);
        cell(buyer ? buyerGrid : sellerGrid, R.id.mine_order).performClick();
        Intent next = started(MyOrderActivity.class);
        // The default is the opposite of buyer, so the assertion fails when the extra is missing.
        assertEquals(buyer, next.getBooleanExtra("isBuyer", !buyer));
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, next).setup().get();
        // Waits for the first rows, then lets the rest of the loading settle.
        TestNet.waitFor(() -> rows(orders) > 0);
        TestNet.settle();
        return orders;
    }

    static OrderDetailsActivity details(long orderId, boolean buyer) throws InterruptedException {
        // A fresh details screen loads the order from the server; it is ready once the order id
        // appears in its text.
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent().putExtra("orderId", orderId).putExtra("isBuyer", buyer)).setup().get();
        TestNet.waitFor(() -> text(details, R.id.tv_orderId).contains(String.valueOf(orderId)));
        return details;
    }

    /** The order as the details request loads it (what the list and details screens hand to payment). */
    static app.bellatro.cn.services.model.entity.MyOrderDetailsEntity detailsEntity(long orderId) throws InterruptedException {
        // A one-slot array carries the result out of the callback. A failure leaves it null, which
        // the assertion after the wait reports.
        final app.bellatro.cn.services.model.entity.MyOrderDetailsEntity[] got =
                new app.bellatro.cn.services.model.entity.MyOrderDetailsEntity[1];
        app.bellatro.cn.services.myorder.GetOrderDetailsRequest req =
                new app.bellatro.cn.services.myorder.GetOrderDetailsRequest(got);
        req.setId(orderId);
        req.start(new app.bellatro.cn.services.ResponseListener(new org.hm.aloha.framework.network.IResponseHandler() {
            @Override
            public void handleSuccessResponse(org.hm.aloha.framework.network.BaseResponse res) {
                got[0] = ((app.bellatro.cn.services.model.response.MyOrderDetailsResponse) res).data;
            }

            @Override
            public void handleFailureResponse(String err) {
            }
        }, false));
        TestNet.waitFor(() -> got[0] != null);
        assertNotNull(got[0]);
        return got[0];
    }

    /** The next screen started (waiting for a reply that starts it); starts of other screens before it are skipped. */
    static Intent started(Class<? extends Activity> screen) throws InterruptedException {
        // Drains the queue of started activities until one for the wanted screen turns up,
        // throwing away starts of other screens on the way. The loop runs inside waitFor, so it
        // keeps trying while a response that would start the screen is still pending.
        final Intent[] found = new Intent[1];
        TestNet.waitFor(() -> {
            Intent i;
            // Draining stops as soon as a match is found, so starts after it stay queued for the
            // next call.
            while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (screen.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        assertNotNull("started " + screen.getSimpleName(), found[0]);
        return found[0];
    }

    /** Saves a delivery address of the logged-in user as EditAddressActivity does (POST ShippingAddress/Save). */
    static void saveAddress(String shipTo, String phone, int regionId, String address, boolean isDefault) throws Exception {
        // Builds the address entity and sends it JSON-encoded, as a string under
        // "shippingAddress", to the URL that EditReceiptAddressRequest generates.
        app.bellatro.cn.services.model.entity.ReceiptAddressEntity e = new app.bellatro.cn.services.model.entity.ReceiptAddressEntity();
        e.setShipTo(shipTo);
        e.setPhone(phone);
        e.setRegionId(regionId);
        e.setAddress(address);
        e.setDefault(isDefault);
        org.json.JSONObject body = new org.json.JSONObject();
        body.put("shippingAddress", org.hm.aloha.framework.util.HttpJsonAdapter.getInstance().getJsonString(e));
        final boolean[] saved = new boolean[1];
        new org.hm.aloha.framework.mypost.MyHttpPostAsyncTask(
                new app.bellatro.cn.services.ReceiptAddress.EditReceiptAddressRequest(saved).generateUrl(), body,
                org.hm.aloha.framework.network.BaseResponse.class, new org.hm.aloha.framework.network.IResponseHandler() {
                    @Override
                    public void handleSuccessResponse(org.hm.aloha.framework.network.BaseResponse res) {
                        // The save counts only when the response's success flag is set.
                        saved[0] = res.success;
                    }

                    @Override
                    public void handleFailureResponse(String err) {
                    }
                }).execute(0);
        // The post runs asynchronously; the test waits for the flag, then asserts it.
        TestNet.waitFor(() -> saved[0]);
        assertTrue(saved[0]);
    }

    /**
     * Counts the items with a non-negative view type across every XListView in the window.
     */
    static int rows(Activity a) {
        int n = 0;
        for (XListView list : lists(a)) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                n += adapter.getItemViewType(i) < 0 ? 0 : 1;
            }
        }
        return n;
    }

    /** The row of an order, drawn by the list's own adapter, from the first list that holds it. */
    static View row(MyOrderActivity orders, String product) {
        // Each call draws a new view from the adapter's current data, so a row read after a change
        // reflects it. If no list holds the product, the test fails.
        for (XListView list : lists(orders)) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItemViewType(i) < 0) {
                    continue;
                }
                View v = adapter.getView(i, null, list);
                if (product.equals(text(v, R.id.tv_productTitle))) {
                    return v;
                }
            }
        }
        throw new AssertionError("no row of " + product);
    }

    /**
     * Collects the lists depth-first from the window's decor view.
     */
    static List<XListView> lists(Activity a) {
        List<XListView> out = new ArrayList<XListView>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<XListView> out) {
        // The walk does not descend into an XListView it finds.
        if (v instanceof XListView) {
            out.add((XListView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A cell of a mine-tab grid as its adapter draws it (the grid lays out only what fits). */
    private static View cell(GridView grid, int id) {
        // Returns null when the grid has no cell with that id; myOrders relies on this to tell the
        // two grids apart.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View v = grid.getAdapter().getView(i, null, grid);
            if (v.getId() == id) {
                return v;
            }
        }
        return null;
    }

    private static void assertButtons(View row, String red, String green, String gray) {
        assertButton(row, R.id.bt_red, red);
        assertButton(row, R.id.bt_green, green);
        assertButton(row, R.id.bt_gray, gray);
    }

    /**
     * A null label means the button must be hidden; otherwise it must be visible with exactly that
     * text.
     */
    private static void assertButton(View row, int id, String label) {
        Button b = (Button) row.findViewById(id);
        if (label == null) {
            assertEquals(View.GONE, b.getVisibility());
        } else {
            assertEquals(View.VISIBLE, b.getVisibility());
            assertEquals(label, b.getText().toString());
        }
    }

    static String text(View root, int id) {
        // Works for buttons and edit fields too, since both are TextView subclasses.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
