/*
 * Drives the selling screens under Robolectric against a stub HTTP server that is started once per
 * class from an edited copy of the seed data, and checks both what the screens show and what the
 * server stored. Tests log in through TestNet and build each next screen from the intent the
 * previous screen recorded. They read the server back through plain HttpURLConnection calls (get,
 * post, call) that return parsed JSON. Screens opened via open or track go into a shared static
 * list, which the @After method destroys after settling pending answers and dropping the cached
 * login, so every test logs in itself. Rows, popup entries and dialog views are found by the text
 * they show, not by their position.
 */
package app.bellatro.cn.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.TestNet;
import app.bellatro.cn.android.ui.widget.UpLoadImageDialog;
import app.bellatro.cn.services.area.AreaHelper;
import app.bellatro.cn.services.model.entity.CategoryEntity;
import app.bellatro.cn.services.model.entity.GoodsEntity;
import app.bellatro.cn.services.user.UserHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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

/**
 * Selling: the publish gate, publishing and editing a product, choosing its category, describing it,
 * my goods and their operations, picking one of them for a chat.
 */
@RunWith(RobolectricTestRunner.class)
public class SellTest {
    /**
     * Shared by all tests: it is created in startServer and stopped in stopServer. Its baseUrl
     * prefixes both the REST calls and the uploaded image URLs that assertions check.
     */
    private static StubServer server;
    /**
     * Temporary copy of the edited seed, kept so stopServer can delete it once the server is
     * stopped.
     */
    private static Path seed;

    /**
     * stubs/server from the seed with one change: 李四 (13800000002) holds a certificate but is no
     * 农采通 member, so that the gate's three answers can be seen (张三 is both, 王五 neither).
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // Reads the whole seed as UTF-8 into a mutable Gson tree, so one user entry can be edited
        // in place before it is written back out.
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Matches users by their phone string; if no user has that phone, nothing changes and the
        // seed is written unchanged.
        for (JsonElement u : root.getAsJsonArray("users")) {
            if ("13800000002".equals(u.getAsJsonObject().get("phone").getAsString())) {
                // Sets status 1 on the first authStatus entry only; getAsJsonArray or get(0)
                // throws if that user has no such array or it is empty.
                u.getAsJsonObject().getAsJsonArray("authStatus").get(0).getAsJsonObject().addProperty("status", 1);
            }
        }
        // A fresh temp file on each run, so the seed under stubs/server is never overwritten.
        seed = Files.createTempFile("sell-seed", ".json");
        Files.write(seed, root.toString().getBytes(StandardCharsets.UTF_8));
        // The seed path reaches TestNet.server() through a system property. The finally clears it
        // even when startup throws, so it does not linger in the JVM after this class starts its
        // server.
        System.setProperty("stubserver.seed", seed.toString());
        try {
            server = TestNet.server();
        } finally {
            System.clearProperty("stubserver.seed");
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Stops the server before deleting its seed; deleteIfExists does not fail if the file is
        // already gone.
        server.stop();
        Files.deleteIfExists(seed);
    }

    /** Screens a test opened. The lists of my goods among them reload on any response posted on the bus (a later log-in or -out too): all are destroyed after the test. */
    private static final List<ActivityController<?>> lists = new ArrayList<ActivityController<?>>();

    /**
     * Registers the controller for teardown in logOut and returns its activity, so callers can
     * chain buildActivity(...).setup() straight into it.
     */
    private static <T extends Activity> T track(ActivityController<T> c) {
        lists.add(c);
        return c.get();
    }

    /**
     * Runs after each test in a fixed order: settle, destroy every tracked screen, forget them,
     * then drop the cached login.
     */
    @After
    public void logOut() throws InterruptedException {
        TestNet.settle(); // answers still on their way land in this test, not in the next one's start
        for (ActivityController<?> c : lists) {
            // Walks each screen through pause, stop and destroy in Android's lifecycle order
            // before the list of controllers is cleared.
            c.pause().stop().destroy();
        }
        lists.clear();
        // Caches null as the login response; each test begins with its own TestNet.login instead
        // of reusing this one's user.
        UserHelper.cacheUserLoginResponse(null);
    }

    // ---- jobs ----------------------------------------------------------------------------------

