/*
 * Checks the category browsing screens under Robolectric against a stub HTTP server. Tests open
 * screens in one of two ways. One replays a link of the served home page: it downloads the HTML,
 * takes the JSON out of the link's onclick and passes it to the home tab's web-view bridge. The
 * other builds intents with the screens' buildIntent methods. Each test then waits with until for
 * data to load before it reads rows, chips or pager tabs. Click counts live in the app database,
 * so the first test compares them before and after a click. The last test listens on the default
 * EventBus for the category that the picker posts.
 */
package app.bellatro.cn.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.TestNet;
import app.bellatro.cn.android.ui.dialog.CategoryListDialog;
import app.bellatro.cn.android.ui.fragment.HomeFragment;
import app.bellatro.cn.db.CategoryEntityDao;
import app.bellatro.cn.services.model.entity.CategoryEntity;

import com.bigkoo.convenientbanner.ConvenientBanner;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hm.aloha.android.ui.HomeActivity;
import org.hm.aloha.framework.web.AlohaWebView;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Browsing by category from the home page: the category tree, a category's page, the filter's category picker. */
@RunWith(RobolectricTestRunner.class)
public class CategoryBrowseTest {
    /**
     * Shared by every test in the class; started before the first test and stopped after the last.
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

    /** The home screen on its home tab. */
    static HomeActivity home() throws InterruptedException {
        // setup runs the activity through create, start and resume; settle then lets its first
        // loads finish.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        TestNet.settle();
        return home;
    }

    /**
     * Taps the link labelled {@code label} of the served home page: the JSON its onclick hands to
     * window.h5common.js2java goes to the home tab's AlohaWebView, as the page's script does. Returns
     * the screen it starts.
     */
    static Intent tapHomeLink(StubServer server, HomeActivity home, String label) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads the whole page in 8 KB chunks until read reports the end of the stream.
        try (InputStream in = new URL(server.baseUrl() + "/h5/index.action").openStream()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        String html = new String(out.toByteArray(), StandardCharsets.UTF_8);
        // Captures the onclick value of the anchor whose text is exactly the label. The attribute
        // must be the last one before the tag's closing '>'. Pattern.quote makes any regex symbols
        // in the label literal.
        Matcher m = Pattern.compile("onclick=\"([^\"]*)\">" + Pattern.quote(label) + "</a>").matcher(html);
        assertTrue("link " + label, m.find());
        // &amp; is decoded last so that an escaped entity such as "&amp;quot;" ends as the text
        // "&quot;" and not as a double quote.
        String js = m.group(1).replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        // Takes the text between "JSON.stringify(" and the last "));return false;", so
        // "js2java(JSON.stringify({...}));return false;" gives "{...}". If either marker is
        // missing, substring throws.
        String json = js.substring(js.indexOf("JSON.stringify(") + "JSON.stringify(".length(), js.lastIndexOf("));return false;"));
        HomeFragment tab = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag("home_tab_0");
        ((AlohaWebView) tab.getView().findViewById(R.id.fragment_base_web_content)).js2java(json);
        // Null if the link started no screen.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Loops the main looper until the condition holds; fails when it does not within TestNet's ten seconds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        TestNet.waitFor(condition);
        // Checks again after the wait, so a timeout fails here with a message instead of carrying
        // on.
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // Unwraps a header adapter, so counts and positions cover only data rows and not headers
        // or footers.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static int count(ListView list) {
        // The list has no adapter until its data arrives, so until can poll this before the list
        // is filled.
        return list.getAdapter() == null ? 0 : rows(list).getCount();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child is cast to TextView; a group holding any other kind of view throws
            // ClassCastException.
            out.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return out;
    }

    /** The view of a pager screen's tab (FragmentPagerAdapter's fragment tag), null until it is made. */
    static View page(FragmentActivity activity, int position) {
        // FragmentPagerAdapter tags each fragment "android:switcher:" + pager id + ":" + position,
        // which is how a tab's fragment is found here.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.moretab_viewPager + ":" + position);
        return f == null ? null : f.getView();
    }

