package org.hm.aloha.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import app.bellatro.cn.R;
import app.bellatro.cn.android.BellatroApp;
import app.bellatro.cn.android.ui.activity.MessageSettingActivity;
import app.bellatro.cn.android.ui.activity.MineMoreActivity;
import app.bellatro.cn.android.ui.activity.SecondCategoryListActivity;
import app.bellatro.cn.android.ui.fragment.HomeFragment;
import app.bellatro.cn.android.ui.fragment.MessageCenterFragment;
import app.bellatro.cn.android.ui.fragment.MineFragment;
import app.bellatro.cn.android.ui.fragment.PurchaseFragment;
import app.bellatro.cn.android.ui.utils.IntentBuilder;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.message.UnReadNumRequest;
import app.bellatro.cn.services.model.response.UnReadNumResponse;
import app.bellatro.cn.services.user.UserHelper;

import com.umeng.analytics.MobclickAgent;

import org.hm.aloha.android.ui.base.BaseActivity;
import org.hm.aloha.framework.network.BaseResponse;

/**
 * 首页: 四个标签页 (首页 0, 采购 1, 消息 2, 我的 3), 由底部的 RadioGroup 切换.
 * The manifest declares it singleTask, so every launch reaches the running instance through
 * onNewIntent, which selects the tab the intent asks for.
 */
public class HomeActivity extends BaseActivity implements IHomeTabSwitcher, RadioGroup.OnCheckedChangeListener {

    public static final int TAB_HOME = 0;
    public static final int TAB_PURCHASE = 1;
    public static final int TAB_MESSAGE = 2;
    public static final int TAB_MINE = 3;

    private static final String FRAGMENT_TAG_PREFIX = "home_tab_";

    /**
     * RadioButton id of each tab, in tab order.
     */
    private static final int[] TAB_IDS = {R.id.home_tab_home, R.id.home_tab_purchase,
            R.id.home_tab_message, R.id.home_tab_mine};

    private RadioGroup radio_group_view;
    private View top_category_iv;
    private View top_more_ll;
    private View top_more_iv;
    private View top_message_ll;
    private View top_message_setting_iv;
    private View home_tab_newmessage_red_point;

    private Fragment[] fragments = new Fragment[TAB_IDS.length];
    private MessageCenterFragment messageCenterFragment;
    private MineFragment mineFragment;

    private int currentTab = -1;

    public static void launch(Context context) {
        if (context != null) {
            context.startActivity(buildIntent(context));
        }
    }

    public static void launch(Context context, int tab) {
        if (context != null) {
            Intent intent = buildIntent(context);
            intent.putExtra(IntentBuilder.INTENT_KEY_TAB_INDEX, tab);
            context.startActivity(intent);
        }
    }

