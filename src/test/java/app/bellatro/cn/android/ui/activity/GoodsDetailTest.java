/*
 * Drives the goods detail and supplier detail screens in Robolectric against one stub server
 * shared by the class, checking rendered fields, the intents that rows and buttons start, the
 * order dialog, favourites, inquiry and the seller's own view. The detail helper builds an
 * activity through setup(), blocks until the shop reply has arrived, and returns the controller so
 * each test destroys the activity when done. Login state lives in a static cache that the After
 * hook clears after every test, so a user logged in mid-test does not reach the next test. Text
 * and list reads go through helpers of CategoryBrowseTest, and titles comes from GoodsSearchTest.
 */
package app.bellatro.cn.android.ui.activity;

import static app.bellatro.cn.android.ui.activity.CategoryBrowseTest.count;
import static app.bellatro.cn.android.ui.activity.CategoryBrowseTest.home;
import static app.bellatro.cn.android.ui.activity.CategoryBrowseTest.page;
import static app.bellatro.cn.android.ui.activity.CategoryBrowseTest.tapHomeLink;
import static app.bellatro.cn.android.ui.activity.CategoryBrowseTest.text;
import static app.bellatro.cn.android.ui.activity.CategoryBrowseTest.texts;
import static app.bellatro.cn.android.ui.activity.CategoryBrowseTest.until;
import static app.bellatro.cn.android.ui.activity.GoodsSearchTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import app.bellatro.cn.R;
import app.bellatro.cn.TestNet;
import app.bellatro.cn.services.user.UserHelper;

import com.bigkoo.convenientbanner.ConvenientBanner;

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

