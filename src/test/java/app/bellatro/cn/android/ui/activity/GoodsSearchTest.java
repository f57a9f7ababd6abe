/*
 * Exercises searching in Robolectric against a stub server shared by the class: the search hub
 * with its type dialog and history, the goods list with three sorted tabs, a list/grid switch,
 * singleTop re-search and paging, the filter screen whose result is fed back to the list, and the
 * supplier and purchaser lists. Helpers wait on asynchronous loads with until and read rows by
 * asking list adapters for fresh views. Results of started activities are handed back by calling
 * receiveResult, as the system would on return, and newIntent stands in for a singleTop relaunch.
 * Filter activities are kept in an instance list so a test can destroy them and drop their
 * EventBus registration.
 */
package app.bellatro.cn.android.ui.activity;

import static app.bellatro.cn.android.ui.activity.CategoryBrowseTest.count;
import static app.bellatro.cn.android.ui.activity.CategoryBrowseTest.page;
import static app.bellatro.cn.android.ui.activity.CategoryBrowseTest.rows;
import static app.bellatro.cn.android.ui.activity.CategoryBrowseTest.tapHomeLink;
import static app.bellatro.cn.android.ui.activity.CategoryBrowseTest.text;
import static app.bellatro.cn.android.ui.activity.CategoryBrowseTest.texts;
import static app.bellatro.cn.android.ui.activity.CategoryBrowseTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.TestNet;
import app.bellatro.cn.android.ui.fragment.GoodsListFragment;
import app.bellatro.cn.services.area.AreaHelper;
import app.bellatro.cn.services.model.entity.CategoryEntity;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.florescu.android.rangeseekbar.RangeSeekBar;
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