    private static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // Started from outside an activity (e.g. the application context), a new task is needed.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initViews() {
        radio_group_view = (RadioGroup) findViewById(R.id.radio_group_view);
        top_category_iv = findViewById(R.id.top_category_iv);
        top_more_ll = findViewById(R.id.top_more_ll);
        top_more_iv = findViewById(R.id.top_more_iv);
        top_message_ll = findViewById(R.id.top_message_ll);
        top_message_setting_iv = findViewById(R.id.top_message_setting_iv);
        home_tab_newmessage_red_point = findViewById(R.id.home_tab_newmessage_red_point);
    }

    @Override
    protected void initData() {
        BellatroApp.getInstance().setHomeTabSwitcher(this);

        // All four tabs are added at once, in tab order, and then only shown or hidden. The order
        // matters: the message centre's pages are placed by the activity's FragmentManager into
        // the first moretab_viewPager of the window, and MineFragment holds one as well.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG_PREFIX + i);
            if (fragment == null) {
                fragment = createTabFragment(i);
                ft.add(R.id.content_fl, fragment, FRAGMENT_TAG_PREFIX + i);
            }
            ft.hide(fragment);
            fragments[i] = fragment;
        }
        ft.commitAllowingStateLoss();
        messageCenterFragment = (MessageCenterFragment) fragments[TAB_MESSAGE];
        mineFragment = (MineFragment) fragments[TAB_MINE];

        switchTab(getIntent().getIntExtra(IntentBuilder.INTENT_KEY_TAB_INDEX, TAB_HOME), 0);
    }

    private Fragment createTabFragment(int tab) {
        switch (tab) {
            case TAB_PURCHASE:
                return new PurchaseFragment();
            case TAB_MESSAGE:
                return new MessageCenterFragment();
            case TAB_MINE:
                return new MineFragment();
            default:
                return new HomeFragment();
        }
    }

    @Override
    protected void setListener() {
        radio_group_view.setOnCheckedChangeListener(this);
        top_category_iv.setOnClickListener(this);
        top_more_ll.setOnClickListener(this);
        top_more_iv.setOnClickListener(this);
        top_message_setting_iv.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // launch(Context) carries no tab and leaves the current one selected.
        if (intent.hasExtra(IntentBuilder.INTENT_KEY_TAB_INDEX)) {
            switchTab(intent.getIntExtra(IntentBuilder.INTENT_KEY_TAB_INDEX, TAB_HOME), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Back from a chat the user may have read its messages.
        requestUnReadNum();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (BellatroApp.getInstance().getHomeTabSwitcher() == this) {
            BellatroApp.getInstance().setHomeTabSwitcher(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_category_iv:
                // 首页: 商品类目, 采购页: 采购类目 (the category list's search type 0/1)
                SecondCategoryListActivity.launch(this, currentTab == TAB_PURCHASE ? 1 : 0);
                break;
            case R.id.top_more_ll:
            case R.id.top_more_iv:
                MineMoreActivity.launch(this);
                break;
            case R.id.top_message_setting_iv:
                MessageSettingActivity.launch(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == checkedId) {
                showTab(i);
                break;
            }
        }
    }

    /**
     * Shows the fragment of the tab, hides the others and sets up the title bar for it.
     */
    private void showTab(int tab) {
        if (tab == currentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == tab) {
                ft.show(fragments[i]);
            } else {
                ft.hide(fragments[i]);
            }
        }
        ft.commitAllowingStateLoss();
        currentTab = tab;

        top_category_iv.setVisibility(tab == TAB_HOME || tab == TAB_PURCHASE ? View.VISIBLE : View.GONE);
        top_message_ll.setVisibility(tab == TAB_MESSAGE ? View.VISIBLE : View.GONE);
        top_more_ll.setVisibility(tab == TAB_MINE ? View.VISIBLE : View.GONE);
    }

    /**
     * @param tab    0 首页, 1 采购, 2 消息, 3 我的
     * @param marker on the message tab, the page to open: 0 通知公告, 1 讨价还价
     */
    @Override
    public void switchTab(int tab, int marker) {
        radio_group_view.check(TAB_IDS[tab]);
        // Also shown here for the first call, made from initData before the RadioGroup listener is
        // set; showTab does nothing for the tab already shown.
        showTab(tab);
        if (tab == TAB_MESSAGE) {
            messageCenterFragment.setCurrentPage(marker);
        }
    }

    /**
     * Called after login, logout and the like, from any screen; a tab whose views are not made yet
     * loads fresh data when they are.
     */
    @Override
    public void refreshTab(int tab) {
        if (tab == TAB_MESSAGE) {
            messageCenterFragment.refresh();
            requestUnReadNum();
        } else if (tab == TAB_MINE) {
            if (mineFragment.getView() != null) {
                mineFragment.refreshView();
            }
        }
    }

    /**
     * The message tab's red point: shown while the user has unread chat messages (InquiryQuote/UnReadNum),
     * hidden when logged out.
     */
    private void requestUnReadNum() {
        if (UserHelper.getUserLoginResponse() == null) {
            home_tab_newmessage_red_point.setVisibility(View.GONE);
            return;
        }
        new UnReadNumRequest(this).start(new ResponseListener(this, false));
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        if (baseRes instanceof UnReadNumResponse) {
            home_tab_newmessage_red_point.setVisibility(((UnReadNumResponse) baseRes).data > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
