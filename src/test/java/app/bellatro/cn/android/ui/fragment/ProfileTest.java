/*
 * Robolectric tests of the mine tab and of the basic-info and certificate settings, run against a
 * StubServer. home opens HomeActivity on tab 3 and setUser logs in and refreshes that tab; grid
 * finds the seller or buyer grid in the tab's ViewPager by a cell it holds, and cell clicks a cell
 * view built by the adapter and returns the intent it started. upload drives UpLoadImageDialog
 * through the camera or the album with a generated JPEG and waits until it closes. Tests check
 * form errors, toasts, the cached login response and, over plain HTTP, what the server itself
 * holds; after each test the cached login is cleared.
 */
package app.bellatro.cn.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.TestNet;
import app.bellatro.cn.android.BellatroApp;
import app.bellatro.cn.android.ui.activity.LoginActivity;
import app.bellatro.cn.android.ui.activity.MyBasicSettingActivity;
import app.bellatro.cn.android.ui.activity.MyOrderActivity;
import app.bellatro.cn.android.ui.activity.NongCaiTongActivity;
import app.bellatro.cn.android.ui.activity.PurchasePublishActivity;
import app.bellatro.cn.android.ui.activity.WebActivity;
import app.bellatro.cn.android.ui.adapter.MineAdapter;
import app.bellatro.cn.android.ui.dialog.CustomTipDialog;
import app.bellatro.cn.android.ui.widget.UpLoadImageDialog;
import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.area.AreaHelper;
import app.bellatro.cn.services.model.entity.UserAuthStatusEntity;
import app.bellatro.cn.services.model.entity.UserBasicInfoEntity;
import app.bellatro.cn.services.user.UserHelper;