    private static void assertStarted(Class<?> cls, Intent intent) {
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void categoryTreeFromHomeOpensGoodsOrPurchasesAndRemembersFrequentCategories() throws Exception {
        Intent intent = tapHomeLink(server, home(), "找产品");
        assertStarted(SecondCategoryListActivity.class, intent);
        SecondCategoryListActivity second = Robolectric.buildActivity(SecondCategoryListActivity.class, intent).setup().get();
        ListView lv = (ListView) second.findViewById(R.id.content_lv);
        until(() -> count(lv) > 0);
        assertEquals(3, count(lv));
        // getView builds the row for position 1 straight from the adapter, outside any layout.
        View fruit = rows(lv).getView(1, null, lv);
        assertEquals("水果", text(fruit, R.id.category_name_tv));
        assertEquals("时令水果，基地直采", text(fruit, R.id.category_desc_tv));

        // The row is detached from the list, so only a click listener set on the row itself can
        // react; the list's item click does not fire.
        fruit.performClick();
        intent = shadowOf(second).getNextStartedActivity();
        assertStarted(ThirdCategoryListActivity.class, intent);
        ThirdCategoryListActivity third = Robolectric.buildActivity(ThirdCategoryListActivity.class, intent).setup().get();
        ViewGroup chips = (ViewGroup) third.findViewById(R.id.frequent_category_vg);
        until(() -> chips.getChildCount() > 0);
        assertEquals("水果", text(third.getWindow().getDecorView(), R.id.title_tv));
        assertEquals(2, chips.getChildCount());
        assertEquals("浆果类", ((TextView) chips.getChildAt(1)).getText().toString());

        // The app's click counts live in its database, which other tests may have used too.
        CategoryEntity stored = CategoryEntityDao.getCategoryById(202);
        // Stored counts may be above zero from earlier runs, so the test checks the change and not
        // the value.
        int goodsClicks = stored.goodsClickCount;
        int purchaseClicks = stored.purchaseClickCount;
        chips.getChildAt(1).performClick();
        assertEquals(goodsClicks + 1, CategoryEntityDao.getCategoryById(202).goodsClickCount);
        assertEquals(purchaseClicks, CategoryEntityDao.getCategoryById(202).purchaseClickCount);
        // The chip's category is saved with father id 2, the same as the second-level row that was
        // clicked.
        assertEquals(2, CategoryEntityDao.getCategoryById(202).fatherId);
        intent = shadowOf(third).getNextStartedActivity();
        assertStarted(GoodsListActivity.class, intent);
        CategoryEntity chosen = (CategoryEntity) intent.getSerializableExtra("category_entity");
        assertEquals(202, chosen.id);

        // The clicked category is now among the frequent chips of the goods tree; a chip opens its goods.
        SecondCategoryListActivity again = Robolectric.buildActivity(SecondCategoryListActivity.class,
                SecondCategoryListActivity.buildIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.frequent_category_ll).getVisibility());
        ViewGroup frequent = (ViewGroup) again.findViewById(R.id.frequent_category_vg);
        // The chip is found by its text rather than its position; -1 means it is missing, and the
        // next assertion catches that.
        int berries = texts(frequent).indexOf("浆果类");
        assertTrue(berries >= 0);
        frequent.getChildAt(berries).performClick();
        assertEquals(202, ((CategoryEntity) shadowOf(again).getNextStartedActivity().getSerializableExtra("category_entity")).id);

        // The purchase tree: its chips open purchases.
        SecondCategoryListActivity purchases = Robolectric.buildActivity(SecondCategoryListActivity.class,
                SecondCategoryListActivity.buildIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        ListView plv = (ListView) purchases.findViewById(R.id.content_lv);
        until(() -> count(plv) > 0);
        // Opens the first second-level row of the purchase tree.
        rows(plv).getView(0, null, plv).performClick();
        intent = shadowOf(purchases).getNextStartedActivity();
        ThirdCategoryListActivity purchaseThird = Robolectric.buildActivity(ThirdCategoryListActivity.class, intent).setup().get();
        ViewGroup purchaseChips = (ViewGroup) purchaseThird.findViewById(R.id.frequent_category_vg);
        until(() -> purchaseChips.getChildCount() > 0);
        assertEquals("[叶菜类, 根茎类]", texts(purchaseChips).toString());
        purchaseChips.getChildAt(0).performClick();
        assertStarted(PurchaseListActivity.class, shadowOf(purchaseThird).getNextStartedActivity());
    }

    @Test
    public void categoryPageShowsItsBannerAndOneGoodsTabPerChildCategory() throws Exception {
        Intent intent = tapHomeLink(server, home(), "蔬菜");
        assertStarted(CategoryDetailActivity.class, intent);
        CategoryDetailActivity page = Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) page.findViewById(R.id.moretab_viewPager);
        // Waits until the pager has an adapter and at least one tab.
        until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        assertEquals("蔬菜", text(page.getWindow().getDecorView(), R.id.title_tv));
        assertEquals(2, pager.getAdapter().getCount());

        // Two topics of the category: both pages in the banner, which stays shown.
        ConvenientBanner banner = (ConvenientBanner) page.findViewById(R.id.convenient_banner);
        // The banner's first child is its ViewPager, whose adapter count is the number of banner
        // pages.
        until(() -> ((ViewPager) banner.getChildAt(0)).getAdapter() != null);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        // The first tab lists the goods of 叶菜类 (白菜 and 菠菜 below it).
        until(() -> page(page, 0) != null);
        ListView goods = (ListView) page(page, 0).findViewById(R.id.content_lv);
        until(() -> count(goods) > 0);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < count(goods); i++) {
            titles.add(text(rows(goods).getView(i, null, goods), R.id.goods_title_tv));
        }
        assertEquals("[雨湖区黄心白菜, 长沙大叶菠菜, 芙蓉区小白菜, 岳麓山嫩菠菜, 岳麓山新鲜大白菜]", titles.toString());

