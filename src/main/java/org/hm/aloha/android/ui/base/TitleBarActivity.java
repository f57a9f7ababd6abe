/*
 * Base activity that wraps a content layout supplied by a subclass inside a shared shell. The
 * shell holds a title bar, a progress view and an empty-content panel, plus an optional floating
 * action menu for jumping to other screens. initViews finds the title-bar views, inflates
 * getContentLayoutId() into the content frame and builds the menu when isShowFAB() is true.
 * initData then applies an optional "title" intent extra and enters the loading state, so it
 * depends on initViews having run first. Touch and back-key dispatch are intercepted to close an
 * open menu, and helper methods show one order dialog, one receipt dialog or one list popup at a
 * time, each replacing the one before.
 */
package org.hm.aloha.android.ui.base;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.activity.SearchActivity;
import app.bellatro.cn.android.ui.adapter.ContractTermsAdapter;
import app.bellatro.cn.android.ui.utils.DisplayUtils;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.hm.aloha.android.ui.HomeActivity;
import org.hm.aloha.android.ui.util.ViewUtils;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.IDataloadListener;
import org.hm.aloha.framework.util.DeviceUtil;

/**
 * 自定义的titlebar
 */
public abstract class TitleBarActivity extends BaseActivity implements IDataloadListener {
    /**
     * 纯文字的TileBar，如"发布需求"
     */
    public static final int TITLEBAR_STYLE_TEXT = 1;
    /**
     * 搜索样式的TileBar
     */
    public static final int TITLEBAR_STYLE_SEARCH = 2;

    // views defined in TitleBarActivity
    protected TextView title_tv;
    /**
     * Search bar container, shown only when getTitlebarStyle() returns TITLEBAR_STYLE_SEARCH; the
     * plain title text is hidden in that case.
     */
    private View top_search_bar_ll;
    protected EditText search_et;
    protected View search_iv;
    protected View filter_iv;
    protected View switch_iv;
    /**
     * Frame that receives the inflated subclass content; the loading and empty-state methods
     * toggle its visibility rather than mContentView's.
     */
    protected ViewGroup mContentFL;
    protected View mProgressbar;
    protected LinearLayout empty_content_ll;
    protected TextView empty_content_tip_tv;
    protected TextView empty_content_jump_tv;

    /**
     * Kept in a field so the next showOrderDialog call can dismiss the previous dialog before
     * building a new one.
     */
    protected Dialog orderDialog;
    protected Dialog receiptDialog;

    // views defined in subclass of TitleBarActivity
    protected View mContentView;
    /**
     * Shared by showPopupWindow and showCategoryPopupWindow, so opening either popup dismisses
     * whichever one is currently showing.
     */
    protected PopupWindow mPopupWindow;
    protected View mPopupView;

