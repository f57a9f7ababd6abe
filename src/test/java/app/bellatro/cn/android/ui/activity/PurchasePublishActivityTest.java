/*
 * Robolectric tests for publishing a new purchase and editing an existing one, against a stub
 * server shared by the class; each test logs in through TestNet, and the cached login is cleared
 * afterwards. The publish test opens the form from the purchase tab's link, reusing
 * PurchaseListActivityTest's helpers, and fills it as a user would. Screens that the form starts
 * are answered by posting their results on the EventBus, and dialogs are taken from ShadowDialog
 * and tapped by id or by the text shown. After submitting, the stored purchase is read back
 * through MyPurchaseListActivity and PurchaseDetailActivity. The edit test checks the prefilled
 * form, changes one count and checks the saved detail. A last test fixes the JSON that the publish
 * request bean serializes to.
 */
package app.bellatro.cn.android.ui.activity;

import static app.bellatro.cn.android.ui.activity.PurchaseListActivityTest.purchaseTab;
import static app.bellatro.cn.android.ui.activity.PurchaseListActivityTest.rows;
import static app.bellatro.cn.android.ui.activity.PurchaseListActivityTest.tapPageLink;
import static app.bellatro.cn.android.ui.activity.PurchaseListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.TestNet;
import app.bellatro.cn.services.area.AreaHelper;
import app.bellatro.cn.services.model.entity.CategoryEntity;
import app.bellatro.cn.services.model.entity.ProductDescEditEvent;
import app.bellatro.cn.services.purchase.PurchaseDetailReqBean;
import app.bellatro.cn.services.purchase.PurchasePublishReqBean;
import app.bellatro.cn.services.user.UserHelper;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Calendar;

import org.hm.aloha.android.ui.HomeActivity;
import org.hm.aloha.framework.util.HttpJsonAdapter;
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

/** Publishing a purchase and editing one. */
@RunWith(RobolectricTestRunner.class)
public class PurchasePublishActivityTest {
    /**
     * Shared by all tests in the class and reached through TestNet.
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

    /** My purchases opened after publishing: it reloads on any response posted on the bus (a later log-in or -out too), so it is destroyed after the test. */
    private ActivityController<MyPurchaseListActivity> myPurchases;

    /**
     * Runs after every test, whether or not the test opened my purchases or logged in.
     */
    @After
    public void logOut() {
        // Null in tests that never opened my purchases; the screen is destroyed before the login
        // is cleared.
        if (myPurchases != null) {
            myPurchases.pause().stop().destroy();
        }
        // Clearing the cached login response makes the next test start logged out.
        UserHelper.cacheUserLoginResponse(null);
    }

