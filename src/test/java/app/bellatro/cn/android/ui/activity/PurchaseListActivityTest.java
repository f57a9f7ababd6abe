/*
 * Robolectric tests for the purchase list screen, run against a stub HTTP server that is started
 * once for the class. The home activity is opened on its purchase tab. The tab's H5 page is then
 * fetched over HTTP, and one link's onclick payload is handed to the tab's web view, as the page's
 * script would do. The intent that this starts is built into a PurchaseListActivity, and the tests
 * poll through TestNet until the asynchronous load fills the list. A title-bar search restarts the
 * same instance through the controller's newIntent, and the filter's answer is delivered back
 * through receiveResult.
 */
package app.bellatro.cn.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.TestNet;
import app.bellatro.cn.android.ui.fragment.PurchaseFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Purchases listed and searched from the purchase tab's H5 page, the filter, a new search. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseListActivityTest {
    /**
     * One stub server serves every test in the class; the tab page, the list loads and the
     * searches all reach it through TestNet.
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

    /** The home screen on its purchase tab. */
    static HomeActivity purchaseTab() throws InterruptedException {
        // Under Robolectric, launch only records the start, so the intent is pulled from the
        // application's started-activity queue and built by hand; setup() runs it through create,
        // start and resume.
        HomeActivity.launch(RuntimeEnvironment.getApplication(), HomeActivity.TAB_PURCHASE);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Lets the tab's pending work run before callers read or tap its page.
        TestNet.settle();
        return home;
    }

    /**
     * Taps the link labelled {@code label} of the purchase tab's page: the JSON its onclick hands to
     * window.h5common.js2java goes to the tab's AlohaWebView, as the page's script does.
     */
    static void tapPageLink(HomeActivity home, String label) throws Exception {
        // The markup is read straight from the stub server because Robolectric's WebView neither
        // renders pages nor runs their scripts.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestNet.port() + "/h5/go2purchase.action").openConnection();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[8192];
            int n;
            // Copies until read returns -1 at end of stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        // Decoded as UTF-8 so that the Chinese link labels in the page match the label passed in.
        String html = new String(out.toByteArray(), StandardCharsets.UTF_8);
        // Finds the onclick attribute on the anchor whose text is exactly the label; Pattern.quote
        // makes regex characters in the label match literally. The attribute value can hold no raw
        // double quote, so the quotes inside it arrive as entities.
        Matcher m = Pattern.compile("onclick=\"([^\"]*)\">" + Pattern.quote(label) + "</a>").matcher(html);
        assertTrue("link " + label, m.find());
        // Undoes the entity escaping with &amp; replaced last, so that "&amp;quot;" becomes the
        // text "&quot;" rather than a quote character.
        String js = m.group(1).replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        // Keeps what lies between "JSON.stringify(" and the last "));return false;". For example,
        // js2java(JSON.stringify({"a":1}));return false; yields {"a":1}. lastIndexOf keeps any
        // closing brackets inside the JSON; if a marker is absent, substring throws.
        String json = js.substring(js.indexOf("JSON.stringify(") + "JSON.stringify(".length(), js.lastIndexOf("));return false;"));
        // The purchase tab is looked up by its fragment tag; the cast throws if another fragment
        // holds that tag.
        PurchaseFragment tab = (PurchaseFragment) home.getSupportFragmentManager().findFragmentByTag("home_tab_1");
        ((AlohaWebView) tab.getView().findViewById(R.id.fragment_base_web_content)).js2java(json);
    }

    /**
     * ListView wraps its adapter in HeaderViewListAdapter once headers or footers are added.
     * Unwrapping makes position 0 the first purchase rather than a header.
     */
    static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row; the listeners that getView
        // sets on it still fire on performClick.
        return rows(list).getView(position, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int count(ListView list) {
        // Reports 0 until the load sets an adapter, so waitFor predicates can poll from the first
        // moment without a null adapter.
        return list.getAdapter() == null ? 0 : rows(list).getCount();
    }

    @Test
    public void categoryFromThePurchaseTabListsItsPurchasesAndRowsOpenDetailAndPurchaser() throws Exception {
        HomeActivity home = purchaseTab();
        tapPageLink(home, "水果");
        // Tapping the category link makes the home activity start the list; the intent carries the
        // category.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PurchaseListActivity.class.getName(), intent.getComponent().getClassName());

        // The captured intent has to be built here, because Robolectric records the start but
        // doesn't launch the activity.
        ActivityController<PurchaseListActivity> controller = Robolectric.buildActivity(PurchaseListActivity.class, intent).setup();
        PurchaseListActivity list = controller.get();
        ListView lv = (ListView) list.findViewById(R.id.content_lv);
        TestNet.waitFor(() -> count(lv) > 0);
        // The chosen category appears as the text of the search box.
        assertEquals("水果", text(list.getWindow().getDecorView(), R.id.search_et));
        assertEquals(1, count(lv));
        View row = row(lv, 0);
        assertEquals("采购优质脐橙 20 吨", text(row, R.id.purchase_title_tv));
        assertEquals("湘潭果品合作社", text(row, R.id.purchaser_name_tv));
        assertEquals("湖南省 湘潭市 雨湖区", text(row, R.id.purchase_desc_tv));
        ViewGroup tags = (ViewGroup) row.findViewById(R.id.purchaser_tags_vg);
        assertEquals("长期采购", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("需要发票", ((TextView) tags.getChildAt(1)).getText().toString());
        // Checks only that the quote count text contains 2, so the wording around the number can
        // change.
        assertTrue(text(row, R.id.purchase_quote_counts_tv).contains("2"));

        // The row has two tap targets: the info area opens the detail with purchase_id, and the
        // purchaser area opens PurchaserInfoActivity with purch_id.
        row.findViewById(R.id.purchase_info_ll).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(PurchaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("purchase_id"));
        row.findViewById(R.id.purchaser_ll).performClick();
        Intent purchaser = shadowOf(list).getNextStartedActivity();
        assertEquals(PurchaserInfoActivity.class.getName(), purchaser.getComponent().getClassName());
        assertEquals("2", purchaser.getStringExtra("purch_id"));

        // A search typed in the title bar leaves the category: 白菜 is not under 水果.
        ((TextView) list.findViewById(R.id.search_et)).setText("白菜");
        list.findViewById(R.id.search_iv).performClick();
        // The search tap starts PurchaseListActivity again. Delivering that intent through
        // newIntent on the same controller reuses the instance, so lv is still the list on screen.
        controller.newIntent(shadowOf(list).getNextStartedActivity());
        // Waits on the first title, not on the count, because the category's rows stay in place
        // until the new results replace them.
        TestNet.waitFor(() -> count(lv) > 0 && "长期收购白菜、土豆".equals(text(row(lv, 0), R.id.purchase_title_tv)));
        assertEquals("长期收购白菜、土豆", text(row(lv, 0), R.id.purchase_title_tv));
    }

    @Test
    public void aNewSearchFromTheTitleBarThenTheFilter() throws Exception {
        // The search hub opens the list with the keywords typed there.
        ActivityController<PurchaseListActivity> controller = Robolectric.buildActivity(PurchaseListActivity.class,
                PurchaseListActivity.buildIntent(RuntimeEnvironment.getApplication(), null, "脐橙")).setup();
        // The activity was opened straight from buildIntent with keywords and no category, without
        // going through the home tab.
        PurchaseListActivity list = controller.get();
        ListView lv = (ListView) list.findViewById(R.id.content_lv);
        // Polls until the asynchronous keyword search has filled the list.
        TestNet.waitFor(() -> count(lv) > 0);
        assertEquals("采购优质脐橙 20 吨", text(row(lv, 0), R.id.purchase_title_tv));

        // A search typed in the title bar opens the list again; singleTop brings it to onNewIntent.
        TextView search = (TextView) list.findViewById(R.id.search_et);
        search.setText("白菜");
        list.findViewById(R.id.search_iv).performClick();
        Intent again = shadowOf(list).getNextStartedActivity();
        assertEquals(PurchaseListActivity.class.getName(), again.getComponent().getClassName());
        controller.newIntent(again);
        // The count is already above zero from the first search, so only the changed first title
        // shows that the new results have arrived.
        TestNet.waitFor(() -> "长期收购白菜、土豆".equals(text(row(lv, 0), R.id.purchase_title_tv)));
        assertEquals(1, count(lv));
        assertEquals("长期收购白菜、土豆", text(row(lv, 0), R.id.purchase_title_tv));

        // The filter is FilterActivity for purchases; its result narrows the search to a region.
        list.findViewById(R.id.filter_iv).performClick();
        // The filter is started for a result; the shadow returns the intent together with its
        // request code.
        Intent filter = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        // getIntExtra returns 0 if search_type is missing, so the assert fails unless the list set
        // the extra to 1.
        assertEquals(1, filter.getIntExtra("search_type", 0));
        FilterActivity.FilterConfig config = new FilterActivity.FilterConfig();
        // Only regionId is set; every other field keeps FilterConfig's default.
        config.regionId = 430300;
        // receiveResult matches the started intent to its request code and calls the activity's
        // onActivityResult with OK and the config.
        shadowOf(list).receiveResult(filter, Activity.RESULT_OK, new Intent().putExtra("filter_config", config));
        View empty = list.findViewById(R.id.empty_content_ll);
        // A keyword search narrowed to a region that has no matches shows the empty view instead
        // of rows; the test polls its visibility until the reload completes.
        TestNet.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The first tip quotes the search keyword back to the user.
        assertEquals("没有找到与“白菜”相关的采购信息", text(empty, R.id.empty_content_tip_tv));
        assertEquals(list.getString(R.string.no_fit_purchase), text(empty, R.id.search_bottom_tip1));
    }
}