    @Test
    public void releaseGoodsInTheMineTabOpensThePublishFormForACertifiedMember() throws Exception {
        TestNet.login("13800000001", "123456");
        // launch only records the start on the application; the next line builds HomeActivity from
        // that recorded intent, because Robolectric does not run started activities by itself.
        HomeActivity.launch(app(), HomeActivity.TAB_MINE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        // Settling lets the Mine tab's startup requests answer; draining then drops whatever home
        // started meanwhile, so the later peek sees only the start caused by the button click.
        TestNet.settle();
        drain(home);

        home.findViewById(R.id.mine_release_goods).performClick();
        // The start arrives after the gate's server answer, so the test polls until a start is
        // recorded before open consumes it.
        TestNet.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        ProductPublishActivity form = open(home, ProductPublishActivity.class);
        assertEquals("发布产品", text(form, R.id.title_tv));
        // A new product's form has no goodid extra, so getIntExtra returns its default 0; the edit
        // test instead expects the product's id here.
        assertEquals(0, form.getIntent().getIntExtra("goodid", 0));
    }

    /**
     * Fills every field of the publish form through its own pickers, dialogs and uploads, then
     * compares the product the server stored with what was entered.
     */
    @Test
    public void publishAProductFromTheFormStoresEveryFieldAndOpensMyGoods() throws Exception {
        TestNet.login("13800000001", "123456");
        // The form is built only once AreaHelper holds the provinces response, so area data is
        // there when setup fills the region text asserted next.
        TestNet.waitFor(() -> AreaHelper.getProvincesResponse() != null);
        ProductPublishActivity form = Robolectric.buildActivity(ProductPublishActivity.class,
                ProductPublishActivity.buildIntent(app())).setup().get();
        // The ship region and address come from the profile.
        assertEquals("湖南省-长沙市-岳麓区", text(form, R.id.dress_province_tv));
        assertEquals("麓山南路 18 号", text(form, R.id.dress_tv));

        setText(form, R.id.roduct_name_tv, "大果冰糖橙");
        // The category by keyword: a level-4 match is taken at once.
        form.findViewById(R.id.three_categpry_ll).performClick();
        // open builds the screen from the start the click recorded, so each click must be followed
        // by exactly one open for the expected class, or the class assertion fails.
        ProductCategoryChooseActivity chooser = open(form, ProductCategoryChooseActivity.class);
        setText(chooser, R.id.et_search, "橙子");
        // Popup entries are path strings in the shape 水果>柑橘类>橙子, which clickPopupRow compares
        // whole.
        ListView found = popupList(chooser);
        clickPopupRow(found, "水果>柑橘类>橙子");
        // A fourth-level match finishes the chooser and hands 橙子 straight back to the form, with
        // no fourth-level screen in between.
        assertTrue(chooser.isFinishing());
        assertEquals("橙子", text(form, R.id.three_category_id_tv));

        // A packaged unit asks for the net weight.
        form.findViewById(R.id.unit_ll).performClick();
        // dialogList reads the list of the newest dialog, which here is the one the unit row just
        // opened.
        clickRow(dialogList(), "箱");
        assertEquals("箱", text(form, R.id.product_unit_tv));
        // The first tier's caption follows the unit: 箱 becomes 箱以上.
        assertEquals("箱以上", text(form, R.id.unit_start_title1_tv));
        // Picking 箱 reveals the net-weight row; its value and unit are stored as separate fields,
        // suttle and suttleUnit.
        assertEquals(View.VISIBLE, form.findViewById(R.id.rl_suttle).getVisibility());
        form.findViewById(R.id.ll_suttle).performClick();
        clickRow(dialogList(), "斤");
        setText(form, R.id.et_suttle, "10");
        setText(form, R.id.count_tv, "200");

        // Two rounds of add-then-upload; each open inside uploadPicture consumes the dialog start
        // of its own round's click, so the clicks cannot be batched.
        for (int i = 0; i < 2; i++) {
            form.findViewById(R.id.product_add_iv).performClick();
            uploadPicture(form);
        }
        // Thumbnails are added after the uploads answer, so the child count is polled before it is
        // asserted.
        TestNet.waitFor(() -> ((ViewGroup) form.findViewById(R.id.upload_image_ll)).getChildCount() == 2);
        assertEquals(2, ((ViewGroup) form.findViewById(R.id.upload_image_ll)).getChildCount());

        // Tiers go in out of order, 50 at 30 and 10 at 32.50. The stored priceRange comes back
        // sorted by start, and the 10 tier ends at 49, one below the next tier's start.
        setText(form, R.id.unit_start_1_tv, "50");
        setText(form, R.id.price_start_1_tv, "30");
        setText(form, R.id.unit_start_2_tv, "10");
        setText(form, R.id.price_start_2_tv, "32.50");

        form.findViewById(R.id.product_detail_rl).performClick();
        ProductDescEditActivity editor = open(form, ProductDescEditActivity.class);
        setText(editor, R.id.product_detail_et, "皮薄多汁");
        // Submitting finishes the editor; the text reaches the form and is stored as HTML, as the
        // description check below shows.
        editor.findViewById(R.id.submit).performClick();
        assertTrue(editor.isFinishing());

        form.findViewById(R.id.shuxin_rl).performClick();
        // The tag picker is a dialog, so its choices are found by their visible text inside its
        // decor view.
        Dialog tags = ShadowDialog.getLatestDialog();
        viewWithText(tags.getWindow().getDecorView(), "有机认证").performClick();
        viewWithText(tags.getWindow().getDecorView(), "现货").performClick();
        tags.findViewById(R.id.confirm).performClick();
        assertTrue(text(form, R.id.shuxin_tv).contains("现货"));

        setText(form, R.id.logistics_tv, "顺丰冷链");
        form.findViewById(R.id.limit_time_tv).performClick();
        // expirty_type4 shows 三个月 on the form and is stored as expiryDateType 4.
        ShadowDialog.getLatestDialog().findViewById(R.id.expirty_type4).performClick();
        assertEquals("三个月", text(form, R.id.limit_time_tv));

        // A harmless mistake: a tier that starts above the stock is refused and nothing is sent.
        int before = myGoods(-1).get("totalCounts").getAsInt();
        // A first tier starting at 500 exceeds the stock of 200, and the form refuses it locally
        // with minCount_error.
        setText(form, R.id.unit_start_1_tv, "500");
        // The time of this click is the base of the wait before the second submit.
        long firstClick = System.currentTimeMillis();
        form.findViewById(R.id.submit).performClick();
        assertEquals(form.getString(R.string.minCount_error), ShadowToast.getTextOfLatestToast());
        // Lets any request in flight land, so the count comparison below is meaningful.
        TestNet.settle();
        assertFalse(form.isFinishing());
        assertEquals(before, myGoods(-1).get("totalCounts").getAsInt());

        setText(form, R.id.unit_start_1_tv, "50");
        // Worked example: if 400 ms passed since firstClick, the sleep is 3100 - 400 = 2700 ms;
        // max keeps it at 0 when the checks took longer than that.
        Thread.sleep(Math.max(0, firstClick + 3100 - System.currentTimeMillis())); // the button's 3 s debounce
        form.findViewById(R.id.submit).performClick();
        // Success finishes the form and starts my goods list, which open then builds.
        TestNet.waitFor(form::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        MyGoodsListActivity list = open(form, MyGoodsListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.content_lv);
        // The list fills asynchronously from the server, so rows are polled before they are read.
        TestNet.waitFor(() -> count(rows) > 0);
        assertEquals("大果冰糖橙", text(row(rows, 0), R.id.goods_title_tv));
        assertEquals("已上架", text(row(rows, 0), R.id.goods_status_tv));

        // GoodsPublicBean's JSON arrived field by field: the stored product says what the form held.
        JsonObject g = myGoods(-1).getAsJsonArray("models").get(0).getAsJsonObject();
        assertEquals(before + 1, myGoods(-1).get("totalCounts").getAsInt());
        assertEquals("大果冰糖橙", g.get("title").getAsString());
        // The level ids from the top category down to the chosen one, joined by |; 201 is the
        // level-3 id the category test also sees for 柑橘类.
        assertEquals("2|201|20101", g.get("categoryPath").getAsString());
        assertEquals("箱", g.get("unit").getAsString());
        assertEquals(200, g.get("stock").getAsInt());
        assertEquals("10", g.get("suttle").getAsString());
        assertEquals("斤", g.get("suttleUnit").getAsString());
        // images is a single ;-separated string; each entry is a URL under the server's /files/
        // path.
        String[] images = g.get("images").getAsString().split(";");
        assertEquals(2, images.length);
        assertTrue(images[0].startsWith(server.baseUrl() + "/files/"));
        JsonArray tiers = g.getAsJsonArray("priceRange");
        assertEquals(2, tiers.size());
        // Sorted tiers: the 10 tier runs from 10 to 49 at 32.5, and the 50 tier starts right after
        // it.
        assertEquals(10, tiers.get(0).getAsJsonObject().get("minRange").getAsInt());
        assertEquals(49, tiers.get(0).getAsJsonObject().get("maxRange").getAsInt());
        assertEquals(32.5, tiers.get(0).getAsJsonObject().get("price").getAsDouble(), 0.001);
        assertEquals(50, tiers.get(1).getAsJsonObject().get("minRange").getAsInt());
        // The region id and address come from the profile the form showed at the start, not from
        // any field edited here.
        assertEquals(430104, g.get("regionId").getAsInt());
        assertEquals("麓山南路 18 号", g.get("address").getAsString());
        assertEquals("顺丰冷链", g.get("logisticsDescription").getAsString());
        assertEquals(4, g.get("expiryDateType").getAsInt());
        // The description is stored as HTML, so it is rendered back to plain text and trimmed
        // before comparing.
        assertEquals("皮薄多汁", Html.fromHtml(g.get("description").getAsString()).toString().trim());
        List<String> tagIds = new ArrayList<String>();
        for (JsonElement t : g.getAsJsonArray("tags")) {
            tagIds.add(t.getAsJsonObject().get("id").getAsString());
        }
        // Exactly two tag ids, 101 and 301, for the two picked tags; the message prints the stored
        // tags and the form's tag text to show any mismatch.
        assertTrue(g.get("tags").toString() + " shown " + text(form, R.id.shuxin_tv), tagIds.contains("101") && tagIds.contains("301") && tagIds.size() == 2);
    }

    @Test
    public void editFromTheOperationsDialogFillsTheFormAndSavesUnderTheSameId() throws Exception {
        TestNet.login("13800000001", "123456");
        // Created straight through the REST API with productBody, so the values the form loads
        // below are that body's values.
        int id = publishDirectly("待编辑的白萝卜");
        // Taken after the insert, so the save can be shown not to add a second product.
        int total = myGoods(-1).get("totalCounts").getAsInt();
        MyGoodsListActivity list = track(Robolectric.buildActivity(MyGoodsListActivity.class,
                MyGoodsListActivity.buildIntent(app(), false)).setup());
        ListView rows = (ListView) list.findViewById(R.id.content_lv);
        TestNet.waitFor(() -> count(rows) > 0);
        // A row click opens the operations dialog; its edit entry starts the form with the
        // product's id.
        rowWithTitle(rows, "待编辑的白萝卜").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_tv).performClick();

        ProductPublishActivity form = open(list, ProductPublishActivity.class);
        assertEquals(id, form.getIntent().getIntExtra("goodid", 0));
        // The form loads the product by id from the server; an empty name means that answer has
        // not landed yet.
        TestNet.waitFor(() -> !text(form, R.id.roduct_name_tv).isEmpty());
        assertEquals("编辑产品", text(form, R.id.title_tv));
        assertEquals("待编辑的白萝卜", text(form, R.id.roduct_name_tv));
        // Category, quantity, unit, tier, region, address and tags all come from productBody:
        // categoryId 10202, stock 300, 斤, 100 at 1.5, region 430321, 产地仓库 and tag 201.
        assertEquals("萝卜", text(form, R.id.three_category_id_tv));
        assertEquals("300", text(form, R.id.count_tv));
        assertEquals("斤", text(form, R.id.product_unit_tv));
        assertEquals("100", text(form, R.id.unit_start_1_tv));
        assertEquals("1.5", text(form, R.id.price_start_1_tv));
        assertEquals(1, ((ViewGroup) form.findViewById(R.id.upload_image_ll)).getChildCount());
        // In edit mode the region is joined with spaces, where the new-product form joins it with
        // -.
        assertEquals("湖南省 湘潭市 湘潭县", text(form, R.id.dress_province_tv));
        assertEquals("产地仓库", text(form, R.id.dress_tv));
        assertEquals("冷链运输", text(form, R.id.shuxin_tv));

        setText(form, R.id.roduct_name_tv, "已编辑的白萝卜");
        form.findViewById(R.id.submit).performClick();
        TestNet.waitFor(form::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The save reloads the list; the product keeps its id.
        TestNet.waitFor(() -> hasTitle(rows, "已编辑的白萝卜"));
        assertTrue(hasTitle(rows, "已编辑的白萝卜"));
        assertFalse(hasTitle(rows, "待编辑的白萝卜"));
        JsonObject page = myGoods(-1);
        // The total is unchanged after the save, so the edit updated the product rather than
        // adding one.
        assertEquals(total, page.get("totalCounts").getAsInt());
        JsonObject g = byId(page, id);
        assertEquals("已编辑的白萝卜", g.get("title").getAsString());
        // The region from productBody survives an edit that changed only the title.
        assertEquals(430321, g.get("regionId").getAsInt());
    }

    @Test
    public void categoryByTreeOrKeywordReachesTheFormAndKeepsTheCallersRow() throws Exception {
        TestNet.login("13800000001", "123456");
        ProductPublishActivity form = Robolectric.buildActivity(ProductPublishActivity.class,
                ProductPublishActivity.buildIntent(app())).setup().get();
        form.findViewById(R.id.three_categpry_ll).performClick();
        ProductCategoryChooseActivity chooser = open(form, ProductCategoryChooseActivity.class);
        // Chips fill after the category request answers, so their count is polled.
        ViewGroup chips = (ViewGroup) chooser.findViewById(R.id.frequent_category_vg);
        TestNet.waitFor(() -> chips.getChildCount() > 0);
        assertEquals("叶菜类", ((TextView) chips.getChildAt(0)).getText().toString());
        // Another second-level category shows its own chips.
        clickRow((ListView) chooser.findViewById(R.id.second_category_listview), "水果");
        TestNet.waitFor(() -> viewWithText(chips, "柑橘类") != null);
        viewWithText(chips, "柑橘类").performClick();
        // A level-3 chip finishes the chooser and starts the fourth-level screen, passing the
        // level-3 id in threeCateGoryId, 201 for 柑橘类.
        assertTrue(chooser.isFinishing());

        FourCategoryChooseActivity four = open(chooser, FourCategoryChooseActivity.class);
        assertEquals(201, four.getIntent().getIntExtra("threeCateGoryId", 0));
        ViewGroup fourth = (ViewGroup) four.findViewById(R.id.frequent_category_vg);
        TestNet.waitFor(() -> fourth.getChildCount() > 0);
        assertNotNull(viewWithText(fourth, "橙子"));
        // The local filter offers the matching names only.
        setText(four, R.id.et_search, "柚");
        ListView matches = popupList(four);
        assertEquals(1, matches.getAdapter().getCount());
        clickPopupRow(matches, "柚子");
        assertTrue(four.isFinishing());
        // Picking at level four sets the form's category text, although the form started only the
        // first chooser.
        assertEquals("柚子", text(form, R.id.three_category_id_tv));

        // A level-3 keyword match goes on to the fourth level.
        form.findViewById(R.id.three_categpry_ll).performClick();
        ProductCategoryChooseActivity byKeyword = open(form, ProductCategoryChooseActivity.class);
        setText(byKeyword, R.id.et_search, "柑橘");
        clickPopupRow(popupList(byKeyword), "水果>柑橘类");
        // This keyword match is at level 3, so the chooser opens the fourth-level screen with 201
        // rather than returning a category.
        assertEquals(201, open(byKeyword, FourCategoryChooseActivity.class).getIntent().getIntExtra("threeCateGoryId", 0));

        // A purchase form's row 2 gets its category back with its position, by tree and by keyword.
        CategoryCatcher catcher = new CategoryCatcher();
        // Registered before either chooser is built and unregistered in finally, so a failed
        // assertion does not leave it on the default bus.
        EventBus.getDefault().register(catcher);
        try {
            ProductCategoryChooseActivity forRow = Robolectric.buildActivity(ProductCategoryChooseActivity.class,
                    ProductCategoryChooseActivity.buildIntent(app(), 0, 2, false)).setup().get();
            ViewGroup rowChips = (ViewGroup) forRow.findViewById(R.id.frequent_category_vg);
            TestNet.waitFor(() -> rowChips.getChildCount() > 0);
            // Takes the first chip at each level; the posted category is 10101, and position 2 is
            // carried through both screens.
            rowChips.getChildAt(0).performClick();
            FourCategoryChooseActivity rowFour = open(forRow, FourCategoryChooseActivity.class);
            ViewGroup rowFourth = (ViewGroup) rowFour.findViewById(R.id.frequent_category_vg);
            TestNet.waitFor(() -> rowFourth.getChildCount() > 0);
            rowFourth.getChildAt(0).performClick();
            assertEquals(10101, catcher.got.id);
            assertEquals(2, catcher.got.postion);

            // Reset so that the keyword path has to post its own event.
            catcher.got = null;
            ProductCategoryChooseActivity rowKeyword = Robolectric.buildActivity(ProductCategoryChooseActivity.class,
                    ProductCategoryChooseActivity.buildIntent(app(), 0, 2, false)).setup().get();
            setText(rowKeyword, R.id.et_search, "叶菜");
            // The level-3 keyword match posts category 101 with position 2.
            clickPopupRow(popupList(rowKeyword), "蔬菜>叶菜类");
            assertEquals(101, catcher.got.id);
            assertEquals(2, catcher.got.postion);
        } finally {
            EventBus.getDefault().unregister(catcher);
        }
    }

    @Test
    public void describeAProductWithTextAndAnUploadedPicture() throws Exception {
        TestNet.login("13800000001", "123456");
        ProductPublishActivity form = Robolectric.buildActivity(ProductPublishActivity.class,
                ProductPublishActivity.buildIntent(app())).setup().get();
        form.findViewById(R.id.product_detail_rl).performClick();
        ProductDescEditActivity editor = open(form, ProductDescEditActivity.class);
        assertEquals("产品描述", text(editor, R.id.title_tv));
        setText(editor, R.id.product_detail_et, "产地直供");
        ((EditText) editor.findViewById(R.id.product_detail_et)).setSelection(4);
        editor.findViewById(R.id.add_img).performClick();
        // The upload puts an img tag with the server's file URL into the editor's HTML.
        uploadPicture(editor);
        // Leaving with text asks first; cancel stays.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With content in the editor, back opens a confirm dialog instead of finishing the screen.
        Dialog leave = ShadowDialog.getLatestDialog();
        assertTrue(leave.isShowing());
        leave.findViewById(R.id.cancel).performClick();
        assertFalse(editor.isFinishing());
        editor.findViewById(R.id.submit).performClick();
        assertTrue(editor.isFinishing());

        // The form holds the HTML; the editor opens on it again.
        assertEquals(" ", text(form, R.id.product_detail_tv));
        form.findViewById(R.id.product_detail_rl).performClick();
        ProductDescEditActivity again = open(form, ProductDescEditActivity.class);
        String html = again.getIntent().getStringExtra("product_detail");
        // indexOf > 0 means the img tag is present but not at the very start, because the text
        // comes first.
        assertTrue(html, html.indexOf("<img src=\"" + server.baseUrl() + "/files/") > 0);
        assertTrue(html, Html.fromHtml(html).toString().startsWith("产地直供"));
        // The editor's text field fills asynchronously, so pending work is settled before it is
        // read.
        TestNet.settle();
        assertTrue(text(again, R.id.product_detail_et).startsWith("产地直供"));
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Confirm on the leave dialog finishes the editor, while cancel above kept it open.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void myGoodsListsMineWithStatusAndItsOperationsChangeTheServer() throws Exception {
        // This seller owns the goods checked below: one under review, one on sale and one priced
        // as negotiable.
        TestNet.login("13800000002", "654321");
        MyGoodsListActivity list = track(Robolectric.buildActivity(MyGoodsListActivity.class,
                MyGoodsListActivity.buildIntent(app(), false)).setup());
        ListView rows = (ListView) list.findViewById(R.id.content_lv);
        TestNet.waitFor(() -> count(rows) > 0);
        // The list shows every product of the seller, as many as the all-status page holds.
        assertEquals(myGoods(-1).get("totalCounts").getAsInt(), count(rows));
        assertEquals("审核中", text(rowWithTitle(rows, "湘潭新粳米"), R.id.goods_status_tv));
        assertEquals("已上架", text(rowWithTitle(rows, "湘潭红颜草莓"), R.id.goods_status_tv));
        assertEquals("面议", text(rowWithTitle(rows, "湘潭黄心土豆"), R.id.goods_price_tv));

        // Off sale and on again.
        rowWithTitle(rows, "湘潭红颜草莓").performClick();
        // Every row click makes a new operations dialog, so the newest dialog is looked up each
        // time.
        TextView toggle = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.down_or_up_tv);
        assertEquals("下架", toggle.getText().toString());
        toggle.performClick();
        // The off-sale change answers asynchronously; waiting on the toast keeps the row from
        // being read before the list reloads.
        TestNet.waitFor(() -> "下架成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("下架成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已下架", text(rowWithTitle(rows, "湘潭红颜草莓"), R.id.goods_status_tv));
        // The server stores saleStatus 2 after going off sale, and 1 after going back on sale.
        assertEquals(2, saleStatusOf("湘潭红颜草莓"));
        rowWithTitle(rows, "湘潭红颜草莓").performClick();
        toggle = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.down_or_up_tv);
        assertEquals("上架", toggle.getText().toString());
        toggle.performClick();
        TestNet.waitFor(() -> "上架成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, saleStatusOf("湘潭红颜草莓"));

        // Preview and inquiries open their screens.
        rowWithTitle(rows, "湘潭红颜草莓").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.review_tv).performClick();
        // Preview starts the detail screen with the id as a string extra, 3 for this product.
        Intent preview = shadowOf(list).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("3", preview.getStringExtra("good_id"));
        rowWithTitle(rows, "湘潭红颜草莓").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.purchaseinfo_tv).performClick();
        // Inquiries start DickeredListActivity; only the target class is checked.
        assertEquals(DickeredListActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // Delete asks first, then the row and the product are gone.
        int total = myGoods(-1).get("totalCounts").getAsInt();
        rowWithTitle(rows, "湘潭黄心土豆").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_tv).performClick();
        // Delete opens a second confirm dialog, so the newest dialog is now that one, not the
        // operations dialog.
        Dialog sure = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除该产品吗？", text(sure.getWindow().getDecorView(), R.id.upgrade_desc_tv));
        sure.findViewById(R.id.confirm).performClick();
        TestNet.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(hasTitle(rows, "湘潭黄心土豆"));
        assertEquals(total - 1, myGoods(-1).get("totalCounts").getAsInt());
    }

    @Test
    public void pickOneOfMyGoodsOnSaleForAChat() throws Exception {
        TestNet.login("13800000002", "654321");
        MyGoodsList4SendMessageActivity picker = Robolectric.buildActivity(MyGoodsList4SendMessageActivity.class,
                MyGoodsList4SendMessageActivity.buildIntent(app())).setup().get();
        ListView rows = (ListView) picker.findViewById(R.id.content_lv);
        TestNet.waitFor(() -> count(rows) > 0);
        // Only what buyers can see: the product under review is left out.
        assertEquals(myGoods(1).get("totalCounts").getAsInt(), count(rows));
        assertFalse(hasTitle(rows, "湘潭新粳米"));

        rowWithTitle(rows, "湘潭红颜草莓").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("湘潭红颜草莓", text(confirm.getWindow().getDecorView(), R.id.upgrade_desc_tv));
        // Confirming finishes the picker with the myGoods4SendMessage result code and the chosen
        // entity under goodsEntity.
        confirm.findViewById(R.id.confirm).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(MyGoodsList4SendMessageActivity.myGoods4SendMessage, shadowOf(picker).getResultCode());
        GoodsEntity picked = (GoodsEntity) shadowOf(picker).getResultIntent().getSerializableExtra("goodsEntity");
        assertEquals(3, picked.id);
    }

    // ---- rules ---------------------------------------------------------------------------------

    @Test
    public void theGateAnswersFromTheSellersCertificateAndMembership() throws Exception {
        // 张三: certified member → the form, opened from the list.
        MyGoodsListActivity list = listOf("13800000001", "123456");
        // The publish entry asks the server first; a certified member gets the form, started with
        // isFromMyGoodList set.
        list.findViewById(R.id.my_publish_tv).performClick();
        TestNet.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent form = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductPublishActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(form.getBooleanExtra("isFromMyGoodList", false));

        // 王五: no certificate → 201, the certification page.
        MyGoodsListActivity uncertified = listOf("13900000003", "abc123");
        uncertified.findViewById(R.id.my_publish_tv).performClick();
        // A refusal shows a tip dialog with tip1; its button leads to the basic settings screen.
        TestNet.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(uncertified.getString(R.string.allow_publish_product_tip1), text(tip.getWindow().getDecorView(), R.id.tv_tip));
        tip.findViewById(R.id.bt_sure).performClick();
        // Every recorded start must be MyBasicSettingActivity, and at least one must carry
        // subtab_index 1; the loop drains all starts, so earlier ones to the same screen do no
        // harm.
        boolean certification = false;
        for (Intent i = shadowOf(uncertified).getNextStartedActivity(); i != null; i = shadowOf(uncertified).getNextStartedActivity()) {
            assertEquals(MyBasicSettingActivity.class.getName(), i.getComponent().getClassName());
            certification |= i.getIntExtra("subtab_index", 0) == 1;
        }
        assertTrue(certification);

        // 李四: certified, no member → 202, the membership page; the server refuses a new product too.
        ShadowDialog.reset();
        MyGoodsListActivity noMember = listOf("13800000002", "654321");
        noMember.findViewById(R.id.my_publish_tv).performClick();
        TestNet.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        tip = ShadowDialog.getLatestDialog();
        assertEquals(noMember.getString(R.string.allow_publish_product_tip2), text(tip.getWindow().getDecorView(), R.id.tv_tip));
        tip.findViewById(R.id.bt_sure).performClick();
        assertEquals(NongCaiTongActivity.class.getName(), shadowOf(noMember).getNextStartedActivity().getComponent().getClassName());
        // The server enforces the same rule: a direct Publish for this seller fails with the
        // membership message.
        JsonObject refused = post("/rest/product/Publish?usertoken=" + UserHelper.getUserToken(), productBody(0, "不该发布的产品"));
        assertFalse(refused.get("success").getAsBoolean());
        assertEquals("开通农采通会员后才能发布产品", refused.get("message").getAsString());
    }

    @Test
    public void onAndOffSaleOnlyForApprovedGoodsNotForcedOff() throws Exception {
        TestNet.login("13800000002", "654321");
        MyGoodsListActivity list = track(Robolectric.buildActivity(MyGoodsListActivity.class,
                MyGoodsListActivity.buildIntent(app(), false)).setup());
        // Expected toggle text for each row of states; null means the toggle is hidden.
        String[] expected = {"下架", "上架", null, null, null};
        // Pairs of auditStatus and saleStatus: 2 with 1 shows 下架, 2 with 2 shows 上架, and 2 with 5,
        // 1 with 1 and 3 with 2 hide the toggle.
        int[][] states = {{2, 1}, {2, 2}, {2, 5}, {1, 1}, {3, 2}};
        for (int i = 0; i < states.length; i++) {
            GoodsEntity g = new GoodsEntity();
            g.id = 5;
            g.auditStatus = states[i][0];
            g.saleStatus = states[i][1];
            // Each round shows a new dialog for a fake product with id 5, and the newest dialog
            // read next is that one.
            new app.bellatro.cn.android.ui.widget.MyGoodsOperationDialog(list, g, list).show();
            TextView toggle = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.down_or_up_tv);
            if (expected[i] == null) {
                assertEquals(View.GONE, toggle.getVisibility());
            } else {
                assertEquals(View.VISIBLE, toggle.getVisibility());
                assertEquals(expected[i], toggle.getText().toString());
            }
        }
        // Under review: no editing either.
        ShadowDialog.getLatestDialog().dismiss();
        GoodsEntity reviewing = new GoodsEntity();
        reviewing.auditStatus = 1;
        new app.bellatro.cn.android.ui.widget.MyGoodsOperationDialog(list, reviewing, list).show();
        Dialog ops = ShadowDialog.getLatestDialog();
        // Edit at auditStatus 1 only shows a toast: the dialog stays up and no screen starts.
        ops.findViewById(R.id.edit_tv).performClick();
        assertEquals("审核中不能修改", ShadowToast.getTextOfLatestToast());
        assertTrue(ops.isShowing());
        assertEquals(null, shadowOf(list).getNextStartedActivity());

        // The server holds to the same rule: 湘潭新粳米 (id 5) is under review.
        JsonObject refused = get("/rest/product/OnSale?id=5&usertoken=" + UserHelper.getUserToken());
        assertFalse(refused.get("success").getAsBoolean());
        assertEquals("审核通过后才能上架", refused.get("message").getAsString());
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Throws away the activities a screen started so far. */
    private static void drain(Activity a) {
        // Each call pops one recorded start; the loop ends once none are left.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // next
        }
    }