    /** The first view under root that is a TextView showing text. */
    static View viewWithText(View root, String text) {
        // Depth-first in child order with the root checked first; the first TextView whose text
        // equals text wins. Returns null when no view matches, so a caller's performClick on the
        // result then throws.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same depth-first search, but for the first NumberPicker. In the date dialog, the test treats
     * that picker as the year wheel.
     */
    private static NumberPicker firstWheel(View root) {
        if (root instanceof NumberPicker) {
            return (NumberPicker) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                NumberPicker found = firstWheel(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Dialog latestDialog() {
        // Returns the dialog shown most recently; each caller uses it right after the tap that
        // opens it.
        return ShadowDialog.getLatestDialog();
    }

    /** Fills one goods row as the user does: name, category (the chooser's answer), unit, count, description. */
    private static void fillRow(PurchasePublishActivity a, View row, int position, String name, int categoryId,
                                String category, String unit, String count, String desc) {
        ((TextView) row.findViewById(R.id.product_name_tv)).setText(name);
        // The category cell only starts the chooser; its answer comes back below as a posted
        // CategoryEntity.
        row.findViewById(R.id.three_categpry_ll).performClick();
        assertEquals(ProductCategoryChooseActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        CategoryEntity chosen = new CategoryEntity();
        chosen.id = categoryId;
        chosen.name = category;
        // postion carries the row index so that the form can put the answer on this row. The
        // asserts after both rows are filled check that each row got its own category.
        chosen.postion = position;
        // Posting from the test thread, which is Robolectric's main thread, reaches the form's
        // subscribers before post returns.
        EventBus.getDefault().post(chosen);
        row.findViewById(R.id.unit_ll).performClick();
        ListView units = (ListView) latestDialog().findViewById(R.id.category_listview);
        // Clicks the unit list entry equal to unit. If no entry matches, nothing is clicked and
        // the row keeps its previous unit.
        for (int i = 0; i < units.getAdapter().getCount(); i++) {
            if (unit.equals(units.getAdapter().getItem(i))) {
                units.getAdapter().getView(i, null, units).performClick();
            }
        }
        ((TextView) row.findViewById(R.id.count_tv)).setText(count);
        ((TextView) row.findViewById(R.id.product_desc_name_tv)).setText(desc);
    }

    @Test
    public void publishFromThePurchaseTabThenItIsListedAsMine() throws Exception {
        // Waits until the province data has loaded, before the form that shows the ship region is
        // opened.
        TestNet.login("13800000001", "123456");
        TestNet.waitFor(() -> AreaHelper.getProvincesResponse() != null);
        HomeActivity home = purchaseTab();
        tapPageLink(home, "发布采购");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PurchasePublishActivity.class.getName(), intent.getComponent().getClassName());
        // Built by hand because the link tap only records the start.
        PurchasePublishActivity a = Robolectric.buildActivity(PurchasePublishActivity.class, intent).setup().get();
        View root = a.getWindow().getDecorView();
        // The ship region and address start from the user's company info.
        assertEquals("湖南省-长沙市-岳麓区", text(root, R.id.dress_province_tv));
        assertEquals("麓山南路 18 号", text(root, R.id.dress_tv));

        // A harmless mistake first: no title.
        a.findViewById(R.id.submit).performClick();
        assertEquals(a.getString(R.string.purchase_title_error),
                ((TextView) a.findViewById(R.id.purchase_name_tv)).getError().toString());
        // Submit taps within 3 s of the last one are refused, so the time of this failed tap is
        // kept to time the real submit.
        long firstTap = System.currentTimeMillis();

        ((TextView) a.findViewById(R.id.purchase_name_tv)).setText("收购沙田柚和冰糖橙");
        ViewGroup goods = (ViewGroup) a.findViewById(R.id.purchase_publish_goods_ll);
        fillRow(a, goods.getChildAt(0), 0, "沙田柚", 20102, "柚子", "箱", "300", "单果 1 公斤以上");
        // The add button appends a second goods row under the first.
        a.findViewById(R.id.purchase_add_iv).performClick();
        assertEquals(2, goods.getChildCount());
        fillRow(a, goods.getChildAt(1), 1, "冰糖橙", 20101, "橙子", "吨", "2", "甜度 13 以上");
        assertEquals("柚子", text(goods.getChildAt(0), R.id.three_category_id_tv));
        assertEquals("橙子", text(goods.getChildAt(1), R.id.three_category_id_tv));
        assertEquals("吨", text(goods.getChildAt(1), R.id.purchase_unit_tv));

        // The end date a year from today on the date picker.
        a.findViewById(R.id.end_time_rl).performClick();
        Dialog picker = latestDialog();
        NumberPicker year = firstWheel(picker.getWindow().getDecorView());
        // Moves the year wheel one step forward before the dialog's confirm button is tapped.
        year.setValue(year.getValue() + 1);
        viewWithText(picker.getWindow().getDecorView(), "确定").performClick();
        // The expected end date is built the same way, today plus one year. %tY is the four-digit
        // year, and %<tm and %<td are the two-digit month and day taken from the same Calendar.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.YEAR, 1);
        String end = String.format("%tY-%<tm-%<td", next);
        assertEquals(end, text(root, R.id.end_time_tv));

        // 采购说明 comes back from its editor on the bus.
        a.findViewById(R.id.shuoming_rl).performClick();
        // The editor is only started here; its text reaches the form as a posted
        // ProductDescEditEvent.
        assertEquals(ProductDescEditActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        ProductDescEditEvent desc = new ProductDescEditEvent();
        desc.setProduct_detail("<p>春节前到货</p>");
        EventBus.getDefault().post(desc);

        // Opens the tag dialog; a tag is ticked by its label and then the dialog's confirm is
        // tapped.
        a.findViewById(R.id.shuxin_rl).performClick();
        Dialog tags = latestDialog();
        viewWithText(tags.getWindow().getDecorView(), "需要冷链").performClick();
        tags.findViewById(R.id.confirm).performClick();
        assertEquals("需要冷链", text(root, R.id.shuxin_tv));

        ((TextView) a.findViewById(R.id.person_name_tv)).setText("张三");
        ((TextView) a.findViewById(R.id.phone_tv)).setText("13800000001");
        // The contact visibility choice opens a dialog; the auth3 option shows the label asserted
        // below.
        a.findViewById(R.id.linktypeshow_name_tv).performClick();
        latestDialog().findViewById(R.id.auth3).performClick();
        assertEquals("公开", text(root, R.id.linktypeshow_name_tv));

        // Taps within 3 s of the last one are refused.
        TestNet.waitFor(() -> System.currentTimeMillis() - firstTap > 3100);
        a.findViewById(R.id.submit).performClick();
        // The submit is asynchronous; the form finishes once the server accepts it.
        TestNet.waitFor(a::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // A new purchase leads on to my purchases; the edit test checks that saving an edit does
        // not.
        Intent mine = shadowOf(a).getNextStartedActivity();
        assertEquals(MyPurchaseListActivity.class.getName(), mine.getComponent().getClassName());

        // Stored: newest of my purchases, and its detail shows what the form held.
        myPurchases = Robolectric.buildActivity(MyPurchaseListActivity.class, mine).setup();
        MyPurchaseListActivity list = myPurchases.get();
        ListView lv = (ListView) list.findViewById(R.id.content_lv);
        TestNet.waitFor(() -> lv.getAdapter() != null && rows(lv).getCount() > 0);
        assertEquals("收购沙田柚和冰糖橙", text(rows(lv).getView(0, null, lv), R.id.purchase_title_tv));
        // The first row's entity supplies the new purchase's id, which the detail screen is opened
        // with.
        String id = String.valueOf(((app.bellatro.cn.services.model.entity.PurchaseEntity) rows(lv).getItem(0)).id);
        PurchaseDetailActivity detail = Robolectric.buildActivity(PurchaseDetailActivity.class,
                PurchaseDetailActivity.buildIntent(RuntimeEnvironment.getApplication(), id)).setup().get();
        View d = detail.getWindow().getDecorView();
        // Waits on the second goods name, which is filled only once the detail has loaded both
        // rows.
        TestNet.waitFor(() -> text(d, R.id.name_2_tv).length() > 0);
        assertEquals("沙田柚", text(d, R.id.name_1_tv));
        // The detail joins the count and unit with no space.
        assertEquals("300箱", text(d, R.id.count_1_tv));
        assertEquals("冰糖橙", text(d, R.id.name_2_tv));
        assertEquals("2吨", text(d, R.id.count_2_tv));
        assertEquals(end, text(d, R.id.end_time_tv));
        assertEquals("13800000001", text(d, R.id.phone_tv));
        assertEquals("需要冷链", ((TextView) ((ViewGroup) detail.findViewById(R.id.tags_ll)).getChildAt(0)).getText().toString());
    }

    @Test
    public void editFillsTheFormFromTheDetailAndSaves() throws Exception {
        TestNet.login("13800000001", "123456");
        // 2 is the id of the stub's purchase whose fields are checked below.
        PurchasePublishActivity a = Robolectric.buildActivity(PurchasePublishActivity.class,
                PurchasePublishActivity.buildIntent(RuntimeEnvironment.getApplication(), 2, true)).setup().get();
        View root = a.getWindow().getDecorView();
        // The form is filled from the detail after an asynchronous load, so the title is polled.
        TestNet.waitFor(() -> text(root, R.id.purchase_name_tv).length() > 0);
        // In this mode, the submit button reads as save instead of publish.
        assertEquals("保  存", text(root, R.id.submit));
        assertEquals("长期收购白菜、土豆", text(root, R.id.purchase_name_tv));
        ViewGroup goods = (ViewGroup) a.findViewById(R.id.purchase_publish_goods_ll);
        assertEquals(2, goods.getChildCount());
        assertEquals("大白菜", text(goods.getChildAt(0), R.id.product_name_tv));
        assertEquals("白菜", text(goods.getChildAt(0), R.id.three_category_id_tv));
        assertEquals("5", text(goods.getChildAt(0), R.id.count_tv));
        assertEquals("黄心土豆", text(goods.getChildAt(1), R.id.product_name_tv));
        assertEquals("土豆", text(goods.getChildAt(1), R.id.three_category_id_tv));
        assertEquals("吨", text(goods.getChildAt(1), R.id.purchase_unit_tv));
        assertEquals("2016-03-12", text(root, R.id.start_time_tv));
        assertEquals("2030-12-31", text(root, R.id.end_time_tv));
        assertEquals("报价可见", text(root, R.id.linktypeshow_name_tv));
        assertEquals("长期采购", text(root, R.id.shuxin_tv));
        // The region here is space-separated, unlike the dash-joined text on a new form.
        assertEquals("湖南省 长沙市 岳麓区", text(root, R.id.dress_province_tv));

        ((TextView) goods.getChildAt(1).findViewById(R.id.count_tv)).setText("12");
        // This is the first submit tap of the form, so the 3 s refusal doesn't apply.
        a.findViewById(R.id.submit).performClick();
        TestNet.waitFor(a::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // From my purchases: the list reloads on the bus, nothing new is opened.
        assertNull(shadowOf(a).getNextStartedActivity());

        PurchaseDetailActivity detail = Robolectric.buildActivity(PurchaseDetailActivity.class,
                PurchaseDetailActivity.buildIntent(RuntimeEnvironment.getApplication(), "2")).setup().get();
        View d = detail.getWindow().getDecorView();
        TestNet.waitFor(() -> text(d, R.id.count_2_tv).length() > 0);
        // The second row's changed count is saved; the first row keeps its count.
        assertEquals("12吨", text(d, R.id.count_2_tv));
        assertEquals("5吨", text(d, R.id.count_1_tv));
    }

    /** The details string goes out with the keys Purchase/publish reads, the count as text. */
    @Test
    public void publishDetailsJsonAsSent() {
        // The expected string fixes both the key names and their order, so renaming or reordering
        // fields in either bean fails this test.
        PurchaseDetailReqBean row = new PurchaseDetailReqBean();
        row.setProductName("沙田柚");
        row.setCategoryId(20102);
        row.setUnit("箱");
        // num is set as text, so it appears quoted in the JSON, unlike categoryId.
        row.setNum("300");
        row.setPurchaseId(0);
        row.setDescription("大果");
        PurchasePublishReqBean bean = new PurchasePublishReqBean();
        bean.setId(0);
        bean.setTitle("收购沙田柚");
        bean.setTags("503");
        bean.setPurchaseDetail(Arrays.asList(row));
        bean.setBeginTime("2026-12-01");
        bean.setEndTime("2027-12-01");
        bean.setLinkTypeShow(3);
        bean.setShipRegionId(430104);
        bean.setLinkman("张三");
        bean.setLinkTelephone("13800000001");
        bean.setShipAddress("麓山南路 18 号");
        // The purchaseDetail list is nested as an array of objects, not as a string.
        assertEquals("{\"id\":0,\"title\":\"收购沙田柚\",\"tags\":\"503\",\"purchaseDetail\":[{\"productName\":\"沙田柚\","
                        + "\"categoryId\":20102,\"unit\":\"箱\",\"num\":\"300\",\"purchaseId\":0,\"description\":\"大果\"}],"
                        + "\"beginTime\":\"2026-12-01\",\"endTime\":\"2027-12-01\",\"linkTypeShow\":3,\"shipRegionId\":430104,"
                        + "\"linkman\":\"张三\",\"linkTelephone\":\"13800000001\",\"shipAddress\":\"麓山南路 18 号\"}",
                HttpJsonAdapter.getInstance().getJsonString(bean));
    }
}