import com.baidu.location.BDLocation;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.hm.aloha.android.ui.HomeActivity;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The mine tab, editing the basic info, certificates and the image upload, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Shared by all tests of the class; started once and stopped after the last test.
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
        // Leaves every test logged out, so the next test starts without a user.
        UserHelper.cacheUserLoginResponse(null);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static HomeActivity home() throws InterruptedException {
        // Tab 3 is the mine tab; the recorded start intent is built into a real activity below.
        HomeActivity.launch(app(), 3);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Waits on TestNet.settle, so the tab's pending loading has finished before a test reads
        // it.
        TestNet.settle();
        return home;
    }

    /** The grid of a page of the mine tab: 0 seller, 1 buyer. */
    private static GridView grid(HomeActivity home, int page) {
        // The mine tab's fragment is found by the tag "home_tab_3".
        Fragment mine = home.getSupportFragmentManager().findFragmentByTag("home_tab_3");
        ViewPager pager = (ViewPager) mine.getView().findViewById(R.id.moretab_viewPager);
        // The seller page holds the my-goods cell and the buyer page the my-purchases cell; each
        // pager child is identified by the cell it holds, not by its child index.
        int marker = page == 0 ? R.id.mine_my_goods : R.id.mine_my_purchases;
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            MineAdapter adapter = (MineAdapter) grid.getAdapter();
            for (int j = 0; j < adapter.getCount(); j++) {
                if (adapter.getItem(j).id == marker) {
                    return grid;
                }
            }
        }
        // Thrown when neither created page holds the marker cell, for example when the page has
        // not been created yet.
        throw new AssertionError("no grid of page " + page);
    }

    /** Clicks the cell with this id on a page of the mine tab, as the adapter binds it; returns what was started. */
    private static Intent cell(HomeActivity home, int page, int id) {
        GridView grid = grid(home, page);
        for (int j = 0; j < grid.getAdapter().getCount(); j++) {
            // A null convertView makes the adapter build and bind a new cell view, with the same
            // click handling it gives the cells on screen.
            View cell = grid.getAdapter().getView(j, null, grid);
            if (cell.getId() == id) {
                cell.performClick();
                // Runs posted main-thread work first; the answer is null when the click started no
                // screen, as for a cell that shows a dialog instead.
                ShadowLooper.idleMainLooper();
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no cell " + id);
    }

    private static String name(Intent intent) {
        // A null intent fails with a clear message instead of a NullPointerException.
        assertNotNull("nothing started", intent);
        return intent.getComponent().getClassName();
    }

    private static void setUser(HomeActivity home, String phone, String password) throws InterruptedException {
        // Clears the previous user before logging in, so the tab cannot keep showing the user from
        // before.
        UserHelper.cacheUserLoginResponse(null);
        assertNotNull(TestNet.login(phone, password));
        // Redraws the mine tab so it shows the newly logged-in user.
        home.refreshTab(3);
    }

    @Test
    public void mineTabShowsTheUserAndOpensEachCellsScreen() throws Exception {
        HomeActivity home = home();
        setUser(home, "13800000001", "123456");
        assertEquals("张三", ((TextView) home.findViewById(R.id.mine_nickname_tv)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.mine_click_login_tv).getVisibility());
        // The seeded standard member can open all three certificate views.
        assertTrue(home.findViewById(R.id.mine_certificate_01_iv).isEnabled());
        assertTrue(home.findViewById(R.id.mine_certificate_02_iv).isEnabled());
        assertTrue(home.findViewById(R.id.mine_certificate_03_iv).isEnabled());

        // The seller grid has one cell per entry of the supplier string array, with the names in
        // the same order.
        String[] seller = home.getResources().getStringArray(R.array.mine_grid_supplier);
        GridView sellerGrid = grid(home, 0);
        assertEquals(seller.length, sellerGrid.getAdapter().getCount());
        for (int i = 0; i < seller.length; i++) {
            View cell = sellerGrid.getAdapter().getView(i, null, sellerGrid);
            assertEquals(seller[i], ((TextView) cell.findViewById(R.id.mine_item_name)).getText().toString());
        }
        assertEquals(home.getResources().getStringArray(R.array.mine_grid_purchaser).length, grid(home, 1).getAdapter().getCount());

        Intent basic = cell(home, 0, R.id.mine_basic_info);
        assertEquals(MyBasicSettingActivity.class.getName(), name(basic));
        // The basic settings screen is given its title through the "title" extra.
        assertEquals(home.getString(R.string.basic_setting), basic.getStringExtra("title"));
        Intent faq = cell(home, 0, R.id.mine_faq);
        assertEquals(NetworkConstants.WEB_SERVER_URL + "/web/CareCenter", faq.getStringExtra("url"));
        Intent statistics = cell(home, 0, R.id.mine_statistics_report);
        assertEquals(WebActivity.class.getName(), name(statistics));
        assertEquals(NetworkConstants.WEB_SERVER_URL + "/web/statistics", statistics.getStringExtra("url"));
        assertEquals(NongCaiTongActivity.class.getName(), name(cell(home, 0, R.id.mine_nongcaitong)));
        Intent sellerOrders = cell(home, 0, R.id.mine_order);
        assertEquals(MyOrderActivity.class.getName(), name(sellerOrders));
        // The extra's default is true here, so a missing isBuyer extra would fail just as a wrong
        // one would.
        assertFalse(sellerOrders.getBooleanExtra("isBuyer", true));

        ((ViewPager) grid(home, 1).getParent()).setCurrentItem(1, false);
        // Here the default is false, so only an explicit true passes.
        assertTrue(cell(home, 1, R.id.mine_order).getBooleanExtra("isBuyer", false));
        assertEquals(PurchasePublishActivity.class.getName(), name(cell(home, 1, R.id.mine_release_purchase)));

        // 讨价还价 opens the bargaining page of the message tab.
        cell(home, 1, R.id.mine_dicker);
        // The bargaining cell starts no screen; it switches the home screen to the message tab.
        assertTrue(((RadioButton) home.findViewById(R.id.home_tab_message)).isChecked());
    }

    @Test
    public void mineTabCellsAskForALoginAndForCompleteBasicInfo() throws Exception {
        HomeActivity home = home();
        // Logged out, the tab shows the login prompt.
        assertEquals(View.VISIBLE, home.findViewById(R.id.mine_click_login_tv).getVisibility());
        // Every cell checked here starts LoginActivity while logged out, whichever page it is on.
        assertEquals(LoginActivity.class.getName(), name(cell(home, 0, R.id.mine_basic_info)));
        assertEquals(LoginActivity.class.getName(), name(cell(home, 0, R.id.mine_release_goods)));
        // Publishing goods while logged out also shows the no-login toast.
        assertEquals(home.getString(R.string.no_login_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), name(cell(home, 0, R.id.mine_statistics_report)));
        assertEquals(LoginActivity.class.getName(), name(cell(home, 1, R.id.mine_contract)));
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

        // 王五 has no company information yet: publishing goods asks to complete it first.
        setUser(home, "13900000003", "abc123");
        // A user without company information cannot open the certificate views.
        assertFalse(home.findViewById(R.id.mine_certificate_01_iv).isEnabled());
        assertFalse(home.findViewById(R.id.mine_certificate_03_iv).isEnabled());
        // Nothing is started; a CustomTipDialog asks the user to complete the basic info first.
        assertNull(cell(home, 0, R.id.mine_release_goods));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof CustomTipDialog);
        assertEquals(home.getString(R.string.release_goods_tips),
                ((TextView) tip.findViewById(R.id.customtip_content_tv)).getText().toString());
        // Confirming the tip opens the basic settings screen.
        tip.findViewById(R.id.confirm).performClick();
        assertEquals(MyBasicSettingActivity.class.getName(), name(shadowOf(home).getNextStartedActivity()));
    }

    // ---- basic info and certificates ----------------------------------------------------------

    /** The fragment of a tab of the settings pager (tagged by FragmentPagerAdapter). */
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; only
        // positions 0 and 1 are searched.
        for (int tab = 0; tab < 2; tab++) {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.moretab_viewPager + ":" + tab);
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static MyBasicSettingActivity settings(HomeActivity home, int tab) throws InterruptedException {
        MyBasicSettingActivity a = Robolectric.buildActivity(MyBasicSettingActivity.class,
                MyBasicSettingActivity.buildIntent(home, tab)).setup().get();
        // Runs the looper for 10 ms so the pager creates its fragments before they are looked up.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        return a;
    }

    private static void click(View root, int id) {
        // performClick returns true only when a click listener ran, so a view with no handler
        // fails the test.
        assertTrue(root.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    private static void type(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
    }

    private static String error(View root, int id) {
        CharSequence e = ((EditText) root.findViewById(id)).getError();
        // No error gives null rather than the string "null", so the tests can compare it directly.
        return e == null ? null : e.toString();
    }

    private static View withText(View v, String text) {
        // A depth-first search that returns the first TextView whose whole text equals the given
        // text.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void basicInfoIsCheckedPickedAndSavedToTheServer() throws Exception {
        HomeActivity home = home();
        setUser(home, "13900000003", "abc123");
        // The province list must be loaded before the region picker can open.
        TestNet.waitFor(() -> AreaHelper.getProvincesResponse() != null);
        Intent intent = cell(home, 0, R.id.mine_basic_info);
        MyBasicSettingActivity a = Robolectric.buildActivity(MyBasicSettingActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        View form = fragment(a, BasicInfoSettingFragment.class).getView();

        // An empty form shows the company-name hint as that field's error and does not save.
        click(form, R.id.save_tv);
        assertEquals(a.getString(R.string.company_name_hint), error(form, R.id.company_name_et));
        type(form, R.id.company_name_et, "岳麓果蔬店");
        click(form, R.id.save_tv);
        // With a name but no region, the region hint shows as a toast, since the region is not an
        // EditText.
        assertEquals(a.getString(R.string.company_region_hint), ShadowToast.getTextOfLatestToast());

        // The picker opens at the place the phone is in.
        BDLocation here = new BDLocation();
        here.setProvince("湖南省");
        here.setCity("长沙市");
        here.setDistrict("岳麓区");
        // Feeds a location straight into the app's location listener, so the picker starts at that
        // province, city and district.
        BellatroApp.getInstance().myListener.onReceiveLocation(here);
        click(form, R.id.company_address_ll);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Confirms the picker as it was opened, so the chosen region is exactly the location fed
        // in.
        withText(picker.getWindow().getDecorView(), "确定").performClick();
        assertEquals("湖南省长沙市岳麓区", ((TextView) form.findViewById(R.id.company_address_tv)).getText().toString());

        type(form, R.id.company_address_et, "麓山南路 2 号");
        type(form, R.id.linkman_et, "王五");
        // This five-digit number fails the phone check, which the next save shows as an error on
        // the field.
        type(form, R.id.linkTelephone_et, "12345");
        click(form, R.id.save_tv);
        assertEquals(a.getString(R.string.linkTelephone_error), error(form, R.id.linkTelephone_et));
        type(form, R.id.linkTelephone_et, "0731-88886666");
        click(form, R.id.save_tv);
        assertEquals(a.getString(R.string.company_desc_hint), error(form, R.id.company_desc_et));
        type(form, R.id.company_desc_et, "时令果蔬零售。");
        // Adds the company picture from the album; the save below needs it.
        upload(a, form.findViewById(R.id.image_add_iv), false, Color.GREEN);
        click(form, R.id.save_tv);

        // Waits until the cached user info holds the saved company name, which comes back from the
        // server after the save.
        TestNet.waitFor(() -> "岳麓果蔬店".equals(UserHelper.getUserLoginResponse().data.information.companyName));
        assertTrue(a.isFinishing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // What the app shows now came back from the server through GetUserInfo.
        UserBasicInfoEntity info = UserHelper.getUserLoginResponse().data.information;
        assertEquals("岳麓果蔬店", info.companyName);
        assertEquals(430104, info.regionId);
        assertEquals("0731-88886666", info.telephone);
        // The picture URL points at the server's files path, which shows it was uploaded.
        assertTrue(info.image, info.image.startsWith(server.baseUrl() + "/files/"));
        assertTrue(UserHelper.isUserBasicInfoComplete());
    }

    private static File picture(String name, int color) throws Exception {
        File f = new File(app().getCacheDir(), name);
        // A 40 by 30 bitmap in one color, written as JPEG at quality 90; a different color gives a
        // different file for each upload.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Opens the upload dialog from the view, answers its camera or album request with a picture, waits for the upload. */
    private static void upload(MyBasicSettingActivity a, View add, boolean camera, int color) throws Exception {
        // The add view starts UpLoadImageDialog, which is an activity, so it is built from the
        // recorded intent.
        add.performClick();
        UpLoadImageDialog dialog = Robolectric.buildActivity(UpLoadImageDialog.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        dialog.findViewById(camera ? R.id.shot_llayout : R.id.album_llayout).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(dialog).getNextStartedActivityForResult();
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
            // The dialog asks the camera app to write the picture to a file given by EXTRA_OUTPUT.
            Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The camera app writes the picture where it is asked to.
            File target = new File(out.getPath());
            // The target directory may not exist yet, so it is created before the picture is moved
            // in.
            target.getParentFile().mkdirs();
            assertTrue(picture("shot.jpg", color).renameTo(target));
            // Camera results carry no data; the dialog reads the file it named.
            shadowOf(dialog).receiveResult(asked.intent, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
            // The album answer returns the picture's file URI as the result data.
            shadowOf(dialog).receiveResult(asked.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picture("album.jpg", color))));
        }
        // The dialog finishes once its upload has been answered, so this is the wait for the
        // upload.
        TestNet.waitFor(dialog::isFinishing);
        assertTrue(dialog.isFinishing());
        // Runs the looper so the settings screen receives the dialog's result.
        ShadowLooper.idleMainLooper();
    }

    private static String get(String url, String[] type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Reading the content type opens the connection, and the type is handed back through the
        // one-element array.
        type[0] = c.getContentType();
        try (InputStream in = c.getInputStream()) {
            // Decoding as ISO-8859-1 maps each byte to one char, so the body can be turned back
            // into the same bytes later, as the UTF-8 decode of the user info does.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    private static JsonObject auth(JsonObject user, int type) {
        // Finds the authStatus entry of the given type; in this test type 1 holds the person
        // certificate and type 2 the company one.
        for (JsonElement e : user.getAsJsonArray("authStatus")) {
            if (e.getAsJsonObject().get("type").getAsInt() == type) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no certificate " + type);
    }

    @Test
    public void certificateImagesAreUploadedAndSubmittedAndShowAsPending() throws Exception {
        HomeActivity home = home();
        setUser(home, "13900000003", "abc123");
        MyBasicSettingActivity a = settings(home, 1);
        CertificateInfoSettingFragment fragment = fragment(a, CertificateInfoSettingFragment.class);
        View certs = fragment.getView();
        TextView personStatus = (TextView) certs.findViewById(R.id.person_cert_status_tv);
        // Without an uploaded certificate the person status shows no_cert and is disabled.
        assertEquals(a.getString(R.string.no_cert), personStatus.getText().toString());
        assertFalse(personStatus.isEnabled());

        // The person certificate is taken with the camera and the company one from the album, so
        // both paths of upload run.
        upload(a, certs.findViewById(R.id.person_cert_add_iv), true, Color.RED);
        // The fragment keeps each uploaded picture's URL in a field until it is submitted.
        String personUrl = fragment.person_url;
        assertTrue(personUrl, personUrl.startsWith(server.baseUrl() + "/files/"));
        assertEquals(View.VISIBLE, certs.findViewById(R.id.person_cert_iv).getVisibility());
        upload(a, certs.findViewById(R.id.company_cert_add_iv), false, Color.BLUE);
        String companyUrl = fragment.company_url;
        assertTrue(companyUrl, companyUrl.startsWith(server.baseUrl() + "/files/"));
        assertFalse(companyUrl.equals(personUrl));
        // The server keeps the uploaded pictures at their URLs.
        String[] type = new String[1];
        // Fetching the URL returns a non-empty JPEG body.
        assertTrue(get(personUrl, type).length() > 0);
        assertEquals("image/jpeg", type[0]);

        click(certs, R.id.save_tv);
        // The screen closes on save, before the two submits have been answered.
        assertTrue(a.isFinishing());
        // The two submits are answered in either order: wait until neither is pending.
        TestNet.waitFor(() -> fragment.isLoading == CertificateInfoSettingFragment.AUTH_IDEL);
        assertEquals(a.getString(R.string.certing_hint), ShadowToast.getTextOfLatestToast());
        // Every certificate in the cached login response is now pending, status 0.
        for (UserAuthStatusEntity e : UserHelper.getUserLoginResponse().data.authStatus) {
            assertEquals(0, e.status);
        }

        // The server has both pending, with their pictures.
        String me = get(server.baseUrl() + "/rest/user/GetUserInfo?usertoken=" + UserHelper.getUserToken(), type);
        // The body is turned back into its original bytes and decoded as UTF-8 before the JSON is
        // parsed.
        JsonObject user = JsonParser.parseString(new String(me.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data");
        assertEquals(0, auth(user, 1).get("status").getAsInt());
        // The server keeps each certificate's picture at the URL the upload returned.
        assertEquals(personUrl, auth(user, 1).get("image").getAsString());
        assertEquals(0, auth(user, 2).get("status").getAsInt());
        assertEquals(companyUrl, auth(user, 2).get("image").getAsString());

        // Opened again, the certificates show as pending and take no new picture.
        View again = fragment(settings(home, 1), CertificateInfoSettingFragment.class).getView();
        // A reopened screen shows the person certificate as pending.
        assertEquals(a.getString(R.string.certing), ((TextView) again.findViewById(R.id.person_cert_status_tv)).getText().toString());
        // The company certificate offers no add button while it is pending.
        assertEquals(View.GONE, again.findViewById(R.id.company_cert_add_iv).getVisibility());
    }
}