    /** The screen {@code from} started last, built from its intent. */
    private static <T extends Activity> T open(Activity from, Class<T> cls) throws InterruptedException {
        // Consumes the next recorded start, so a second open for the same click finds nothing and
        // fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Tracked for teardown; the settle lets requests sent during setup answer before the
        // caller inspects the screen.
        T a = track(Robolectric.buildActivity(cls, intent).setup());
        TestNet.settle();
        return a;
    }

    /**
     * Logs in, builds the all-goods list and settles, so its startup requests have been answered
     * on return.
     */
    private static MyGoodsListActivity listOf(String phone, String password) throws InterruptedException {
        TestNet.login(phone, password);
        MyGoodsListActivity list = track(Robolectric.buildActivity(MyGoodsListActivity.class,
                MyGoodsListActivity.buildIntent(app(), false)).setup());
        TestNet.settle();
        return list;
    }

    /**
     * Casts to EditText, so a view of another type fails with ClassCastException and a missing id
     * with NullPointerException.
     */
    private static void setText(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Same casting rule for TextView; EditText also qualifies, since it extends TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view under root that is a TextView showing exactly s, or null. */
    private static View viewWithText(View root, String s) {
        // Depth-first in child order: the first matching TextView found is returned.
        if (root instanceof TextView && s.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = viewWithText(g.getChildAt(i), s);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * Lists with headers or footers wrap their adapter; unwrapping gives positions that count data
     * rows only.
     */
    private static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static int count(ListView list) {
        // A list with no adapter yet counts as empty, so waitFor on count > 0 can poll before the
        // list is bound.
        return list.getAdapter() == null ? 0 : rows(list).getCount();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view with no convertView; it shows the adapter's current data but is
        // not the view on screen, and its own click listeners still run.
        return rows(list).getView(position, null, list);
    }

    /**
     * Linear search; an absent title fails the test with that title in the message.
     */
    private static View rowWithTitle(ListView list, String title) {
        for (int i = 0; i < count(list); i++) {
            View row = row(list, i);
            if (title.equals(text(row, R.id.goods_title_tv))) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Like rowWithTitle, but answers false instead of failing.
     */
    private static boolean hasTitle(ListView list, String title) {
        for (int i = 0; i < count(list); i++) {
            if (title.equals(text(row(list, i), R.id.goods_title_tv))) {
                return true;
            }
        }
        return false;
    }

    /** The list of the dialog shown last (UnitDialog, the net-weight units). */
    private static ListView dialogList() {
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.category_listview);
    }

    /** Clicks the row of a list (its views bind their own clicks) that shows s. */
    private static void clickRow(ListView list, String s) {
        // Each row is built fresh; its own listener is tried first, and if performClick reports
        // none, the list's item click fires at that position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (viewWithText(row, s) != null) {
                if (!row.performClick()) {
                    list.performItemClick(row, i, i);
                }
                return;
            }
        }
        throw new AssertionError("no row " + s);
    }

    /** The category popup a chooser shows for its search box, once it is up. */
    private static ListView popupList(Activity chooser) throws InterruptedException {
        TestNet.waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null && shadowOf(app()).getLatestPopupWindow().isShowing());
        return (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_select);
    }

    private static void clickPopupRow(ListView list, String s) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Popup adapters hold strings, so each item is compared as a whole; the click passes a
            // null view and the index as both position and id.
            if (s.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no popup row " + s);
    }

    /** Picks a picture from the album in the UpLoadImageDialog {@code from} started, and waits for its upload. */
    private static void uploadPicture(Activity from) throws Exception {
        // The image dialog is an activity, so it is opened like any other screen.
        UpLoadImageDialog dialog = open(from, UpLoadImageDialog.class);
        dialog.findViewById(R.id.album_llayout).performClick();
        Intent pick = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A unique name per pick, so two pictures in one test do not share a file.
        File picture = new File(app().getCacheDir(), "picked-" + System.nanoTime() + ".png");
        try (OutputStream out = new FileOutputStream(picture)) {
            // An 8 by 8 PNG keeps the upload small while still being a real image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the pick result back to the dialog as if an album had returned the file's URI.
        shadowOf(dialog).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestNet.waitFor(dialog::isFinishing);
        assertTrue("upload finished", dialog.isFinishing());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    /** The caller's product/myproducts page 1 (size 50) with this saleStatus. */
    private static JsonObject myGoods(int saleStatus) throws Exception {
        // Calls the server with the cached token and returns the data object holding totalCounts
        // and models.
        return get("/rest/product/myproducts?saleStatus=" + saleStatus + "&pageindex=1&pagesize=50&usertoken="
                + UserHelper.getUserToken()).getAsJsonObject("data");
    }

    /**
     * Searches only this page; a missing id fails the test.
     */
    private static JsonObject byId(JsonObject page, int id) {
        for (JsonElement e : page.getAsJsonArray("models")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no product " + id);
    }

    /**
     * Matches by title on the all-status page and returns the first match's saleStatus.
     */
    private static int saleStatusOf(String title) throws Exception {
        for (JsonElement e : myGoods(-1).getAsJsonArray("models")) {
            if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
                return e.getAsJsonObject().get("saleStatus").getAsInt();
            }
        }
        throw new AssertionError("no product " + title);
    }

    /** A product/Publish body as the form sends it: description, and details as a JSON string. */
    private static JsonObject productBody(int productId, String name) {
        // details is built as an object and sent as a string field inside body, the way the form
        // sends it.
        JsonObject details = new JsonObject();
        details.addProperty("productId", productId);
        details.addProperty("goodsName", name);
        details.addProperty("categoryId", 10202);
        details.addProperty("measureUnit", "斤");
        details.addProperty("stock", "300");
        JsonArray pic = new JsonArray();
        pic.add(server.baseUrl() + "/files/none.jpg");
        details.add("pic", pic);
        JsonArray tiers = new JsonArray();
        JsonObject tier = new JsonObject();
        // Tier keys are capitalised and their values are strings here, unlike the lowercase
        // numeric fields read back from stored products.
        tier.addProperty("MinRange", "100");
        tier.addProperty("Price", "1.5");
        tiers.add(tier);
        details.add("priceRange", tiers);
        details.addProperty("productAddress", "产地仓库");
        details.addProperty("logisticsDescription", "自提");
        details.addProperty("productRegion", 430321);
        details.addProperty("expiryDateType", 3);
        details.addProperty("tags", "201");
        JsonObject body = new JsonObject();
        body.addProperty("description", "<p>水分足</p>");
        body.addProperty("details", details.toString());
        return body;
    }

    /** Adds a product for the logged-in seller straight through the server; its id. */
    private static int publishDirectly(String name) throws Exception {
        // Posts as the logged-in seller and requires success, then finds the id by exact title on
        // the all-status page.
        JsonObject res = post("/rest/product/Publish?usertoken=" + UserHelper.getUserToken(), productBody(0, name));
        assertTrue(res.toString(), res.get("success").getAsBoolean());
        for (JsonElement e : myGoods(-1).getAsJsonArray("models")) {
            if (name.equals(e.getAsJsonObject().get("title").getAsString())) {
                return e.getAsJsonObject().get("id").getAsInt();
            }
        }
        throw new AssertionError("not stored: " + name);
    }

    private static JsonObject get(String path) throws Exception {
        // A null body makes call issue a GET.
        return call(path, null);
    }

    private static JsonObject post(String path, JsonObject body) throws Exception {
        return call(path, body);
    }

    private static JsonObject call(String path, JsonObject body) throws Exception {
        // The request stays GET unless a body is given, which switches it to POST with a UTF-8
        // JSON payload.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // getInputStream throws for HTTP error statuses, so such an answer fails the test instead
        // of returning a body.
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream; the loop also stops on a zero-length read.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        // The whole reply is decoded as UTF-8 and must be a JSON object.
        return JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Receives the categories the choosers post, as a publish form does. */
    public static class CategoryCatcher {
        /**
         * Last category received; tests set it back to null between checks.
         */
        CategoryEntity got;

        /**
         * EventBus finds this method by its onEventMainThread name and delivers posted
         * CategoryEntity events to it on the main thread.
         */
        public void onEventMainThread(CategoryEntity e) {
            got = e;
        }
    }
}
