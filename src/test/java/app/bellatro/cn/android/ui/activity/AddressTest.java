/*
 * Drives the app's delivery-address screens under Robolectric against a stub HTTP server that is
 * started once for the class. Each test registers a fresh user through the app's own request and
 * caches its login. It then seeds addresses by posting them as the edit form does, and opens
 * MyAddressActivity either through the home screen's mine tab or with an explicit intent. The rows
 * helper forces a drawn frame before it reads the list, and tests that come back from
 * EditAddressActivity pause and resume the list's controller before waiting for the new rows. The
 * cached login is static state, so it is cleared after every test.
 */
package app.bellatro.cn.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.TestNet;
import app.bellatro.cn.android.ui.adapter.MineAdapter;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.ReceiptAddress.EditReceiptAddressRequest;
import app.bellatro.cn.services.area.AreaHelper;
import app.bellatro.cn.services.model.entity.ReceiptAddressEntity;
import app.bellatro.cn.services.model.response.UserLoginResponse;
import app.bellatro.cn.services.user.UserHelper;
import app.bellatro.cn.services.user.UserRegisterRequest;

import org.hm.aloha.android.ui.HomeActivity;
import org.hm.aloha.framework.mypost.MyHttpPostAsyncTask;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Delivery addresses: list, add and edit, delete, default, choose for an order. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    /**
     * Shared by every test in the class; startServer sets it before the first test and stopServer
     * stops it after the last.
     */
    private static StubServer server;
    /** Each test registers a user of its own, so the addresses of one test never meet another's. */
    private static int users;

    @BeforeClass
    public static void startServer() {
        // TestNet supplies the server; this class keeps the handle only so it can stop it.
        server = TestNet.server();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void logOut() {
        // Replaces the cached login with null, so no test starts with the previous test's user
        // still in place.
        UserHelper.cacheUserLoginResponse(null);
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** Registers a new user through the app's UserRegisterRequest and caches the login. */
    private static void newUser() throws InterruptedException {
        // A one-element array lets the anonymous handler, which can only capture effectively final
        // locals, report back to this method.
        final boolean[] done = new boolean[1];
        UserRegisterRequest req = new UserRegisterRequest("test");
        // The static counter makes every username of a run distinct: the first call formats 1 as
        // "0001", giving "13700000001", and the twelfth gives "13700000012".
        req.setUsername(String.format("1370000%04d", ++users));
        req.setPassword("pw1234");
        req.start(new ResponseListener<UserLoginResponse>(new IResponseHandler() {
            @Override
            public void handleSuccessResponse(BaseResponse res) {
                UserHelper.cacheUserLoginResponse((UserLoginResponse) res);
                done[0] = true;
            }

            @Override
            public void handleFailureResponse(String err) {
                // Failure also ends the wait, but it caches nothing, so the assertNotNull below is
                // what fails the test.
                done[0] = true;
            }
        }, false));
        TestNet.waitFor(() -> done[0]);
        assertNotNull(UserHelper.getUserLoginResponse());
    }

    /** Saves an address of the logged-in user with the app's POST, as EditAddressActivity sends it. */
    private static void saveAddress(String name, int regionId, boolean isDefault) throws Exception {
        ReceiptAddressEntity e = new ReceiptAddressEntity();
        e.setShipTo(name);
        e.setPhone("13911112222");
        e.setRegionId(regionId);
        e.setAddress(name + "家");
        // The user id comes from the login that newUser cached, so saveAddress must run after
        // newUser in each test.
        e.setUserId(UserHelper.getUserid());
        e.setDefault(isDefault);
        JSONObject body = new JSONObject();
        // The entity goes under the shippingAddress key as the string getJsonString returns, not
        // as a nested JSON object.
        body.put("shippingAddress", HttpJsonAdapter.getInstance().getJsonString(e));
        final BaseResponse[] got = new BaseResponse[1];
        new MyHttpPostAsyncTask(new EditReceiptAddressRequest("test").generateUrl(), body, BaseResponse.class, new IResponseHandler() {
            @Override
            public void handleSuccessResponse(BaseResponse res) {
                got[0] = res;
            }

            @Override
            public void handleFailureResponse(String err) {
            }
        }).execute(0);
        TestNet.waitFor(() -> got[0] != null);
        assertTrue(got[0].success);
    }

    /** The intent that the mine tab's cell starts. */
    private static Intent fromMineTab(int cellId) throws InterruptedException {
        // Under Robolectric, starting an activity only records the intent; it is read back here
        // and the real HomeActivity is built from it.
        HomeActivity.launch(RuntimeEnvironment.getApplication(), 3);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        TestNet.settle();
        // The click does not build the next screen; its recorded intent is handed back to the
        // caller.
        mineCell(home, cellId).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** The mine tab's cell with this id, scrolled into view (the lower cells are below the screen). */
    private static View mineCell(HomeActivity home, int cellId) {
        // The grid is found as the parent of the mine_basic_info view, not by an id of its own.
        GridView grid = (GridView) home.findViewById(R.id.mine_basic_info).getParent();
        // There is no break, so if two items shared an id, the later one would be selected.
        for (int i = 0; i < grid.getCount(); i++) {
            if (((MineAdapter.MineGridViewItemData) grid.getItemAtPosition(i)).id == cellId) {
                grid.setSelection(i);
            }
        }
        // Idling lets the grid lay out the selected position; findViewById finds only cells that
        // have been made into views and returns null otherwise.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return grid.findViewById(cellId);
    }

    private static ActivityController<MyAddressActivity> openList(Intent intent) throws InterruptedException {
        // Fails at once when the clicked cell opened some other screen.
        assertEquals(MyAddressActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MyAddressActivity> c = Robolectric.buildActivity(MyAddressActivity.class, intent).setup();
        TestNet.settle();
        return c;
    }

    /** The rows the list shows, top down, once its header's closing animation has run and a frame has laid them out. */
    private static List<View> rows(MyAddressActivity a) {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        View root = a.getWindow().getDecorView();
        // The bitmap is at least 1×1 because createBitmap rejects a zero width or height, which
        // the decor view has before its first layout. Drawing runs a frame so the list lays out
        // its rows.
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        ViewGroup list = (ViewGroup) a.findViewById(R.id.lv_address);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children holding a name view count as address rows, which keeps headers and
            // footers out.
            if (list.getChildAt(i).findViewById(R.id.tv_personName) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Names of the rows whose default mark is on. */
    private static List<String> defaults(MyAddressActivity a) {
        List<String> names = new ArrayList<String>();
        for (View row : rows(a)) {
            // The selected state of img_choose is the default mark.
            if (row.findViewById(R.id.img_choose).isSelected()) {
                names.add(text(row, R.id.tv_personName));
            }
        }
        return names;
    }

    /** A pull down on the list and its release, as a finger does it. */
    private static void pullDown(View list) {
        // Every event shares down time t, so the list sees them as a single gesture.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 60 px take the finger from y=10 to y=610. Idling 20 ms after each move
            // lets the list react before the next one.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + i * 60, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // The release happens where the last move ended, 120 ms after the press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 610, 0));
    }

    private static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        return d;
    }

    private static EditAddressActivity openForm(Intent intent) throws InterruptedException {
        assertEquals(EditAddressActivity.class.getName(), intent.getComponent().getClassName());
        EditAddressActivity form = Robolectric.buildActivity(EditAddressActivity.class, intent).setup().get();
        // Waits for the province data to arrive, so the region picker has entries when a test
        // opens it.
        TestNet.waitFor(() -> AreaHelper.getProvincesResponse() != null);
        return form;
    }

    private static void save(EditAddressActivity form) throws InterruptedException {
        form.findViewById(R.id.bt_save).performClick();
        // The form finishing itself is the sign that the save round trip has ended; the toast is
        // checked only after that.
        TestNet.waitFor(form::isFinishing);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
    }

    // ---- jobs ------------------------------------------------------------------------------

    @Test
    public void listFromTheMineTabOffersToAddWhenEmptyAndPullRefreshShowsNewAddresses() throws Exception {
        newUser();
        ActivityController<MyAddressActivity> c = openList(fromMineTab(R.id.mine_delivery_address));
        MyAddressActivity list = c.get();
        Dialog offer = shownDialog();
        assertEquals("您还没有添加收货地址，是否立即添加？", ((TextView) offer.findViewById(R.id.tv_tip)).getText().toString());
        // Confirming only records a start of the form, and the test never builds that form, so the
        // list stays empty.
        offer.findViewById(R.id.bt_sure).performClick();
        assertEquals(EditAddressActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rows(list).isEmpty());

        // The address is added straight through the server, so only the pull-to-refresh below can
        // bring it onto the screen.
        saveAddress("赵六", 430104, true);
        pullDown(list.findViewById(R.id.lv_address));
        TestNet.waitFor(() -> rows(list).size() == 1);
        View row = rows(list).get(0);
        assertEquals("赵六", text(row, R.id.tv_personName));
        assertEquals("13911112222", text(row, R.id.tv_personPhone));
        // The row shows the region names joined by spaces, then the detail text, which saveAddress
        // builds as the name followed by "家".
        assertEquals("湖南省 长沙市 岳麓区赵六家", text(row, R.id.tv_address));
        // It was saved with isDefault true, so its mark is on.
        assertTrue(row.findViewById(R.id.img_choose).isSelected());
    }

    /**
     * Starting from an empty list, this test adds an address through the form, then edits it and
     * checks both results in the list.
     */
    @Test
    public void theFormChecksTheNameThenAddsAndEditsAnAddressTheListShows() throws Exception {
        newUser();
        ActivityController<MyAddressActivity> c = openList(fromMineTab(R.id.mine_delivery_address));
        // Cancelling the empty-list offer dismisses it, so the add button can be reached.
        shownDialog().findViewById(R.id.bt_cancel).performClick();
        c.get().findViewById(R.id.bt_add).performClick();
        EditAddressActivity form = openForm(shadowOf(c.get()).getNextStartedActivity());

        ((EditText) form.findViewById(R.id.et_Phone)).setText("13700001111");
        ((EditText) form.findViewById(R.id.et_addressDetails)).setText("天河路 1 号");
        form.findViewById(R.id.ll_address).performClick();
        Dialog picker = shownDialog();
        // clickText finds the picker's confirm button by its label anywhere in the dialog's view
        // tree.
        clickText(picker.getWindow().getDecorView(), "确定");
        assertEquals("广东省-广州市-越秀区", ((TextView) form.findViewById(R.id.tv_address)).getText().toString());
        // A harmless mistake: no name. The form says so and sends nothing.
        form.findViewById(R.id.bt_save).performClick();
        assertEquals(form.getString(R.string.edit_receipt_addressNameTip), ShadowToast.getTextOfLatestToast());
        // After settling, a form that is not finishing shows that nothing was saved.
        TestNet.settle();
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.et_addressName)).setText("孙七");
        save(form);
        // Pausing and resuming is how the list sees a return from the form; the test then waits
        // for the rows to show the saved address.
        c.pause().resume();
        TestNet.waitFor(() -> rows(c.get()).size() == 1);
        View row = rows(c.get()).get(0);
        assertEquals("孙七", text(row, R.id.tv_personName));
        assertEquals("广东省 广州市 越秀区天河路 1 号", text(row, R.id.tv_address));
        // The form's mark was never tapped, so the new address is not a default.
        assertFalse(row.findViewById(R.id.img_choose).isSelected());

        // Edit: the form opens filled with the row's address; the region stays when none is picked.
        row.findViewById(R.id.bt_edit).performClick();
        EditAddressActivity edit = openForm(shadowOf(c.get()).getNextStartedActivity());
        EditText details = (EditText) edit.findViewById(R.id.et_addressDetails);
        assertEquals("天河路 1 号", details.getText().toString());
        details.setText("天河路 2 号");
        save(edit);
        c.pause().resume();
        // The wait looks at the text's ending because the row shows the old detail until the new
        // list arrives.
        TestNet.waitFor(() -> text(rows(c.get()).get(0), R.id.tv_address).endsWith("2 号"));
        // Still one row, so the edit replaced the address instead of adding a second one.
        assertEquals(1, rows(c.get()).size());
        assertEquals("广东省 广州市 越秀区天河路 2 号", text(rows(c.get()).get(0), R.id.tv_address));
    }

    /**
     * Searches the view tree depth first. There is no early exit across siblings, so every
     * TextView whose text equals the label gets clicked.
     */
    private static void clickText(View root, String label) {
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), label);
            }
        }
    }

    @Test
    public void deleteAsksThenTheRowGoesHereAndOnTheServer() throws Exception {
        newUser();
        saveAddress("周一", 430302, false);
        saveAddress("吴二", 110101, false);
        ActivityController<MyAddressActivity> c = openList(fromMineTab(R.id.mine_delivery_address));
        TestNet.waitFor(() -> rows(c.get()).size() == 2);
        // The assertions below expect the second saved address to remain, so the row on top is the
        // first one saved.
        rows(c.get()).get(0).findViewById(R.id.bt_delete).performClick();
        Dialog ask = shownDialog();
        assertEquals("确定删除该条地址吗？", ((TextView) ask.findViewById(R.id.tv_tip)).getText().toString());
        ask.findViewById(R.id.bt_sure).performClick();
        TestNet.waitFor(() -> rows(c.get()).size() == 1);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("吴二", text(rows(c.get()).get(0), R.id.tv_personName));

        // After a reload the row is still gone, which shows the delete reached the server and was
        // not only removed from the screen.
        c.pause().resume();
        TestNet.settle();
        assertEquals(1, rows(c.get()).size());
        assertEquals("吴二", text(rows(c.get()).get(0), R.id.tv_personName));
    }

    @Test
    public void tappingTheMarkMakesAnAddressTheOnlyDefault() throws Exception {
        newUser();
        saveAddress("郑三", 430102, true);
        saveAddress("王四", 440305, false);
        ActivityController<MyAddressActivity> c = openList(fromMineTab(R.id.mine_delivery_address));
        TestNet.waitFor(() -> rows(c.get()).size() == 2);
        assertEquals(List.of("郑三"), defaults(c.get()));

        // Taps the mark of the second row, which is not the default yet.
        rows(c.get()).get(1).findViewById(R.id.img_choose).performClick();
        TestNet.waitFor(() -> "设置成功！".equals(ShadowToast.getTextOfLatestToast()));
        // defaults must equal a one-item list, so this also checks that the old default's mark
        // went off.
        TestNet.waitFor(() -> defaults(c.get()).equals(List.of("王四")));
        assertEquals(List.of("王四"), defaults(c.get()));
    }

    @Test
    public void choosingForAnOrderReturnsTheAddressAsResult1002() throws Exception {
        newUser();
        saveAddress("冯五", 440104, false);
        // As OrderMakeSureActivity and SmallOrderMakeSureActivity start it.
        ActivityController<MyAddressActivity> c = openList(new Intent(RuntimeEnvironment.getApplication(), MyAddressActivity.class).putExtra("isChoose", true));
        TestNet.waitFor(() -> rows(c.get()).size() == 1);
        View row = rows(c.get()).get(0);
        // In choose mode the row's buttons are hidden and a tap on its content selects it.
        assertEquals(View.GONE, row.findViewById(R.id.rl_button).getVisibility());
        row.findViewById(R.id.ll_content).performClick();

        assertTrue(c.get().isFinishing());
        // The list closes itself with result code 1002 and puts the address into the result intent
        // under "data".
        assertEquals(1002, shadowOf(c.get()).getResultCode());
        ReceiptAddressEntity chosen = (ReceiptAddressEntity) shadowOf(c.get()).getResultIntent().getSerializableExtra("data");
        assertEquals("冯五", chosen.getShipTo());
        assertEquals(440104, chosen.getRegionId());
        // saveAddress never sets an id, so a positive one shows that the entity came back from the
        // server.
        assertTrue(chosen.getId() > 0);
    }

    // ---- rules -----------------------------------------------------------------------------

    @Test
    public void aNewDefaultFromTheFormTakesTheDefaultFromTheOldOne() throws Exception {
        newUser();
        saveAddress("陈一", 430104, true);
        ActivityController<MyAddressActivity> c = openList(fromMineTab(R.id.mine_delivery_address));
        TestNet.waitFor(() -> rows(c.get()).size() == 1);

        c.get().findViewById(R.id.bt_add).performClick();
        EditAddressActivity form = openForm(shadowOf(c.get()).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.et_addressName)).setText("陈二");
        ((EditText) form.findViewById(R.id.et_Phone)).setText("13700002222");
        ((EditText) form.findViewById(R.id.et_addressDetails)).setText("北京路 9 号");
        form.findViewById(R.id.ll_address).performClick();
        clickText(shownDialog().getWindow().getDecorView(), "确定");
        // Tapping the form's mark makes the new address a default before it is saved.
        form.findViewById(R.id.img_choose).performClick();
        assertTrue(form.findViewById(R.id.img_choose).isSelected());
        save(form);

        c.pause().resume();
        TestNet.waitFor(() -> rows(c.get()).size() == 2);
        // Only the new address has its mark on after the reload; the first one lost its default.
        assertEquals(List.of("陈二"), defaults(c.get()));
    }
}