/** A goods' page and a supplier's page. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {
    /**
     * Created once in startServer and stopped in stopServer, so every test in the class reads the
     * same served data and sees changes earlier tests made to it, such as visit counts and
     * favourites.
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
        // Clearing the cached login after each test keeps a user logged in by one test from
        // turning the next test's anonymous checks, which expect login prompts, into logged-in
        // ones.
        UserHelper.cacheUserLoginResponse(null);
    }

    /** The detail of a goods, loaded; destroy it at the end (it listens on EventBus). */
    private static ActivityController<GoodsDetailActivity> detail(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume, which sends its requests;
        // the wait below then blocks until the replies have been applied.
        ActivityController<GoodsDetailActivity> c = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup();
        GoodsDetailActivity d = c.get();
        // Loaded when the shop's reply has wired the phone row.
        until(() -> d.findViewById(R.id.call_phone_rl).hasOnClickListeners());
        return c;
    }

    private static ActivityController<GoodsDetailActivity> detail(String id) throws InterruptedException {
        // Uses the activity's own buildIntent so the extra key matches what the screen reads; the
        // string is the goods id.
        return detail(GoodsDetailActivity.buildIntent(RuntimeEnvironment.getApplication(), id));
    }

    private static int icon(GoodsDetailActivity d) {
        // Compares the favourite icon by the resource id its shadow drawable was created from, so
        // tests can check it against R.drawable ids.
        return shadowOf(((ImageView) d.findViewById(R.id.collection_img)).getDrawable()).getCreatedFromResId();
    }

    private static Intent next(GoodsDetailActivity d, Class<?> cls) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so two
        // calls in a row check two different starts.
        Intent i = shadowOf(d).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void goodsPageFromHomeShowsTheGoodsItsShopAndTabs() throws Exception {
        // Follows the home link with this label and returns the intent it started; the goods id
        // checked next comes from that link.
        Intent intent = tapHomeLink(server, home(), "湖南冰糖橙");
        assertEquals("2", intent.getStringExtra("good_id"));
        ActivityController<GoodsDetailActivity> c = detail(intent);
        GoodsDetailActivity d = c.get();
        assertEquals("湖南冰糖橙", text(d.findViewById(R.id.scrollview), R.id.good_name_tv));
        assertEquals("品种：橙子", text(d.findViewById(R.id.scrollview), R.id.tv_categoryName));
        assertEquals("[地理标志, 产地直发]", texts((ViewGroup) d.findViewById(R.id.tags_ll1)).toString());
        assertEquals("1箱起批\n\n￥45元/箱", text(d.findViewById(R.id.scrollview), R.id.price1_tv));
        assertEquals("50箱起批\n\n￥40元/箱", text(d.findViewById(R.id.scrollview), R.id.price3_tv));
        assertEquals(View.VISIBLE, d.findViewById(R.id.price3_rl).getVisibility());
        assertEquals("10斤", text(d.findViewById(R.id.scrollview), R.id.tv_suttle));
        // This view counted as a visit.
        assertEquals("261", text(d.findViewById(R.id.scrollview), R.id.compamy_djcs_tv));
        assertEquals("长沙绿源农产品有限公司", text(d.findViewById(R.id.scrollview), R.id.compay_name_tv));
        assertEquals("湖南省 长沙市", text(d.findViewById(R.id.scrollview), R.id.compamy_address_tv));
        assertEquals("立即下单", text(d.getWindow().getDecorView(), R.id.buy_tv));
        // No images yet: the banner holds one placeholder page.
        ConvenientBanner banner = (ConvenientBanner) d.findViewById(R.id.goods_img_banner);
        assertEquals(1, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        // The text-and-image tab shows the description.
        WebView web = (WebView) d.findViewById(R.id.fragment_base_web_content);
        // The WebView shadow records the last loadData call, so the description is checked as the
        // HTML handed to the view, not as rendered text.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("皮薄多汁"));

        // The shop rows and the phone of the shop.
        d.findViewById(R.id.go_store_rl).performClick();
        assertEquals("1", next(d, SupplierDetailActivity.class).getStringExtra("supplier_id"));
        // The phone row starts ACTION_CALL with a tel URI, which is checked right after.
        d.findViewById(R.id.call_phone_rl).performClick();
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());

        // The shop's other goods, most visited first.
        d.findViewById(R.id.top_pinned_header_ll).findViewById(R.id.btn1).performClick();
        // The tab's fragment and its list appear only after the click is processed, so the test
        // waits first for the list view and then for its rows.
        until(() -> d.findViewById(R.id.fragment_content).findViewById(R.id.content_lv) != null);
        ListView shop = (ListView) d.findViewById(R.id.fragment_content).findViewById(R.id.content_lv);
        until(() -> count(shop) > 0);
        assertEquals("[湖南冰糖橙, 岳麓山新鲜大白菜, 岳麓山嫩菠菜, 芙蓉区小白菜, 长沙大叶菠菜, 望城黄皮土豆]", titles(shop).toString());
        // btn1_iv being visible marks the first pinned tab as the selected one.
        assertEquals(View.VISIBLE, d.findViewById(R.id.top_pinned_header_ll).findViewById(R.id.btn1_iv).getVisibility());

        // Small trade: the order dialog, its quantity kept between the first tier's minimum and the stock.
        d.findViewById(R.id.buy_tv).performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        EditText quantity = (EditText) buy.findViewById(R.id.et_quantity);
        assertEquals("1", quantity.getText().toString());
        // Minus at a quantity of 1 changes nothing, since 1 is the minimum of the first price
        // tier.
        buy.findViewById(R.id.img_surplus).performClick();
        assertEquals("1", quantity.getText().toString());
        quantity.setText("10");
        // 42.0 is neither the 1-box nor the 50-box price read above, so at 10 boxes a tier that
        // this test does not read applies.
        assertEquals("￥ 42.0元/箱", text(buy.findViewById(R.id.tv_price).getRootView(), R.id.tv_price));
        quantity.setText("800");
        buy.findViewById(R.id.img_add).performClick();
        // Typing 800 is accepted as is; only the plus button checks the stock, toasting and
        // leaving the value at 800.
        assertEquals("超过库存量！", ShadowToast.getTextOfLatestToast());
        assertEquals("800", quantity.getText().toString());
        c.destroy();
    }

    @Test
    public void favouriteAndInquiryNeedALoginAndTheBuyButtonFollowsTheGoods() throws Exception {
        // No login is cached here, so each of the three actions below hits the login gate.
        ActivityController<GoodsDetailActivity> c = detail("1");
        GoodsDetailActivity d = c.get();
        // Goods 1 gets a different button label than goods 2 in the first test, showing the label
        // follows the goods.
        assertEquals("立即采购", text(d.getWindow().getDecorView(), R.id.buy_tv));
        d.findViewById(R.id.collection_img).performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        // Each gated action starts LoginActivity; next consumes that start so the following check
        // sees a fresh one.
        next(d, LoginActivity.class);
        d.findViewById(R.id.xujia_tv).performClick();
        next(d, LoginActivity.class);
        d.findViewById(R.id.buy_tv).performClick();
        next(d, LoginActivity.class);
        c.destroy();

        // 李四: favourite on, which the next visit shows, and off again.
        TestNet.login("13800000002", "654321");
        c = detail("1");
        GoodsDetailActivity mine = c.get();
        assertEquals(R.drawable.details_collect, icon(mine));
        mine.findViewById(R.id.collection_img).performClick();
        // The icon changes only after the server replies to the toggle, hence the wait.
        until(() -> icon(mine) == R.drawable.details_collected);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        c.destroy();
        // A fresh activity reads the favourite state again, which shows the toggle was stored and
        // not just drawn.
        c = detail("1");
        GoodsDetailActivity again = c.get();
        assertEquals(R.drawable.details_collected, icon(again));
        again.findViewById(R.id.collection_img).performClick();
        until(() -> icon(again) == R.drawable.details_collect);

        // Inquiry opens the goods chat with the seller's shop; online buy opens the contract.
        again.findViewById(R.id.xujia_tv).performClick();
        // The chat starts only after an asynchronous reply, so the test waits for a queued start
        // before consuming it.
        until(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent chat = next(again, ChatActivity.class);
        assertEquals(2, chat.getIntExtra("type", 0));
        assertEquals("岳麓山新鲜大白菜", chat.getStringExtra("title"));
        again.findViewById(R.id.buy_tv).performClick();
        Intent contract = next(again, CreateContractActivity.class);
        assertEquals("1", contract.getStringExtra("goodsId"));
        assertEquals(100, contract.getIntExtra("num", 0));
        c.destroy();

        // Goods that are neither small trade nor online buy: no buy button.
        c = detail("3");
        assertEquals(View.GONE, c.get().findViewById(R.id.buy_tv).getVisibility());
        c.destroy();

        // The seller's own goods: no buy button, the inquiry does nothing, the visit is not counted.
        UserHelper.cacheUserLoginResponse(null);
        TestNet.login("13800000001", "123456");
        c = detail("1");
        GoodsDetailActivity own = c.get();
        assertEquals(View.GONE, own.findViewById(R.id.buy_tv).getVisibility());
        // Kept to compare with a second load of the same goods below.
        String visits = text(own.findViewById(R.id.scrollview), R.id.compamy_djcs_tv);
        own.findViewById(R.id.xujia_tv).performClick();
        // Lets pending network work finish, so the null below means nothing was started rather
        // than not started yet.
        TestNet.settle();
        assertEquals(null, shadowOf(own).getNextStartedActivity());
        c.destroy();
        c = detail("1");
        // An unchanged count shows the seller's own view was not counted as a visit.
        assertEquals(visits, text(c.get().findViewById(R.id.scrollview), R.id.compamy_djcs_tv));
        c.destroy();
    }

    @Test
    public void supplierPageShowsTheShopAndItsListedGoods() throws Exception {
        // The false flag makes "2" a supplier id; the second screen below passes true and a user
        // id.
        SupplierDetailActivity shop = Robolectric.buildActivity(SupplierDetailActivity.class,
                SupplierDetailActivity.buildIntent(RuntimeEnvironment.getApplication(), "2", false)).setup().get();
        // The pager's first page exists before its data arrives, so the wait also requires the
        // name to be filled.
        until(() -> page(shop, 0) != null && text(page(shop, 0), R.id.supplier_name_tv).length() > 0);
        View info = page(shop, 0);
        assertEquals("湘潭果品合作社", text(shop.getWindow().getDecorView(), R.id.title_tv));
        assertEquals("湘潭果品合作社", text(info, R.id.supplier_name_tv));
        assertEquals("李四", text(info, R.id.person_name_tv));
        assertEquals("0731-5550123", text(info, R.id.phone_tv));
        assertEquals("湖南省湘潭市雨湖区雨湖路 6 号", text(info, R.id.address_tv));
        assertEquals("[实名认证, 合作社]", texts((ViewGroup) info.findViewById(R.id.tags_ll)).toString());

        // Its listed goods, newest first (湘潭新粳米 is still under review).
        until(() -> page(shop, 1) != null);
        ListView goods = (ListView) page(shop, 1).findViewById(R.id.content_lv);
        until(() -> count(goods) > 0);
        assertEquals("[湘潭蜜柚, 雨湖区黄心白菜, 湘潭红皮土豆, 湘潭白萝卜, 湘潭黄心土豆, 湘潭红颜草莓]", titles(goods).toString());

        // Reached by the owner's user id.
        SupplierDetailActivity byUser = Robolectric.buildActivity(SupplierDetailActivity.class,
                SupplierDetailActivity.buildIntent(RuntimeEnvironment.getApplication(), "1", true)).setup().get();
        until(() -> page(byUser, 0) != null && text(page(byUser, 0), R.id.supplier_name_tv).length() > 0);
        assertEquals("绿源蔬果店", text(page(byUser, 0), R.id.supplier_name_tv));
    }
}
