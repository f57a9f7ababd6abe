/*
 * Walks contracts through the app's screens under Robolectric against a stub server shared by the
 * class. Each test logs in as buyer or seller, builds the activities that taps would start (found
 * by started, which drains the application's queue of started activities), waits with
 * TestNet.waitFor for asynchronous loads and reads fields through the text helpers. The last test
 * skips the screens and sends the app's own request classes through send and save, so the server's
 * rules on editing, signing and closing in each contract state are checked directly. Order and
 * contract states are compared as the plain numbers the server returns.
 */
package app.bellatro.cn.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.TestNet;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.area.AreaHelper;
import app.bellatro.cn.services.contract.CloseContactRequest;
import app.bellatro.cn.services.contract.CreateContractRequest;
import app.bellatro.cn.services.contract.CreateOrderRequest;
import app.bellatro.cn.services.contract.GetContractDetailsRequest;
import app.bellatro.cn.services.contract.SignContractRequest;
import app.bellatro.cn.services.model.entity.ContractEntity;
import app.bellatro.cn.services.model.entity.MyOrderDetailsEntity;
import app.bellatro.cn.services.model.response.ContractDetailsResponse;
import app.bellatro.cn.services.model.response.MyOrderDetailsResponse;
import app.bellatro.cn.services.myorder.GetOrderDetailsRequest;
import app.bellatro.cn.services.user.UserHelper;

import org.hm.aloha.android.ui.HomeActivity;
import org.hm.aloha.framework.mypost.MyHttpPostAsyncTask;
import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.IResponseHandler;
import org.hm.aloha.framework.util.HttpJsonAdapter;
import org.json.JSONObject;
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

import java.util.function.Consumer;

import stubserver.StubServer;

/**
 * Contracts against stubs/server: started from a product or an order, previewed, saved, edited and signed
 * by both sides, the terms and the template; then the server's rules of who may edit and sign when.
 * Seed: 张三 (13800000001) sells 岳麓山新鲜大白菜 (goods 1, online buy) and 黄心土豆 (order 1005, contract 4 at
 * state 2) to 李四 (13800000002); order 1004 of 李四 awaits its contract (10).
 */