        // The arrow lists the child categories; a chip moves the pager to its tab.
        page.findViewById(R.id.moretab_expand).performClick();
        // The expand arrow shows a CategoryListDialog, which is the latest dialog.
        CategoryListDialog dialog = (CategoryListDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup chips = (ViewGroup) dialog.findViewById(R.id.frequent_category_vg);
        assertEquals("[叶菜类, 根茎类]", texts(chips).toString());
        chips.getChildAt(1).performClick();
        // Chip 1 moves the pager to tab 1 and closes the dialog.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(!dialog.isShowing());

        // A category without topics hides the banner.
        CategoryEntity grain = new CategoryEntity();
        grain.id = 3;
        grain.name = "粮油";
        CategoryDetailActivity grainPage = Robolectric.buildActivity(CategoryDetailActivity.class,
                CategoryDetailActivity.buildIntent(RuntimeEnvironment.getApplication(), grain)).setup().get();
        ConvenientBanner grainBanner = (ConvenientBanner) grainPage.findViewById(R.id.convenient_banner);
        until(() -> grainBanner.getVisibility() == View.GONE);
        assertEquals(View.GONE, grainBanner.getVisibility());
    }

    /** Receives what CategoryChooseActivity posts. */
    public static class Picked {
        /**
         * Null until an event arrives.
         */
        CategoryEntity entity;

        /**
         * EventBus 2 finds handlers by the onEvent method-name prefix. A MainThread handler posted
         * to from the main thread runs at once, inside the post.
         */
        public void onEventMainThread(CategoryEntity e) {
            entity = e;
        }
    }

    @Test
    public void categoryPickerTellsTheLevelsApartByBigImageAndPostsTheChosenChild() throws Exception {
        // A second-level id given: the list of second levels, then that one's children (not the first row's).
        CategoryChooseActivity chooser = Robolectric.buildActivity(CategoryChooseActivity.class,
                CategoryChooseActivity.buildIntent(RuntimeEnvironment.getApplication(), 2, 0)).setup().get();
        ListView seconds = (ListView) chooser.findViewById(R.id.second_category_listview);
        ViewGroup chips = (ViewGroup) chooser.findViewById(R.id.frequent_category_vg);
        until(() -> count(seconds) > 0 && chips.getChildCount() > 0);
        // Settles after the first rows and chips appear, so any later load does not replace them
        // during the checks below.
        TestNet.settle();
        assertEquals(3, count(seconds));
        assertEquals("[柑橘类, 浆果类]", texts(chips).toString());

        // Another second level replaces the chips.
        rows(seconds).getView(2, null, seconds).performClick();
        // Waits for the first chip to change. The isEmpty check avoids calling get(0) while the
        // chips are being rebuilt.
        until(() -> "稻米".equals(texts(chips).isEmpty() ? "" : texts(chips).get(0)));
        assertEquals("[稻米, 食用油]", texts(chips).toString());

        Picked picked = new Picked();
        EventBus.getDefault().register(picked);
        try {
            // The post happens during the click, so picked.entity is already set when performClick
            // returns.
            chips.getChildAt(1).performClick();
        } finally {
            // Unregistering in finally keeps the listener off the shared default bus for later
            // tests, even if the click throws.
            EventBus.getDefault().unregister(picked);
        }
        assertEquals(302, picked.entity.id);
        // The posted child has father id 3, matching the second level chosen above.
        assertEquals(3, picked.entity.fatherId);
        assertTrue(chooser.isFinishing());

        // No id (0): the first second level's children.
        CategoryChooseActivity first = Robolectric.buildActivity(CategoryChooseActivity.class,
                CategoryChooseActivity.buildIntent(RuntimeEnvironment.getApplication(), 0, 0)).setup().get();
        ViewGroup firstChips = (ViewGroup) first.findViewById(R.id.frequent_category_vg);
        until(() -> firstChips.getChildCount() > 0);
        assertEquals("[叶菜类, 根茎类]", texts(firstChips).toString());
    }
}