/** Searching: the search hub, goods lists with their tabs, the filter, suppliers and purchasers. */
@RunWith(RobolectricTestRunner.class)
public class GoodsSearchTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = TestNet.server();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static View root(Activity a) {
        // The decor view covers the title bar as well as the content, so ids anywhere in the
        // window can be found from it.
        return a.getWindow().getDecorView();
    }

    /** The goods titles a list shows. */
    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < count(list); i++) {
            // getView with a null convertView inflates a new row for each position, so titles
            // reflects the adapter's data even for rows not on screen.
            out.add(text(rows(list).getView(i, null, list), R.id.goods_title_tv));
        }
        return out;
    }

    /** The list of a goods list tab, once the tab exists. */
    private static ListView tabList(Activity a, int tab) throws InterruptedException {
        // page takes a FragmentActivity, hence the cast; a tab's fragment view appears only after
        // the pager creates it, so the wait comes first.
        until(() -> page((android.support.v4.app.FragmentActivity) a, tab) != null);
        return (ListView) page((android.support.v4.app.FragmentActivity) a, tab).findViewById(R.id.content_lv);
    }

    /** Waits until a tab shows titles other than {@code before}, and returns them. */
    private static List<String> next(ListView list, List<String> before) throws InterruptedException {
        // Comparing with before lets callers wait for a reload after a sort, filter or new search;
        // with null, the first non-empty content is accepted.
        until(() -> count(list) > 0 && !titles(list).equals(before));
        return titles(list);
    }

    private static void search(Activity a, String keywords) {
        ((EditText) a.findViewById(R.id.search_et)).setText(keywords);
        // Tapping the search icon runs the search on whatever the field holds, including an empty
        // string.
        a.findViewById(R.id.search_iv).performClick();
    }

    private static TextView storeName(ListView list, int i) {
        // Reads the store name from a newly inflated row, as titles does for goods.
        return (TextView) rows(list).getView(i, null, list).findViewById(R.id.store_name_tv);
    }

    @Test
    public void searchHubRefusesAnEmptyKeywordKeepsHistoryAndOpensTheListOfTheChosenType() throws Exception {
        // From home through the category tree, whose floating menu has the search button.
        Intent intent = tapHomeLink(server, CategoryBrowseTest.home(), "找产品");
        // The category tree screen opened from home carries the floating menu that leads to
        // search.
        SecondCategoryListActivity tree = Robolectric.buildActivity(SecondCategoryListActivity.class, intent).setup().get();
        ViewGroup content = (ViewGroup) tree.findViewById(android.R.id.content);
        // The floating button sits in the content frame rather than the layout, so it is found by
        // type; clicking it opens the menu that holds sab_search.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatingActionButton) {
                content.getChildAt(i).performClick();
                break;
            }
        }
        tree.findViewById(R.id.sab_search).performClick();
        intent = shadowOf(tree).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        SearchActivity hub = controller.get();
        ListView history = (ListView) hub.findViewById(R.id.content_lv);
        // Clearing history first makes the row counts below depend only on this test's searches.
        hub.findViewById(R.id.search_delete_iv).performClick();
        assertEquals(0, count(history));
        // The hub starts on the product type.
        assertEquals("产品", text(root(hub), R.id.search_type_tv));

        // An empty keyword only toasts; the assertNull shows no screen was started.
        search(hub, "");
        assertEquals(hub.getString(R.string.error_search_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hub).getNextStartedActivity());

        // Type: supplier.
        hub.findViewById(R.id.search_type_tv).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        types.findViewById(R.id.search_type_supplier_tv).performClick();
        // Picking a type closes the dialog and relabels the type field.
        assertTrue(!types.isShowing());
        assertEquals("供应商", text(root(hub), R.id.search_type_tv));
        search(hub, "果品");
        intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(StoreListActivity.class.getName(), intent.getComponent().getClassName());
        // A supplier search carries search_type 2, the same value passed to
        // StoreListActivity.buildIntent in the last test.
        assertEquals(2, intent.getIntExtra("search_type", 0));
        assertEquals("果品", intent.getStringExtra("search_keywords"));

        hub.findViewById(R.id.search_type_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.search_type_product_tv).performClick();
        search(hub, "土豆");
        intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("土豆", intent.getStringExtra("search_keywords"));

        // Back on the hub: the history, newest first; a row searches again with its own type.
        controller.pause().resume();
        history = (ListView) hub.findViewById(R.id.content_lv);
        assertEquals(2, count(history));
        assertEquals("土豆", text(rows(history).getView(0, null, history), R.id.search_history_item_tv));
        // Row 1 is the earlier supplier search; tapping it restores the supplier type and starts
        // the store list again.
        rows(history).getView(1, null, history).performClick();
        intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(StoreListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("果品", intent.getStringExtra("search_keywords"));
        assertEquals("供应商", text(root(hub), R.id.search_type_tv));

        hub.findViewById(R.id.search_delete_iv).performClick();
        assertEquals(0, count((ListView) hub.findViewById(R.id.content_lv)));

        // A hardware Enter searches once.
        EditText field = (EditText) hub.findViewById(R.id.search_et);
        field.setText("白菜");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Both the down and the up event are sent, yet only one intent is queued, as the
        // assertNull after shows.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("白菜", shadowOf(hub).getNextStartedActivity().getStringExtra("search_keywords"));
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void goodsListSortsItsTabsSwitchesToGridPagesAndSearchesAgain() throws Exception {
        ActivityController<GoodsListActivity> controller = Robolectric.buildActivity(GoodsListActivity.class,
                GoodsListActivity.buildIntent(RuntimeEnvironment.getApplication(), null, "土豆")).setup();
        GoodsListActivity list = controller.get();
        // 综合 newest first, 最热 most visited first, 价格 by lowest price (面议 last).
        assertEquals("[望城黄皮土豆, 湘潭红皮土豆, 湘潭黄心土豆]", next(tabList(list, 0), null).toString());
        assertEquals("[湘潭黄心土豆, 湘潭红皮土豆, 望城黄皮土豆]", next(tabList(list, 1), null).toString());
        assertEquals("[湘潭红皮土豆, 望城黄皮土豆, 湘潭黄心土豆]", next(tabList(list, 2), null).toString());
        // Row 1 of the first tab is 湘潭红皮土豆, per the order above; its price, region and good_id 9
        // are checked next.
        View row = rows(tabList(list, 0)).getView(1, null, tabList(list, 0));
        assertEquals("￥1.5元/斤", text(row, R.id.goods_price_tv));
        assertEquals("面议", text(rows(tabList(list, 0)).getView(2, null, tabList(list, 0)), R.id.goods_price_tv));
        assertEquals("湖南省 湘潭市 湘潭县", text(row, R.id.goods_desc_tv));
        row.performClick();
        intent(list, GoodsDetailActivity.class, "good_id", "9");

        // List / grid.
        list.findViewById(R.id.switch_iv).performClick();
        for (int tab = 0; tab < 3; tab++) {
            assertEquals(View.VISIBLE, page(list, tab).findViewById(R.id.content_gv).getVisibility());
            assertEquals(View.GONE, page(list, tab).findViewById(R.id.content_lv).getVisibility());
        }
        list.findViewById(R.id.switch_iv).performClick();
        assertEquals(View.VISIBLE, page(list, 0).findViewById(R.id.content_lv).getVisibility());

        // A new search from its own title bar reaches the same screen (singleTop): nothing found.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, list.getPackageManager()
                .getActivityInfo(new ComponentName(list, GoodsListActivity.class), 0).launchMode);
        search(list, "椰子");
        Intent again = shadowOf(list).getNextStartedActivity();
        // newIntent passes the intent to the running activity as a singleTop relaunch would, so
        // the same list activity searches again.
        controller.newIntent(again);
        until(() -> list.findViewById(R.id.empty_content_ll).getVisibility() == View.VISIBLE);
        assertEquals("没有找到与“椰子”相关的产品信息", text(root(list), R.id.empty_content_tip_tv));
        // The empty state offers a publish button as well as the tip.
        assertEquals("发布产品", text(list.findViewById(R.id.empty_content_ll), R.id.search_bottom_jump2));

        // The same keyword again is refused.
        controller.newIntent(GoodsListActivity.buildIntent(list, null, "椰子"));
        assertEquals(list.getString(R.string.error_search_duplicate), ShadowToast.getTextOfLatestToast());

        // Every listed goods (12): ten, then the last two on the next page, then the end-of-list footer.
        controller.newIntent(GoodsListActivity.buildIntent(list, null, "湘潭"));
        assertEquals(View.GONE, list.findViewById(R.id.empty_content_ll).getVisibility());
        ListView all = tabList(list, 0);
        assertEquals(6, next(all, titles(all)).size());
        GoodsListActivity everything = Robolectric.buildActivity(GoodsListActivity.class,
                GoodsListActivity.buildIntent(RuntimeEnvironment.getApplication(), null, "")).setup().get();
        ListView first = tabList(everything, 0);
        assertEquals(10, next(first, null).size());
        GoodsListFragment tab0 = (GoodsListFragment) everything.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.moretab_viewPager + ":0");
        assertTrue(tab0.canLoadData());
        // Calls the paging callback directly instead of scrolling; afterwards the list holds 12
        // rows and canLoadData is false.
        tab0.onPageChanging(10, 2);
        until(() -> count(first) == 12);
        assertEquals("[湖南冰糖橙, 岳麓山新鲜大白菜]", titles(first).subList(10, 12).toString());
        assertTrue(!tab0.canLoadData());
        // The adapter's last position is the end-of-list footer rather than a goods row.
        assertNotNull(first.getAdapter().getView(first.getAdapter().getCount() - 1, null, first).findViewById(R.id.no_more_result_ll));
    }

    private static void intent(Activity from, Class<?> cls, String key, String value) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        assertEquals(value, i.getStringExtra(key));
    }

    @Test
    public void filterNarrowsTheGoodsByCategoryAttributesPriceAndRegion() throws Exception {
        // The region picker used in round 3 needs the province list loaded first.
        until(() -> AreaHelper.getProvincesResponse() != null);
        // A category reached through the tree, so its parent is known locally.
        ThirdCategoryListActivity third = Robolectric.buildActivity(ThirdCategoryListActivity.class,
                ThirdCategoryListActivity.buildIntent(RuntimeEnvironment.getApplication(), "蔬菜", 1, 0)).setup().get();
        // The frequent-category chips fill in asynchronously.
        ViewGroup chips = (ViewGroup) third.findViewById(R.id.frequent_category_vg);
        until(() -> chips.getChildCount() > 0);
        // The first chip opens the goods list for that category; its intent is taken from the
        // category screen.
        chips.getChildAt(0).performClick();
        ActivityController<GoodsListActivity> controller = Robolectric.buildActivity(GoodsListActivity.class,
                shadowOf(third).getNextStartedActivity()).setup();
        GoodsListActivity list = controller.get();
        ListView lv = tabList(list, 0);
        List<String> shown = next(lv, null);
        assertEquals(5, shown.size());

        // 1. Category 根茎类 (from the picker) and the attribute 现货.
        list.findViewById(R.id.filter_iv).performClick();
        Intent filterIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filterIntent.getComponent().getClassName());
        // The filter receives the same 1 that was the second argument of
        // ThirdCategoryListActivity.buildIntent above.
        assertEquals(1, filterIntent.getIntExtra("second_category_id", 0));
        FilterActivity filter = filter(filterIntent);
        ListView filterRows = (ListView) filter.findViewById(R.id.content_lv);
        // The goods filter has three rows, used below as region (0), category (1) and attributes
        // (2).
        assertEquals(3, count(filterRows));
        // The price range shows for a goods filter; the store filter in the last test hides it.
        assertEquals(View.VISIBLE, filter.findViewById(R.id.price_range_ll).getVisibility());

        filterRow(filter, 1).performClick();
        Intent chooseIntent = shadowOf(filter).getNextStartedActivity();
        assertEquals(CategoryChooseActivity.class.getName(), chooseIntent.getComponent().getClassName());
        CategoryChooseActivity chooser = Robolectric.buildActivity(CategoryChooseActivity.class, chooseIntent).setup().get();
        ViewGroup choices = (ViewGroup) chooser.findViewById(R.id.frequent_category_vg);
        until(() -> choices.getChildCount() > 0);
        assertEquals("[叶菜类, 根茎类]", texts(choices).toString());
        // The filter row updates without the test handing back any result, so the chooser reaches
        // the still-open filter directly.
        choices.getChildAt(1).performClick();
        assertEquals("根茎类", text(filterRow(filter, 1), R.id.filter_item_right_tv));

        filterRow(filter, 2).performClick();
        Dialog attrs = ShadowDialog.getLatestDialog();
        tag(attrs, "现货").performClick();
        attrs.findViewById(R.id.confirm).performClick();
        assertEquals("现货", text(filterRow(filter, 2), R.id.filter_item_right_tv));
        // Category and attribute together leave one goods out of the five.
        shown = apply(controller, filterIntent, filter, lv, shown);
        assertEquals("[湘潭白萝卜]", shown.toString());

        // 2. The choices come back; the attribute off, a price range instead.
        list.findViewById(R.id.filter_iv).performClick();
        filterIntent = shadowOf(list).getNextStartedActivity();
        filter = filter(filterIntent);
        // A new filter activity shows the earlier choices, so they travel with the intent the list
        // starts.
        assertEquals("根茎类", text(filterRow(filter, 1), R.id.filter_item_right_tv));
        assertEquals("现货", text(filterRow(filter, 2), R.id.filter_item_right_tv));
        // Cancel leaves the choice as it was.
        filterRow(filter, 2).performClick();
        attrs = ShadowDialog.getLatestDialog();
        tag(attrs, "现货").performClick();
        // Cancel drops the deselection made in the dialog, which the reopened dialog's selected
        // chip confirms.
        attrs.findViewById(R.id.cancel).performClick();
        filterRow(filter, 2).performClick();
        attrs = ShadowDialog.getLatestDialog();
        assertTrue(tag(attrs, "现货").isSelected());
        // Tapping the chip again and confirming removes the attribute for real.
        tag(attrs, "现货").performClick();
        attrs.findViewById(R.id.confirm).performClick();
        RangeSeekBar bar = (RangeSeekBar) filter.findViewById(R.id.price_range_rsb);
        bar.setSelectedMinValue(1f);
        // With the attribute gone and price limited to 1 to 1.4, only 望城黄皮土豆 stays; 湘潭红皮土豆 at 1.5
        // is outside the range.
        bar.setSelectedMaxValue(1.4f);
        shown = apply(controller, filterIntent, filter, lv, shown);
        assertEquals("[望城黄皮土豆]", shown.toString());

        // 3. A region with no such goods: the picker's first choice (广东省, any city).
        list.findViewById(R.id.filter_iv).performClick();
        filterIntent = shadowOf(list).getNextStartedActivity();
        filter = filter(filterIntent);
        filterRow(filter, 0).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup pickerRoot = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) pickerRoot.getChildAt(0)).getChildAt(2).performClick();
        assertEquals("广东省", text(filterRow(filter, 0), R.id.filter_item_right_tv));
        filter.findViewById(R.id.confirm).performClick();
        // The result's config holds the picked region and still carries the minimum price of 1
        // from round 2, so each round adds to the earlier choices.
        assertEquals(440000, ((FilterActivity.FilterConfig) shadowOf(filter).getResultIntent()
                .getSerializableExtra("filter_config")).regionId);
        assertEquals(1f, ((FilterActivity.FilterConfig) shadowOf(filter).getResultIntent()
                .getSerializableExtra("filter_config")).minPrice, 0f);
        // The result is handed to the list as the system would on return; no goods match, so the
        // empty state shows.
        shadowOf(list).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        until(() -> list.findViewById(R.id.empty_content_ll).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_content_ll).getVisibility());
        // Destroying every filter this test built drops their EventBus registrations.
        for (ActivityController<FilterActivity> c : filters) {
            c.destroy();
        }
    }

    /** The filters started by a test; destroyed at its end, which unregisters them from EventBus. */
    private final List<ActivityController<FilterActivity>> filters = new ArrayList<ActivityController<FilterActivity>>();

    private FilterActivity filter(Intent intent) {
        // Each filter is kept in the list so the test can destroy it at the end.
        ActivityController<FilterActivity> c = Robolectric.buildActivity(FilterActivity.class, intent).setup();
        filters.add(c);
        return c.get();
    }

    private static View filterRow(FilterActivity filter, int i) {
        ListView rows = (ListView) filter.findViewById(R.id.content_lv);
        // A newly inflated row shows the text the adapter currently holds for that filter row.
        return rows(rows).getView(i, null, rows);
    }

    /** The attribute chip of a tag dialog with this name. */
    private static View tag(Dialog dialog, String name) {
        // The dialog groups attributes, each group holding its chips in attr_tags_vg; the search
        // goes through all groups, matching the chip text exactly.
        ViewGroup groups = (ViewGroup) dialog.findViewById(R.id.dialog_tags_ll);
        for (int g = 0; g < groups.getChildCount(); g++) {
            ViewGroup tags = (ViewGroup) groups.getChildAt(g).findViewById(R.id.attr_tags_vg);
            for (int t = 0; t < tags.getChildCount(); t++) {
                if (name.equals(((TextView) tags.getChildAt(t)).getText().toString())) {
                    return tags.getChildAt(t);
                }
            }
        }
        // Fails the test with the missing name rather than returning null.
        throw new AssertionError("no tag " + name);
    }

    /** Confirms the filter, hands its result to the list as the system does, and waits for the new rows. */
    private static List<String> apply(ActivityController<GoodsListActivity> controller, Intent filterIntent,
                                      FilterActivity filter, ListView lv, List<String> before) throws InterruptedException {
        filter.findViewById(R.id.confirm).performClick();
        // Confirm must both finish the filter and set RESULT_OK before the result is handed on.
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // Delivered through the list's shadow with the original filter intent, as the system would
        // on return.
        shadowOf(controller.get()).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // Waits for titles different from before, so a filter that leaves the rows unchanged is
        // not seen as a reload.
        return next(lv, before);
    }

    @Test
    public void suppliersAndPurchasersAreSearchedFilteredAndOpened() throws Exception {
        // Type 2 with 果品 finds a single shop.
        ActivityController<StoreListActivity> controller = Robolectric.buildActivity(StoreListActivity.class,
                StoreListActivity.buildIntent(RuntimeEnvironment.getApplication(), 2, "果品")).setup();
        StoreListActivity stores = controller.get();
        ListView lv = (ListView) stores.findViewById(R.id.content_lv);
        until(() -> count(lv) > 0);
        assertEquals(1, count(lv));
        View row = rows(lv).getView(0, null, lv);
        assertEquals("湘潭果品合作社", text(row, R.id.store_name_tv));
        assertEquals("湖南省 湘潭市 雨湖区", text(row, R.id.store_desc_tv));
        assertEquals("[实名认证, 合作社]", texts((ViewGroup) row.findViewById(R.id.store_tags_vg)).toString());
        // A supplier row counts its published goods.
        assertEquals("产品 6 个", text(row, R.id.store_publish_counts_tv));
        row.performClick();
        intent(stores, SupplierDetailActivity.class, "supplier_id", "2");

        // The filter of a store search: region and attributes only; of the two shops selling 白菜, 经销商 leaves the first.
        stores.findViewById(R.id.filter_iv).performClick();
        Intent filterIntent = shadowOf(stores).getNextStartedActivity();
        FilterActivity filter = filter(filterIntent);
        // The store filter has two rows: region and attributes.
        assertEquals(2, count((ListView) filter.findViewById(R.id.content_lv)));
        assertEquals(View.GONE, filter.findViewById(R.id.price_range_ll).getVisibility());
        filterRow(filter, 1).performClick();
        Dialog attrs = ShadowDialog.getLatestDialog();
        tag(attrs, "经销商").performClick();
        attrs.findViewById(R.id.confirm).performClick();
        // The filter is confirmed before the new search, and its result is handed over only after
        // the 白菜 search shows two shops, so it narrows that search rather than the 果品 one.
        filter.findViewById(R.id.confirm).performClick();
        controller.newIntent(StoreListActivity.buildIntent(stores, 2, "白菜"));
        until(() -> count((ListView) stores.findViewById(R.id.content_lv)) == 2);
        shadowOf(stores).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        until(() -> count((ListView) stores.findViewById(R.id.content_lv)) == 1
                && "绿源蔬果店".equals(storeName((ListView) stores.findViewById(R.id.content_lv), 0).getText().toString()));
        assertEquals("绿源蔬果店", storeName((ListView) stores.findViewById(R.id.content_lv), 0).getText().toString());
        // Only this test's one filter is open, so the first entry is the one to destroy.
        filters.get(0).destroy();

        // Nothing found.
        StoreListActivity none = Robolectric.buildActivity(StoreListActivity.class,
                StoreListActivity.buildIntent(RuntimeEnvironment.getApplication(), 2, "海鲜")).setup().get();
        // With no match the list shows the empty state, its tip naming the keyword and the
        // supplier type.
        until(() -> none.findViewById(R.id.empty_content_ll).getVisibility() == View.VISIBLE);
        assertEquals("没有找到与“海鲜”相关的供应商信息", text(root(none), R.id.empty_content_tip_tv));

        // Purchasers: the users with open purchases; a row opens the purchaser's page.
        StoreListActivity buyers = Robolectric.buildActivity(StoreListActivity.class,
                StoreListActivity.buildIntent(RuntimeEnvironment.getApplication(), 3, "湘潭")).setup().get();
        ListView blv = (ListView) buyers.findViewById(R.id.content_lv);
        until(() -> count(blv) > 0);
        assertEquals(1, count(blv));
        View buyer = rows(blv).getView(0, null, blv);
        assertEquals("湘潭果品合作社", text(buyer, R.id.store_name_tv));
        // For a purchaser the count row starts with 采购 instead of counting products.
        assertTrue(text(buyer, R.id.store_publish_counts_tv).startsWith("采购"));
        buyer.performClick();
        // A purchaser row opens PurchaserInfoActivity with purch_id rather than the supplier page.
        intent(buyers, PurchaserInfoActivity.class, "purch_id", "2");
    }
}