    // submenu fab
    FloatingActionButton rightLowerButton;
    /**
     * Stays null when isShowFAB() returns false, which is why the dispatch overrides check it
     * before use.
     */
    FloatingActionMenu rightLowerMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        // Shell layout holding the title bar, content frame, progress view and empty panel;
        // subclasses supply their own part through getContentLayoutId instead.
        return R.layout.activity_titlebar;
    }

    protected abstract int getContentLayoutId();

    /**
     * Style of the title bar, read while the title bar views are initialized
     */
    protected int getTitlebarStyle() {
        // Any value other than TITLEBAR_STYLE_SEARCH, including this default, makes
        // initTitleBarView show the text title.
        return TITLEBAR_STYLE_TEXT;
    }

    /**
     * FAB for switching between Home, Purchase, Message, Profile, Search
     */
    protected boolean isShowFAB() {
        // Subclasses return false to skip initFAB entirely, leaving rightLowerButton and
        // rightLowerMenu null.
        return true;
    }

    @Override
    protected void initViews() {
        // Runs first because initData and the loading-state methods use the views this finds.
        initTitleBarView();

        mContentFL = (ViewGroup) findViewById(R.id.content_fl);
        mProgressbar = findViewById(R.id.progressbar_ll);
        // Inflating with a null parent drops the root layout params from the XML, so MATCH_PARENT
        // params are set explicitly before the view is added to the frame.
        mContentView = getLayoutInflater().inflate(getContentLayoutId(), null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mContentView.setLayoutParams(params);
        mContentFL.addView(mContentView);

        if (isShowFAB()) {
            initFAB();
        }
    }

    private void initTitleBarView() {
        title_tv = (TextView) findViewById(R.id.title_tv);
        top_search_bar_ll = findViewById(R.id.top_search_bar_ll);
        search_et = (EditText) findViewById(R.id.search_et);
        search_iv = findViewById(R.id.search_iv);
        switch_iv = findViewById(R.id.switch_iv);
        filter_iv = findViewById(R.id.filter_iv);

        // Visibility is chosen once here; changing the style later has no effect unless this
        // method runs again.
        if (TITLEBAR_STYLE_SEARCH == getTitlebarStyle()) {
            top_search_bar_ll.setVisibility(View.VISIBLE);
            title_tv.setVisibility(View.GONE);
        } else {
            top_search_bar_ll.setVisibility(View.GONE);
            title_tv.setVisibility(View.VISIBLE);
        }

        empty_content_ll = (LinearLayout) findViewById(R.id.empty_content_ll);
        empty_content_tip_tv = (TextView) findViewById(R.id.empty_content_tip_tv);
        empty_content_jump_tv = (TextView) findViewById(R.id.empty_content_jump_tv);
    }

    @Override
    protected void initData() {
        // An optional "title" extra overrides the title bar text; an empty or missing extra leaves
        // whatever the layout or subclass set.
        String text = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(text)) setTitleBarText(text);
        // Starts in the loading state with the content frame invisible; it stays hidden until
        // onDataLoadFinished or hideEmptyContent makes it visible again.
        onDataLoadStart(false);
    }

    @Override
    protected void setListener() {
        // Don't set the click listener here in the highest parent,
        // since onBackClick is the common click listener which will be used in some simple page.
    }

    public void setTitleBarText(int resId) {
        title_tv.setText(resId);
    }

    public void setTitleBarText(String text) {
        title_tv.setText(text);
    }

    @Override
    public void onBackClick(View v) {
        finish();
    }

    /**
     * Both network callbacks only leave the loading state; a subclass overriding them must call
     * super or hide the progress view itself.
     */
    @Override
    public void handleFailureResponse(String errMsg) {
        onDataLoadFinished();
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        onDataLoadFinished();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Passing true keeps the previous content visible under the progress view. Passing false uses
     * INVISIBLE rather than GONE, so the frame keeps its layout space while hidden.
     */
    @Override
    public void onDataLoadStart(boolean isShowOldContent) {
        empty_content_ll.setVisibility(View.GONE);
        mProgressbar.setVisibility(View.VISIBLE);
        if (isShowOldContent) {
            mContentFL.setVisibility(View.VISIBLE);
        } else {
            mContentFL.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDataLoadFinished() {
        // Ends any loading or empty state at once: it hides the progress view and the empty panel
        // and reveals the content frame.
        empty_content_ll.setVisibility(View.GONE);
        mProgressbar.setVisibility(View.GONE);
        mContentFL.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the progress view untouched, so callers normally pair this with onDataLoadFinished;
     * GONE here collapses the content frame, unlike the loading state.
     */
    public void showEmptyContent() {
        empty_content_ll.setVisibility(View.VISIBLE);
        mContentFL.setVisibility(View.GONE);
    }

    public void hideEmptyContent() {
        empty_content_ll.setVisibility(View.GONE);
        mContentFL.setVisibility(View.VISIBLE);
    }

    /**
     * One listener serves all five sub-buttons and tells them apart by the view ids assigned in
     * initFAB. Each branch records an analytics event, then opens HomeActivity with an index (home
     * 0, purchase 1, message 2, mine 3) or opens SearchActivity.
     */
    private class SABOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sab_mine:
                    MobclickAgent.onEvent(mActivity, "12404");
                    HomeActivity.launch(TitleBarActivity.this, 3);
                    break;
                case R.id.sab_message:
                    MobclickAgent.onEvent(mActivity, "12405");
                    HomeActivity.launch(TitleBarActivity.this, 2);
                    break;
                case R.id.sab_search:
                    MobclickAgent.onEvent(mActivity, "12406");
                    SearchActivity.launch(TitleBarActivity.this);
                    break;
                case R.id.sab_home:
                    MobclickAgent.onEvent(mActivity, "12402");
                    HomeActivity.launch(TitleBarActivity.this, 0);
                    break;
                case R.id.sab_purchase:
                    MobclickAgent.onEvent(mActivity, "12403");
                    HomeActivity.launch(TitleBarActivity.this, 1);
                    break;
            }

            // Closes the menu after every click, including an id no case matches, so the menu
            // never stays open after a selection.
            rightLowerMenu.close(true);
        }
    }

    /**
     * Passed to the main button's builder in initFAB; subclasses can override it to change the
     * value used there.
     */
    public int getFABMarginBottom() {
        return getResources().getDimensionPixelSize(R.dimen.action_button_margin);
    }

    private void initFAB() {
        final ImageView fabIconNew = new ImageView(this);
        // The icon view is final because the menu state listener below rotates it when the menu
        // opens and closes.
        fabIconNew.setImageDrawable(getResources().getDrawable(R.drawable.btn_menu_selector));
        // Main FAB itself
        rightLowerButton = new FloatingActionButton.Builder(this, getFABMarginBottom()).setContentView(fabIconNew).build();
        // Sub FABs
        SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(this);
        ImageView rlIcon1 = new ImageView(this);
        ImageView rlIcon2 = new ImageView(this);
        ImageView rlIcon3 = new ImageView(this);
        ImageView rlIcon4 = new ImageView(this);
        ImageView rlIcon5 = new ImageView(this);
        rlIcon1.setImageDrawable(getResources().getDrawable(R.drawable.menu_person_selector));
        rlIcon2.setImageDrawable(getResources().getDrawable(R.drawable.menu_message_selector));
        rlIcon3.setImageDrawable(getResources().getDrawable(R.drawable.menu_search_selector));
        rlIcon4.setImageDrawable(getResources().getDrawable(R.drawable.menu_home_selector));
        rlIcon5.setImageDrawable(getResources().getDrawable(R.drawable.menu_purchase_selector));
        // Set 5 action views
        SubActionButton mineSAB = rLSubBuilder.setContentView(rlIcon1).build();
        SubActionButton messageSAB = rLSubBuilder.setContentView(rlIcon2).build();
        SubActionButton searchSAB = rLSubBuilder.setContentView(rlIcon3).build();
        SubActionButton homeSAB = rLSubBuilder.setContentView(rlIcon4).build();
        SubActionButton purchaseSAB = rLSubBuilder.setContentView(rlIcon5).build();
        // These ids are what SABOnClickListener switches on; a new sub-button needs an id here and
        // a matching case there.
        mineSAB.setId(R.id.sab_mine);
        messageSAB.setId(R.id.sab_message);
        searchSAB.setId(R.id.sab_search);
        homeSAB.setId(R.id.sab_home);
        purchaseSAB.setId(R.id.sab_purchase);
        SABOnClickListener listener = new SABOnClickListener();
        mineSAB.setOnClickListener(listener);
        messageSAB.setOnClickListener(listener);
        searchSAB.setOnClickListener(listener);
        homeSAB.setOnClickListener(listener);
        purchaseSAB.setOnClickListener(listener);

        // Build the menu around the main FAB
        rightLowerMenu = new FloatingActionMenu.Builder(this)
                .addSubActionView(mineSAB)
                .addSubActionView(messageSAB)
                .addSubActionView(searchSAB)
                .addSubActionView(homeSAB)
                .addSubActionView(purchaseSAB)
                .attachTo(rightLowerButton)
                .build();
        // background shown behind the opened menu
        View bg = new View(this);
        // Background view handed to the menu through setCenter below along with the screen center.
        bg.setBackgroundResource(R.color.action_menu_pop_bg);
        // The menu center is half the screen size; on a 1080x1920 display that is (540, 960).
        rightLowerMenu.setCenter(DeviceUtil.getWidth(this) / 2, DeviceUtil.getHeight(this) / 2, bg, this);
        // Listen menu open and close events to animate the button content view
        rightLowerMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                // Rotate the icon of rightLowerButton 45 degrees clockwise
                fabIconNew.setRotation(0);
                // Resetting the rotation to 0 first makes each open animation run the full 0 to 45
                // degrees, even if a close animation was cut short.
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 45);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(fabIconNew, pvhR);
                animation.start();
                // Records an analytics event only when the menu opens, not when it closes.
                MobclickAgent.onEvent(mActivity, "12401");
            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {
                // Rotate the icon of rightLowerButton 45 degrees counter-clockwise
                fabIconNew.setRotation(45);
                // Mirrors onMenuOpened by forcing the start at 45 so the close animation always
                // ends at 0.
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(fabIconNew, pvhR);
                animation.start();
            }
        });
    }

    private boolean isClickInMenu(MotionEvent ev) {
        // Only reached when rightLowerMenu is non-null, which means initFAB ran and
        // rightLowerButton was built too.
        return ViewUtils.inRangeOfView(rightLowerButton, ev) || rightLowerMenu.inRangeOfView(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the menu is open, any touch outside the main button and the menu closes it and is
        // consumed. Views underneath get none of that event's stream until the menu has closed.
        if (rightLowerMenu != null && rightLowerMenu.isOpen() && !isClickInMenu(ev)) {
            rightLowerMenu.close(true);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes an open menu instead of reaching onBackPressed, so the first back press
        // never finishes the activity while the menu is showing.
        if (rightLowerMenu != null && rightLowerMenu.isOpen() && KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            rightLowerMenu.close(true);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Callers supply only the confirm action; cancel and outside touches just dismiss the dialog.
     */
    public void showOrderDialog(String tip, View.OnClickListener onClickListener){
        if(orderDialog !=null) {
            orderDialog.dismiss();
        }
        orderDialog = new Dialog(this, R.style.dialog);
        orderDialog.setContentView(R.layout.dialog_order);
        orderDialog.setCanceledOnTouchOutside(true);
        TextView tv_tip = (TextView) orderDialog.findViewById(R.id.tv_tip);
        tv_tip.setText(tip);
        Button bt_cancel = (Button) orderDialog.findViewById(R.id.bt_cancel);
        Button bt_sure = (Button) orderDialog.findViewById(R.id.bt_sure);
        //取消时消除dialog
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time; any older dialog was already dismissed when the
                // field was replaced.
                orderDialog.dismiss();
            }
        });
        //确定时需要在page里实现
        bt_sure.setOnClickListener(onClickListener);
        //展示
        orderDialog.show();
    }

    /**
     * 显示 "查看寄售物流" 模态框
     */
    public void showReceiptDialog(View.OnClickListener onClickListener){

        // Same single-instance pattern as showOrderDialog: any previous receipt dialog is
        // dismissed before a fresh one replaces it in the field.
        if(receiptDialog!=null) {
            receiptDialog.dismiss();
        }

        receiptDialog = new Dialog(this, R.style.dialog);
        receiptDialog.setContentView(R.layout.dialog_receipt);
        receiptDialog.setCanceledOnTouchOutside(true);

        TextView view1 = (TextView) receiptDialog.findViewById(R.id.tv_receiptPerson);
        TextView view2 = (TextView) receiptDialog.findViewById(R.id.tv_receiptAddress);
        TextView view3 = (TextView) receiptDialog.findViewById(R.id.tv_expressCompany);
        TextView view4 = (TextView) receiptDialog.findViewById(R.id.tv_expressNo);

        Button bt_cancel = (Button) receiptDialog.findViewById(R.id.bt_cancel);
        Button bt_sure = (Button) receiptDialog.findViewById(R.id.bt_sure);

        //取消按钮点击消除dialog
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; the caller's confirm listener is responsible for any
                // navigation and for dismissing the dialog if needed.
                receiptDialog.dismiss();
            }
        });
        //确定 按钮 需要在page里实现 点击跳转 物流页面
        bt_sure.setOnClickListener(onClickListener);
        //展示
        receiptDialog.show();
    }

    /**
     * Builds a fresh 120dp-wide drop-down list below indexView each call; the item listener
     * receives clicks on the listData entries in adapter order.
     */
    public void showPopupWindow(View indexView, ArrayList<String> listData, AdapterView.OnItemClickListener itemClick) {
        if(mPopupWindow!=null) {
            mPopupWindow.dismiss();
        }
        mPopupView = LayoutInflater.from(this).inflate(R.layout.linearlayout_selector_list, null);
        mPopupWindow = new PopupWindow(mPopupView, DisplayUtils.dp2px(120), ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) mPopupView.findViewById(R.id.lv_select);

        listView.setAdapter(new ContractTermsAdapter(this, listData));
        listView.setOnItemClickListener(itemClick);
        // Focusable plus outside-touchable lets a tap outside or the back key dismiss the popup;
        // the background drawable set below is what makes outside dismissal work on older Android
        // versions.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        ColorDrawable color = new ColorDrawable(1);
        mPopupWindow.setBackgroundDrawable(color);
        //显示在当前 View 的下方
        mPopupWindow.showAsDropDown(indexView);
    }

    /**
     * Differs from showPopupWindow only in its layout and its 200dp width. It shares mPopupWindow,
     * so it replaces any popup either method opened.
     */
    public void showCategoryPopupWindow(View indexView, ArrayList<String> listData, AdapterView.OnItemClickListener itemClick) {
        if(mPopupWindow!=null) {
            mPopupWindow.dismiss();
        }
        mPopupView = LayoutInflater.from(this).inflate(R.layout.linearlayout_selector__category_list, null);
        mPopupWindow = new PopupWindow(mPopupView, DisplayUtils.dp2px(200), ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) mPopupView.findViewById(R.id.lv_select);

        listView.setAdapter(new ContractTermsAdapter(this, listData));
        listView.setOnItemClickListener(itemClick);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        // As in showPopupWindow, a non-null background is needed so outside touches dismiss the
        // popup on older Android versions.
        ColorDrawable color = new ColorDrawable(1);
        mPopupWindow.setBackgroundDrawable(color);
        //显示在当前 View 的下方
        mPopupWindow.showAsDropDown(indexView);
    }
}