@RunWith(RobolectricTestRunner.class)
public class ContractFlowTest {
    /**
     * Logins of the seeded buyer and seller accounts; the phone number is the login name.
     */
    private static final String BUYER = "13800000002";
    private static final String BUYER_PW = "654321";
    private static final String SELLER = "13800000001";
    private static final String SELLER_PW = "123456";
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
        // Without this the first screens of the next test would load as whoever was logged in
        // last.
        UserHelper.cacheUserLoginResponse(null);
    }

    @Test
    public void buyerStartsOnAProductBothSignAndTheBuyerGoesToPayTheDeposit() throws Exception {
        login(BUYER, BUYER_PW);
        GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class,
                GoodsDetailActivity.buildIntent(RuntimeEnvironment.getApplication(), "1")).setup().get();
        // The buy button's label arrives with the goods details, so waiting on it makes sure the
        // click lands on a loaded page.
        TestNet.waitFor(() -> "立即采购".equals(text(goods, R.id.buy_tv)));
        goods.findViewById(R.id.buy_tv).performClick();
        // The buy tap only records a start of CreateContractActivity; that intent is turned into a
        // live activity here.
        CreateContractActivity create = Robolectric.buildActivity(CreateContractActivity.class,
                started(CreateContractActivity.class)).setup().get();
        // The form of the order the server opened: product, first tier, the buyer's and the seller's contacts.
        TestNet.waitFor(() -> "岳麓山新鲜大白菜".equals(text(create, R.id.et_productName)));
        assertEquals("100", text(create, R.id.et_productNum));
        assertEquals("1.2", text(create, R.id.et_productPrice));
        assertEquals("斤", text(create, R.id.tv_unit));
        assertEquals("李四", text(create, R.id.et_buyName));
        assertEquals("湖南省 湘潭市 雨湖区", text(create, R.id.tv_buyArea));
        assertEquals("张三", ((EditText) create.findViewById(R.id.et_shopName)).getHint().toString());
        // On the buyer's form the seller's name is shown only as a hint and cannot be focused.
        assertFalse(create.findViewById(R.id.et_shopName).isFocusable());

        ((EditText) create.findViewById(R.id.et_productName)).setText("大白菜（一级）");
        ((EditText) create.findViewById(R.id.et_productNum)).setText("200");
        ((EditText) create.findViewById(R.id.et_productPrice)).setText("1.5");
        // The total is recomputed from the edited fields: 200 × 1.5 = 300.0, written with one
        // decimal.
        assertEquals("300.0", text(create, R.id.tv_productTotalPrice));
        ((EditText) create.findViewById(R.id.et_additionalRemarks)).setText("产地直发");
        pickTerms(create, 1, "分批交货条款");
        // The area dialog needs the province list, which loads asynchronously.
        TestNet.waitFor(() -> AreaHelper.getProvincesResponse() != null);
        create.findViewById(R.id.rl_buyAddress).performClick();
        // Confirms the dialog as it opens, and the next assertion reads the area this selects.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals("广东省 广州市 越秀区", text(create, R.id.tv_buyArea));

        // A lone "." is no price.
        ((EditText) create.findViewById(R.id.et_productPrice)).setText(".");
        create.findViewById(R.id.bt_green).performClick();
        // The preview button checks the price too, before starting any screen.
        assertEquals(create.getString(R.string.edit_contract_priceTip), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_productPrice)).setText("1.5");

        // Preview: the form as it will be sent, read-only, without the sign button.
        create.findViewById(R.id.bt_green).performClick();
        Intent previewIntent = started(ContractDetailsActivity.class);
        // "green" marks a preview; the signing path below passes "red".
        assertEquals("green", previewIntent.getStringExtra("from"));
        ContractDetailsActivity preview = Robolectric.buildActivity(ContractDetailsActivity.class, previewIntent).setup().get();
        WebView terms = (WebView) preview.findViewById(R.id.wv_contractTerms);
        // The terms arrive as HTML through loadDataWithBaseURL once their request answers.
        TestNet.waitFor(() -> shadowOf(terms).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("分批交货条款"));
        assertEquals("大白菜（一级）", text(preview, R.id.et_productName));
        assertEquals("200", text(preview, R.id.et_productNum));
        assertEquals("300.0", text(preview, R.id.tv_productTotalPrice));
        // The sign button is hidden in a preview.
        assertEquals(View.GONE, preview.findViewById(R.id.bt_red).getVisibility());

        // The form's red button sends the contract, opens the buyer's contract list and finishes
        // the form.
        create.findViewById(R.id.bt_red).performClick();
        Intent mine = started(MyContractActivity.class);
        assertTrue(mine.getBooleanExtra("isBuyer", false));
        assertTrue(create.isFinishing());
        assertEquals("发起合同成功！", ShadowToast.getTextOfLatestToast());

        // The seller finds it in his contracts, opens the editor and signs it unchanged.
        login(SELLER, SELLER_PW);
        MyContractActivity sellerList = myContracts(false);
        View row = row(sellerList.allAdapter, "大白菜（一级）");
        // To the seller the buyer's new contract reads as changed by the other side, so its button
        // offers editing.
        assertEquals("协商中(对方已修改)", text(row, R.id.tv_status));
        assertEquals("李四", text(row, R.id.tv_shopTitle));
        assertEquals("编辑合同", text(row, R.id.bt_red));
        row.findViewById(R.id.bt_red).performClick();
        Intent editIntent = started(EditContractActivity.class);
        EditContractActivity edit = Robolectric.buildActivity(EditContractActivity.class, editIntent).setup().get();
        TestNet.waitFor(() -> "分批交货条款".equals(text(edit, R.id.tv_contractTerms)));
        assertEquals("1.5", text(edit, R.id.et_productPrice));
        assertEquals("产地直发", text(edit, R.id.et_additionalRemarks));
        assertEquals("广东省 广州市 越秀区", text(edit, R.id.tv_buyArea));
        // The seller may edit his own name but not the buyer's: the opposite of the buyer's create
        // form.
        assertTrue(edit.findViewById(R.id.et_shopName).isFocusable());
        assertFalse(edit.findViewById(R.id.et_buyName).isFocusable());
        // A changed form can't be signed, also once it has been previewed; a lone "." is no price.
        ((EditText) edit.findViewById(R.id.et_productPrice)).setText(".");
        edit.findViewById(R.id.bt_green).performClick();
        assertEquals("请输入产品价格", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_productPrice)).setText("1.4");
        edit.findViewById(R.id.bt_green).performClick();
        started(ContractDetailsActivity.class);
        edit.findViewById(R.id.bt_red).performClick();
        assertEquals(edit.getString(R.string.edit_contract_signExceptionTip), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_productPrice)).setText("1.5");
        edit.findViewById(R.id.bt_red).performClick();
        // Signing goes through startActivityForResult, unlike the preview, so its intent is read
        // from the for-result queue.
        Intent signIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("red", signIntent.getStringExtra("from"));
        ContractDetailsActivity sellerSigns = Robolectric.buildActivity(ContractDetailsActivity.class, signIntent).setup().get();
        sign(sellerSigns);
        // After one signature the button shows that the buyer's signature is awaited.
        assertEquals("等待采购商签约", text(sellerSigns, R.id.bt_red));

        // The buyer signs last and is taken to confirm the order and pay the deposit.
        login(BUYER, BUYER_PW);
        MyContractActivity buyerList = myContracts(true);
        View mineRow = row(buyerList.allAdapter, "大白菜（一级）");
        assertEquals("协商中(对方已签约)", text(mineRow, R.id.tv_status));
        assertEquals("立即签约", text(mineRow, R.id.bt_red));
        mineRow.findViewById(R.id.bt_red).performClick();
        ContractDetailsActivity buyerSigns = Robolectric.buildActivity(ContractDetailsActivity.class,
                started(ContractDetailsActivity.class)).setup().get();
        sign(buyerSigns);
        // With both signatures in place the button turns into the deposit payment.
        assertEquals("支付采购金", text(buyerSigns, R.id.bt_red));
        buyerSigns.findViewById(R.id.bt_red).performClick();
        Intent pay = started(OrderMakeSureActivity.class);
        // The details screen sets result code 1001 and finishes as it starts the payment screen.
        assertEquals(1001, shadowOf(buyerSigns).getResultCode());
        assertTrue(buyerSigns.isFinishing());
        long orderId = pay.getLongExtra("orderId", 0);
        // The order is read back from the server: status 1, contract state 7 and the 300.0 total
        // from the form.
        MyOrderDetailsEntity order = order(orderId);
        assertEquals(1, order.getOrderstatus());
        assertEquals(7, order.getAgreementStatus());
        assertEquals(300.0, order.getProducttotalamount(), 0.001);
    }

    @Test
    public void startFromAnOrderRefusesAnIncompleteForm() throws Exception {
        login(BUYER, BUYER_PW);
        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent().putExtra("orderId", 1004L).putExtra("isBuyer", true)).setup().get();
        TestNet.waitFor(() -> "发起合同".equals(text(order, R.id.bt_green)));
        order.findViewById(R.id.bt_green).performClick();
        Intent intent = started(CreateContractActivity.class);
        // The order id reaches the form as a string extra, though the order screen took it as a
        // long.
        assertEquals("1004", intent.getStringExtra("orderId"));
        CreateContractActivity create = Robolectric.buildActivity(CreateContractActivity.class, intent).setup().get();
        TestNet.waitFor(() -> "大白菜".equals(text(create, R.id.et_productName)));
        assertEquals("2000", text(create, R.id.et_productNum));
        assertEquals("0.8", text(create, R.id.et_productPrice));

        ((EditText) create.findViewById(R.id.et_buyName)).setText("");
        create.findViewById(R.id.bt_red).performClick();
        assertEquals(create.getString(R.string.edit_contract_addressNameTip), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_buyName)).setText("李四");
        // With the name back but no terms picked, the preview stops at the terms check.
        create.findViewById(R.id.bt_green).performClick();
        assertEquals(create.getString(R.string.edit_contract_termsTip), ShadowToast.getTextOfLatestToast());
        // settle gives any request time to land; the form stays open and order 1004 stays at
        // status 10, so nothing was created.
        TestNet.settle();
        assertFalse(create.isFinishing());
        assertEquals(10, order(1004).getOrderstatus());
    }

    @Test
    public void sellerEditsAContractAndTheBuyerSeesWhatChanged() throws Exception {
        // Contract 4 (order 1005) waits at state 2: the seller may edit it.
        login(SELLER, SELLER_PW);
        EditContractActivity edit = Robolectric.buildActivity(EditContractActivity.class,
                fromOrder(1005, false, EditContractActivity.class)).setup().get();
        TestNet.waitFor(() -> "黄心土豆".equals(text(edit, R.id.et_productName)));
        assertEquals("分批交货条款", text(edit, R.id.tv_contractTerms));
        assertFalse(edit.findViewById(R.id.et_buyName).isFocusable());
        // The buyer's area picker icon is hidden on the seller's editor.
        assertEquals(View.GONE, edit.findViewById(R.id.img_buyArea).getVisibility());
        ((EditText) edit.findViewById(R.id.et_shopPhone)).setText("13800000009");
        ((EditText) edit.findViewById(R.id.et_productPrice)).setText("1.6");
        ((EditText) edit.findViewById(R.id.et_additionalRemarks)).setText("一次交货");
        pickTerms(edit, 0, "农产品购销通用条款");
        // bt_coffee saves the edit and starts the details screen with agreement state 4.
        edit.findViewById(R.id.bt_coffee).performClick();
        Intent saved = started(ContractDetailsActivity.class);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(4, saved.getIntExtra("agreementStatus", 0));
        assertTrue(edit.isFinishing());
        ContractDetailsActivity details = Robolectric.buildActivity(ContractDetailsActivity.class, saved).setup().get();
        // Details load from the server, so seeing the new price shows that the save was stored.
        TestNet.waitFor(() -> "1.6".equals(text(details, R.id.et_productPrice)));
        assertEquals("请等待采购方确认修改的内容", text(details, R.id.bt_red));
        assertEquals("13800000009", text(details, R.id.et_shopPhone));

        // The buyer may now edit it; the rows of what the seller changed are marked.
        login(BUYER, BUYER_PW);
        EditContractActivity buyerEdit = Robolectric.buildActivity(EditContractActivity.class,
                fromOrder(1005, true, EditContractActivity.class)).setup().get();
        TestNet.waitFor(() -> "1.6".equals(text(buyerEdit, R.id.et_productPrice)));
        // Warning rows mark changed fields: price, terms and remarks changed; the unchanged unit
        // row is INVISIBLE while the unchanged name row is GONE.
        assertEquals(View.VISIBLE, buyerEdit.findViewById(R.id.ll_productPriceWarning).getVisibility());
        assertEquals(View.INVISIBLE, buyerEdit.findViewById(R.id.ll_productUnitWarning).getVisibility());
        assertEquals(View.VISIBLE, buyerEdit.findViewById(R.id.ll_contractTermsWarning).getVisibility());
        assertEquals(View.VISIBLE, buyerEdit.findViewById(R.id.ll_additionalRemarksWarning).getVisibility());
        assertEquals(View.GONE, buyerEdit.findViewById(R.id.ll_productNameWarning).getVisibility());
        // On the buyer's turn the editable sides swap: his name is open and the seller's is
        // closed.
        assertTrue(buyerEdit.findViewById(R.id.et_buyName).isFocusable());
        assertFalse(buyerEdit.findViewById(R.id.et_shopName).isFocusable());
    }

    @Test
    public void termsDetailAndTheTemplateFromTheForm() throws Exception {
        login(BUYER, BUYER_PW);
        // The order id is given as a string, the form in which the order screen passes it.
        CreateContractActivity create = Robolectric.buildActivity(CreateContractActivity.class,
                new Intent().putExtra("orderId", "1004")).setup().get();
        TestNet.waitFor(() -> "大白菜".equals(text(create, R.id.et_productName)));
        pickTerms(create, 2, "冷链运输条款");
        create.findViewById(R.id.tv_readContract).performClick();
        Intent termsIntent = started(ContractTermsDetailsActivity.class);
        // The third entry of the terms list, position 2, carries cid 3.
        assertEquals(3, termsIntent.getIntExtra("cid", 0));
        ContractTermsDetailsActivity terms = Robolectric.buildActivity(ContractTermsDetailsActivity.class, termsIntent).setup().get();
        WebView web = (WebView) terms.findViewById(R.id.wv_contractTerms);
        TestNet.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("运输温度保持在 0-5℃"));

        create.findViewById(R.id.img_help).performClick();
        ExampleContractDetailsActivity example = Robolectric.buildActivity(ExampleContractDetailsActivity.class,
                started(ExampleContractDetailsActivity.class)).setup().get();
        TestNet.waitFor(() -> "红富士苹果".equals(text(example, R.id.et_productName)));
        assertEquals("王采购", text(example, R.id.et_buyName));
        assertEquals("赵供货", text(example, R.id.et_shopName));
        assertEquals("3500.0", text(example, R.id.tv_productTotalPrice));
        assertEquals(View.GONE, example.findViewById(R.id.bt_red).getVisibility());
        WebView exampleTerms = (WebView) example.findViewById(R.id.wv_contractTerms);
        // There is no separate wait here: the test expects the template's terms to be loaded once
        // its fields are.
        assertTrue(shadowOf(exampleTerms).getLastLoadDataWithBaseURL().data.contains("农产品购销通用条款"));
    }

    @Test
    public void serverKeepsWhoMayEditAndSignInEachState() throws Exception {
        // The buyer starts a contract the way the form sends it; the seller's fields are not his to write.
        login(BUYER, BUYER_PW);
        // CreateOrderRequest for goods 1 and 150 units returns the prefilled contract that the
        // form would show.
        ContractEntity form = ((ContractDetailsResponse) send(new CreateOrderRequest(this), r -> {
            ((CreateOrderRequest) r).setProductId("1");
            ((CreateOrderRequest) r).setNum(150);
        })).data;
        // cid 3 picks the cold-chain terms; B_name holds the seller's name, which the buyer tries
        // to overwrite here.
        form.setCid(3);
        form.setAgreementtitle("白菜");
        form.setB_name("别人");
        // null from save means success; the read-back below shows that the server kept the
        // seller's name.
        assertEquals(null, save(form));
        int id = order(form.getOrderId()).getAgreementId();
        // Starting a contract moves the order to status 11.
        assertEquals(11, order(form.getOrderId()).getOrderstatus());
        ContractEntity started = details(id);
        assertEquals(3, started.getAgreementstate());
        assertEquals("张三", started.getB_name());
        assertEquals("冷链运输条款", started.getcName());
        // State 3 waits for the seller: the buyer may neither sign nor edit it again.
        assertEquals("当前合同状态不能签约", send(new SignContractRequest(this), r -> ((SignContractRequest) r).setAgreementId(id)));
        assertEquals("当前合同状态不能修改", save(started));

        // The seller edits: his own fields and the terms of the deal, never the buyer's.
        login(SELLER, SELLER_PW);
        ContractEntity seen = details(id);
        seen.setA_name("改名");
        seen.setB_phone("13800000009");
        // 1.3 × 150 = 195.0, the order total checked below.
        seen.setPrice(1.3);
        assertEquals(null, save(seen));
        ContractEntity edited = details(id);
        assertEquals(4, edited.getAgreementstate());
        // The seller's change to A_name is dropped, as the buyer's name is not his to write, while
        // his own B_phone is kept.
        assertEquals("李四", edited.getA_name());
        assertEquals("13800000009", edited.getB_phone());
        assertEquals("14", edited.getLastEditDetail());
        assertEquals(195.0, order(form.getOrderId()).getProducttotalamount(), 0.001);
        assertEquals("当前合同状态不能签约", send(new SignContractRequest(this), r -> ((SignContractRequest) r).setAgreementId(id)));
        assertEquals("当前合同状态不能修改", save(edited));

        // 4: the buyer signs (5); then only the seller can, and someone else can't even see it.
        login(BUYER, BUYER_PW);
        // A BaseResponse means success; a refusal would come back from send as a String.
        assertTrue(send(new SignContractRequest(this), r -> ((SignContractRequest) r).setAgreementId(id)) instanceof BaseResponse);
        assertEquals("当前合同状态不能签约", send(new SignContractRequest(this), r -> ((SignContractRequest) r).setAgreementId(id)));
        login("13900000003", "abc123");
        // A third user gets a not-found message for this contract.
        assertEquals("该合同不存在", send(new GetContractDetailsRequest(this), r -> ((GetContractDetailsRequest) r).setAgreementId(id)));
        login(SELLER, SELLER_PW);
        assertTrue(send(new SignContractRequest(this), r -> ((SignContractRequest) r).setAgreementId(id)) instanceof BaseResponse);
        // After the second signature the contract is at state 7 and the order is back at status 1.
        assertEquals(7, details(id).getAgreementstate());
        assertEquals(1, order(form.getOrderId()).getOrderstatus());
        // Signed contracts can't be terminated.
        assertEquals("该合同不能终止", send(new CloseContactRequest(this), r -> ((CloseContactRequest) r).setAgreementId(id)));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static void login(String phone, String password) throws InterruptedException {
        // Clearing first means TestNet.login starts with no cached user, whatever the previous
        // step left behind.
        UserHelper.cacheUserLoginResponse(null);
        assertNotNull(TestNet.login(phone, password));
    }

    /** Picks a set of terms in the form's popup. */
    private static void pickTerms(Activity form, int position, String title) throws InterruptedException {
        // settle lets the terms list load before the popup opens; the popup must then offer
        // exactly three sets.
        TestNet.settle();
        form.findViewById(R.id.tv_contractTerms).performClick();
        ListView terms = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_select);
        assertEquals(3, terms.getAdapter().getCount());
        // Passes the position as both the position and the id of the clicked item.
        terms.performItemClick(null, position, position);
        assertEquals(title, text(form, R.id.tv_contractTerms));
    }

    private static void clickText(View root, String label) {
        // Clicks every TextView with that label anywhere under root, not only the first one found.
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), label);
            }
        }
    }

    /** Confirms "确认签约" on a contract's details screen and waits for the answer. */
    private static void sign(ContractDetailsActivity details) throws InterruptedException {
        // The sign button gets this label only once the details have loaded.
        TestNet.waitFor(() -> "确认签约".equals(text(details, R.id.bt_red)));
        details.findViewById(R.id.bt_red).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(details.getString(R.string.edit_contract_signTip), text(dialog.findViewById(R.id.tv_tip)));
        dialog.findViewById(R.id.bt_sure).performClick();
        TestNet.waitFor(() -> "签约成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("签约成功！", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts makes the next call to sign wait for a new success toast instead of
        // finding this one.
        ShadowToast.reset();
    }

    /** The mine tab's contract cell on the buyer or seller page, and the screen it opens, loaded. */
    static MyContractActivity myContracts(boolean buyer) throws InterruptedException {
        // launch records a start of HomeActivity for tab 3, and started turns it into the intent
        // the home screen is built from.
        HomeActivity.launch(RuntimeEnvironment.getApplication(), 3);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup().get();
        TestNet.settle();
        // The mine page is the parent of the mine_login view; its pager holds a grid of cells for
        // each role.
        View mine = (View) home.findViewById(R.id.mine_login).getParent();
        ViewPager pager = (ViewPager) mine.findViewById(R.id.moretab_viewPager);
        // Page 1 for the buyer, page 0 for the seller.
        pager.setCurrentItem(buyer ? 1 : 0, false);
        View cell = null;
        for (int p = 0; p < pager.getChildCount(); p++) {
            GridView grid = (GridView) pager.getChildAt(p);
            boolean buyerGrid = false;
            View contract = null;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View v = grid.getAdapter().getView(i, null, grid);
                // Which grid belongs to the buyer is decided by the presence of the my-purchases
                // cell, not by page order; the contract cell is taken from the grid that matches
                // the requested role.
                buyerGrid |= v.getId() == R.id.mine_my_purchases;
                contract = v.getId() == R.id.mine_contract ? v : contract;
            }
            if (buyerGrid == buyer) {
                cell = contract;
            }
        }
        // If no grid matches the role, cell stays null and this line throws.
        cell.performClick();
        Intent next = started(MyContractActivity.class);
        // Using !buyer as the default makes a missing extra fail the check.
        assertEquals(buyer, next.getBooleanExtra("isBuyer", !buyer));
        MyContractActivity contracts = Robolectric.buildActivity(MyContractActivity.class, next).setup().get();
        // Waits for the first rows, then settles for any further loads the list starts.
        TestNet.waitFor(() -> contracts.allAdapter.getCount() > 0);
        TestNet.settle();
        return contracts;
    }

    /** The row of a contract as the tab's own adapter draws it. */
    static View row(MyContractActivity.MyContractAdapter adapter, String title) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // With a null parent the adapter inflates each row by itself, so every call builds a
            // new view to inspect or click.
            View v = adapter.getView(i, null, null);
            if (title.equals(text(v, R.id.tv_contractTitle))) {
                return v;
            }
        }
        throw new AssertionError("no contract " + title);
    }

    /** Opens an order's details and taps its green contract button; the screen it starts. */
    private static Intent fromOrder(long orderId, boolean buyer, Class<? extends Activity> screen) throws InterruptedException {
        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent().putExtra("orderId", orderId).putExtra("isBuyer", buyer)).setup().get();
        // Waits until the green button shows the edit-contract label before tapping it.
        TestNet.waitFor(() -> "编辑合同".equals(text(order, R.id.bt_green)));
        order.findViewById(R.id.bt_green).performClick();
        return started(screen);
    }

    private MyOrderDetailsEntity order(long orderId) throws InterruptedException {
        // The cast fails if the request was refused, because send then returns the server's
        // message String.
        return ((MyOrderDetailsResponse) send(new GetOrderDetailsRequest(this), r -> ((GetOrderDetailsRequest) r).setId(orderId))).data;
    }

    private ContractEntity details(int id) throws InterruptedException {
        return ((ContractDetailsResponse) send(new GetContractDetailsRequest(this),
                r -> ((GetContractDetailsRequest) r).setAgreementId(id))).data;
    }

    /** Sends one of the app's requests as the logged-in user: its answer, or the server's message when refused. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object send(BaseRequset request, Consumer<BaseRequset> setup) throws InterruptedException {
        // A one-cell array lets the anonymous callbacks store the answer for the waiting thread to
        // read.
        final Object[] got = new Object[1];
        setup.accept(request);
        // Success stores the response and failure stores the server's message, so callers tell the
        // two apart by type.
        request.start(new ResponseListener(new IResponseHandler() {
            @Override
            public void handleSuccessResponse(BaseResponse res) {
                got[0] = res;
            }

            @Override
            public void handleFailureResponse(String err) {
                got[0] = err;
            }
        }, false));
        // Blocks until either callback has run.
        TestNet.waitFor(() -> got[0] != null);
        assertNotNull(got[0]);
        return got[0];
    }

    /** POST agreement/Save as the contract screens send it; null when saved, else the server's message. */
    private static String save(ContractEntity contract) throws Exception {
        JSONObject body = new JSONObject();
        // The contract goes as a JSON string under the "agreement" key of an outer object.
        body.put("agreement", HttpJsonAdapter.getInstance().getJsonString(contract));
        final BaseResponse[] got = new BaseResponse[1];
        // CreateContractRequest supplies only the URL; the post itself goes through
        // MyHttpPostAsyncTask.
        new MyHttpPostAsyncTask(new CreateContractRequest(contract).generateUrl(), body, BaseResponse.class,
                new IResponseHandler() {
                    @Override
                    public void handleSuccessResponse(BaseResponse res) {
                        got[0] = res;
                    }

                    // The failure callback does nothing, so only a BaseResponse ends the wait.
                    @Override
                    public void handleFailureResponse(String err) {
                    }
                }).execute(0);
        TestNet.waitFor(() -> got[0] != null);
        // When success is false the server's message is returned instead, such as the refusal to
        // modify in the wrong state.
        return got[0].success ? null : got[0].message;
    }

    /** The next screen started (waiting for a reply that starts it); starts of other screens before it are skipped. */
    static Intent started(Class<? extends Activity> screen) throws InterruptedException {
        final Intent[] found = new Intent[1];
        TestNet.waitFor(() -> {
            Intent i;
            // Drains the queue: starts of other screens are discarded and are gone for later
            // calls, and the loop stops at the first match.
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

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    /**
     * Throws ClassCastException when the view is not a TextView.
     */
    static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
