/*
 * Builds the user-centre screen: a header shows either the logged-in user's avatar, name and
 * certificate icons or a login prompt, and below it a two-tab pager holds grids of function
 * buttons for the seller and buyer roles. Each grid item is built from parallel arrays of labels,
 * drawables and view ids, with this fragment as click listener, so taps arrive in onClick and are
 * dispatched by view id. Most actions first check the login held by UserHelper, and publishing
 * goods goes through a network check whose answer returns in handleSuccessResponse. The selected
 * tab sets isBuyer, which is passed to the order and contract screens, and refreshView reads the
 * login again on every resume.
 */
package app.bellatro.cn.android.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.bellatro.cn.R;
import app.bellatro.cn.android.BellatroApp;
import app.bellatro.cn.android.ui.activity.LoginActivity;
import app.bellatro.cn.android.ui.activity.MyAddressActivity;
import app.bellatro.cn.android.ui.activity.MyBasicSettingActivity;
import app.bellatro.cn.android.ui.activity.MyContractActivity;
import app.bellatro.cn.android.ui.activity.MyGoodsListActivity;
import app.bellatro.cn.android.ui.activity.MyOrderActivity;
import app.bellatro.cn.android.ui.activity.MyPurchaseListActivity;
import app.bellatro.cn.android.ui.activity.NongCaiTongActivity;
import app.bellatro.cn.android.ui.activity.ProductPublishActivity;
import app.bellatro.cn.android.ui.activity.PurchasePublishActivity;
import app.bellatro.cn.android.ui.activity.WebActivity;
import app.bellatro.cn.android.ui.adapter.MineAdapter;
import app.bellatro.cn.android.ui.dialog.CustomTipDialog;
import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.message.AllowPublishRequest;
import app.bellatro.cn.services.model.entity.TabView;
import app.bellatro.cn.services.model.entity.UserAuthStatusEntity;
import app.bellatro.cn.services.user.UserHelper;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.TextWidthColorBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.base.BaseFragment;
import org.hm.aloha.android.ui.listener.MyOnTransitionTextListener;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.android.ui.widget.CircleImageView;
import org.hm.aloha.framework.network.AllowPublishResponse;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.RequestManager;
import org.hm.aloha.framework.util.LogUtil;

/**
 * 用户中心 - 导航 (未登录，我是买家，我是卖家)
 */
public class MineFragment extends BaseFragment implements IndicatorViewPager.OnIndicatorPageChangeListener {
    boolean isBuyer = false; //标记当前选中的标签页代表买家(true)还是卖家(false)

    private View mine_login;// 登录按钮的容器

    private CircleImageView mine_avatar;// 头像
    private TextView mine_nickname_tv;// 昵称
    private View mine_click_login_tv;// 点击登录
    private View mine_certificates_ll;// 证书容器
    private ImageView mine_certificate_01_iv;// 实名证书
    private ImageView mine_certificate_02_iv;// 企业代表证书
    private ImageView mine_certificate_03_iv;// VIP 证书

    private ViewPager viewPager;
    private ScrollIndicatorView indicator;
    private IndicatorViewPager indicatorViewPager;

    private MineViewAdapter myAdapter;
    private List<TabView> fragmentList = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * Backgrounds for the seller grid, matched by index with supplierIDs and the
     * R.array.mine_grid_supplier labels; getSupplierData walks the label array, so that array must
     * have no more than these ten entries.
     */
    private int[] supplierDrawables = { R.drawable.btn_bg_person01_selector,
            R.drawable.btn_bg_person02_selector, R.drawable.btn_bg_person03_selector,
            R.drawable.btn_bg_person04_selector, R.drawable.btn_bg_person05_selector,
            R.drawable.btn_bg_person06_selector, R.drawable.btn_bg_person07_selector,
            R.drawable.btn_bg_person08_selector, R.drawable.btn_bg_person09_selector,
            R.drawable.btn_bg_person10_selector};

    /**
     * Buyer version of the same table: it differs from supplierDrawables only at indexes 1 and 2,
     * the two buyer-specific buttons.
     */
    private int[] purchaserDrawables = { R.drawable.btn_bg_person01_selector,
            R.drawable.btn_bg_person0202_selector, R.drawable.btn_bg_person0303_selector,
            R.drawable.btn_bg_person04_selector, R.drawable.btn_bg_person05_selector,
            R.drawable.btn_bg_person06_selector, R.drawable.btn_bg_person07_selector,
            R.drawable.btn_bg_person08_selector, R.drawable.btn_bg_person09_selector,
            R.drawable.btn_bg_person10_selector};

    /**
     * View ids given to the seller grid items; onClick switches on these same ids, so a new item
     * needs a matching case there.
     */
    private int[] supplierIDs = { R.id.mine_basic_info, R.id.mine_my_goods,
            R.id.mine_release_goods, R.id.mine_dicker, R.id.mine_nongcaitong, R.id.mine_faq,
            R.id.mine_statistics_report, R.id.mine_order, R.id.mine_contract, R.id.mine_delivery_address };

    /**
     * Buyer grid ids in the same order as purchaserDrawables; indexes 1 and 2 replace the seller's
     * goods entries with purchase entries and the rest are shared, so a shared id reaches the same
     * onClick case from either tab.
     */
    private int[] purchaserIDs = { R.id.mine_basic_info, R.id.mine_my_purchases,
            R.id.mine_release_purchase, R.id.mine_dicker, R.id.mine_nongcaitong, R.id.mine_faq,
            R.id.mine_statistics_report, R.id.mine_order, R.id.mine_contract, R.id.mine_delivery_address };

    @Override
    public void onResume() {
        super.onResume();
        // The login may change while another screen is in front, so the header is rebuilt on every
        // resume.
        refreshView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This screen sends no initial network request, so the base class's load-finished hook is
        // called as soon as the activity exists.
        onDataLoadFinished();
    }

    /**
     * Asks the user to complete basic information before using seller functions; the confirm
     * button opens basic settings and then closes the dialog.
     */
    private void showTip() {
        final CustomTipDialog dialog = new CustomTipDialog(mActivity, getString(R.string.tip), getString(R.string.release_goods_tips), getString(R.string.complete_info), getString(R.string.cancel));
        dialog.setConfirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mActivity, "11303");
                MyBasicSettingActivity.launch(mActivity);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Holds the current order dialog so that a new one can replace it and the confirm listeners
     * passed in can dismiss it.
     */
    protected Dialog orderDialog;

    /**
     * Any dialog still showing is dismissed before a new one is created, so repeated taps do not
     * stack dialogs. The cancel button only closes the dialog, while the confirm button runs the
     * caller's listener as is, so that listener must close orderDialog itself, as both callers in
     * handleSuccessResponse do.
     */
    public void showOrderDialog(String tip, String buttonText, View.OnClickListener onClickListener) {
        if (orderDialog != null) {
            orderDialog.dismiss();
        }
        orderDialog = new Dialog(mActivity, R.style.dialog);
        orderDialog.setContentView(R.layout.dialog_order);
        orderDialog.setCanceledOnTouchOutside(true);

        TextView tv_tip = (TextView) orderDialog.findViewById(R.id.tv_tip);
        tv_tip.setText(tip);

        Button bt_cancel = (Button) orderDialog.findViewById(R.id.bt_cancel);
        Button bt_sure = (Button) orderDialog.findViewById(R.id.bt_sure);
        bt_sure.setText(buttonText);
        bt_cancel.setText("我知道了");
        // 关闭对话框
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderDialog.dismiss();
            }
        });
        bt_sure.setOnClickListener(onClickListener);
        orderDialog.show();
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        if (baseRes instanceof AllowPublishResponse) {// 发布商品
            AllowPublishResponse response = (AllowPublishResponse) baseRes;
            if (response.data == 201) {
                showOrderDialog(getResources().getString(R.string.allow_publish_product_tip1), "去认证", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyBasicSettingActivity.launch(mActivity, 1);
                        orderDialog.dismiss();
                    }
                });

            } else if (response.data == 202) {
                showOrderDialog(getResources().getString(R.string.allow_publish_product_tip2), "了解农采通", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NongCaiTongActivity.launch(mActivity);
                        orderDialog.dismiss();
                    }
                });

            } else if (response.data == 0) {
                ProductPublishActivity.launch(mActivity);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_basic_info:// 基本设置
                if (UserHelper.getUserLoginResponse() == null) {
                    ToastHelper.toastShort(R.string.no_login_tip);
                }
                MobclickAgent.onEvent(mActivity, "11303");
                MyBasicSettingActivity.launch(mActivity);
                break;

            //我是卖家
            case R.id.mine_my_goods:// 我的商品
                if (UserHelper.getUserLoginResponse() == null) {
                    ToastHelper.toastShort(R.string.no_login_tip);
                } else if (!UserHelper.isUserBasicInfoComplete()) {
                    //弹窗提示补齐均信息
                    showTip();
                    break;
                }
                MobclickAgent.onEvent(mActivity, "11304");
                MyGoodsListActivity.launch(mActivity, false);
                break;
            case R.id.mine_release_goods:// 发布商品
                // A user who is not logged in gets a toast and the login screen, and one with
                // incomplete basic info gets the completion dialog; only a logged-in user with
                // complete info reaches the publish check.
                if (UserHelper.getUserLoginResponse() == null) {
                    ToastHelper.toastShort(R.string.no_login_tip);
                    LoginActivity.launch(mActivity);
                    break;
                } else if (!UserHelper.isUserBasicInfoComplete()) {
                    //弹窗提示补齐均信息
                    showTip();
                    break;
                }
                MobclickAgent.onEvent(mActivity, "11305");
                // 发送请求，检查是否允许发布商品
                AllowPublishRequest publishRequest = new AllowPublishRequest(this);
                // Publishing is not opened here: the request is sent with this fragment as
                // callback, and product publishing opens only from handleSuccessResponse when the
                // server answers with code 0.
                publishRequest.start(new ResponseListener(this, true));
                break;
            case R.id.mine_dicker:// 讨价还价
                if (UserHelper.getUserLoginResponse() == null) {
                    ToastHelper.toastShort(R.string.no_login_tip);
                    LoginActivity.launch(mActivity);
                    break;
                }
                MobclickAgent.onEvent(mActivity, "11306");
                // Switches the home tabs instead of starting an activity, so it relies on BellatroApp
                // having a tab switcher.
                BellatroApp.getInstance().getHomeTabSwitcher().switchTab(2, 1);
                break;
            case R.id.mine_nongcaitong:// 了解农采通
                MobclickAgent.onEvent(mActivity, "11307");
                NongCaiTongActivity.launch(getActivity());
                break;
            case R.id.mine_faq:
                MobclickAgent.onEvent(mActivity, "11308");
                // The help-centre page address is the web server base URL plus a fixed path, shown
                // in WebActivity with its title.
                String url3 = NetworkConstants.WEB_SERVER_URL + "/web/CareCenter";
                WebActivity.launch(getActivity(), "客服中心", url3);
                break;

            case R.id.mine_statistics_report:// 统计报表
                if (UserHelper.getUserLoginResponse() == null) {
                    ToastHelper.toastShort(R.string.no_login_tip);
                    LoginActivity.launch(mActivity);
                    break;
                }
                MobclickAgent.onEvent(mActivity, "11309");
                String url = NetworkConstants.WEB_SERVER_URL + "/web/statistics";
                WebActivity.launch(getActivity(), "统计报表", url);
                break;

            //我是买家
            case R.id.mine_my_purchases:// 我的采购单
                if (UserHelper.getUserLoginResponse() == null) {
                    ToastHelper.toastShort(R.string.no_login_tip);
                }
                MobclickAgent.onEvent(mActivity, "11310");
                MyPurchaseListActivity.launch(mActivity);
                break;
            case R.id.mine_release_purchase:// 发布采购
                if (UserHelper.getUserLoginResponse() == null) {
                    ToastHelper.toastShort(R.string.no_login_tip);
                    LoginActivity.launch(mActivity);
                    break;
                }
                MobclickAgent.onEvent(mActivity, "11311");
                PurchasePublishActivity.launch(mActivity);
                break;

            //公用
            case R.id.mine_order://订单
                if (UserHelper.getUserLoginResponse() == null) {
                    Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    // The selected tab goes along as the isBuyer extra: true while the buyer tab
                    // is showing, false on the seller tab.
                    startActivity(new Intent(getActivity(), MyOrderActivity.class).putExtra("isBuyer", isBuyer));
                }
                break;

            case R.id.mine_contract://合同

                if (UserHelper.getUserLoginResponse() == null) {
                    Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    // Same isBuyer extra as for orders, so contracts open for the role of the tab
                    // currently showing.
                    startActivity(new Intent(getActivity(), MyContractActivity.class).putExtra("isBuyer", isBuyer));
                }
                break;
            case R.id.mine_delivery_address://收货地址
                if (UserHelper.getUserLoginResponse() == null) {
                    Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), MyAddressActivity.class));
                }
                break;

            case R.id.mine_login:// 未登录时去登录
                // refreshView sets this listener only while logged out, and the check repeats that
                // condition when the click arrives.
                if (UserHelper.getUserLoginResponse() == null) {
                    LoginActivity.launch(mActivity);
                    MobclickAgent.onEvent(mActivity, "11302");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initViews() {

        // Kept in a field because getTopTitle and initFragmentList inflate from it later; it is
        // built from the application context.
        inflater = LayoutInflater.from(mApplication);
        Resources res = getResources();

        // header
        mine_avatar = (CircleImageView) findViewById(R.id.mine_avatar);
        mine_nickname_tv = (TextView) findViewById(R.id.mine_nickname_tv);
        mine_login = findViewById(R.id.mine_login);
        mine_click_login_tv = findViewById(R.id.mine_click_login_tv);
        mine_certificates_ll = findViewById(R.id.mine_certificates_ll);
        // 三个证书小图标
        mine_certificate_01_iv = (ImageView) findViewById(R.id.mine_certificate_01_iv);
        mine_certificate_02_iv = (ImageView) findViewById(R.id.mine_certificate_02_iv);
        mine_certificate_03_iv = (ImageView) findViewById(R.id.mine_certificate_03_iv);

        //  viewpager & indicator
        viewPager = (ViewPager) findViewById(R.id.moretab_viewPager);
        indicator = (ScrollIndicatorView) findViewById(R.id.moretab_indicator);
        // The bar under the selected tab uses the green text color.
        indicator.setScrollBar(new TextWidthColorBar(mActivity, indicator, res.getColor(R.color.text_green_color), 5));
    }

    /**
     * Pairs each label from R.array.mine_grid_supplier with the drawable and id at the same index,
     * with this fragment as listener. The loop length comes from the label array, so ten labels
     * give ten items, while an eleventh label would index past the int arrays and throw.
     */
    public List<MineAdapter.MineGridViewItemData> getSupplierData() {
        String[] itemNames = getResources().getStringArray(R.array.mine_grid_supplier);
        int[] itemResId = supplierDrawables;
        List<MineAdapter.MineGridViewItemData> datas = new ArrayList<>();

        for (int i = 0; i < itemNames.length; i++) {
            MineAdapter.MineGridViewItemData data = new MineAdapter.MineGridViewItemData(itemNames[i],
                    itemResId[i], supplierIDs[i], this);
            datas.add(data);
        }

        return datas;
    }

    /**
     * Same pairing for the buyer tab, using R.array.mine_grid_purchaser, purchaserDrawables and
     * purchaserIDs under the same length rule.
     */
    public List<MineAdapter.MineGridViewItemData> getPurchaserData() {
        String[] itemNames = getResources().getStringArray(R.array.mine_grid_purchaser);
        int[] itemResId = purchaserDrawables;
        List<MineAdapter.MineGridViewItemData> datas = new ArrayList<>();

        for (int i = 0; i < itemNames.length; i++) {
            MineAdapter.MineGridViewItemData data = new MineAdapter.MineGridViewItemData(itemNames[i],
                    itemResId[i], purchaserIDs[i], this);
            datas.add(data);
        }

        return datas;
    }


    /**
     * Builds both tab pages: each TabView pairs an inflated title with a GridView backed by its
     * own MineAdapter. The seller page is added first, so it sits at position 0, which
     * onIndicatorPageChange maps to isBuyer false. It uses inflater from initViews and
     * indicatorViewPager from setListener, so both of those must have run before initData calls
     * it.
     */
    public void initFragmentList() {

        // 我是卖家列表
        TabView supplier = new TabView();
        supplier.setTitle(getTopTitle("我是卖家"));
        // Inflated without a parent, because the pager adapter hosts the grid as a page.
        GridView gv_supplier = (GridView) inflater.inflate(R.layout.widget_mine_gridview, null);
        MineAdapter adapter = new MineAdapter(mActivity.getApplicationContext());
        adapter.setData(getSupplierData());
        gv_supplier.setAdapter(adapter);
        supplier.setView(gv_supplier);

        // 我是买家列表
        TabView purchaser = new TabView();
        purchaser.setTitle(getTopTitle("我是买家"));
        GridView gv_purchaser = (GridView) inflater.inflate(R.layout.widget_mine_gridview, null);
        MineAdapter adapter2 = new MineAdapter(mActivity.getApplicationContext());
        adapter2.setData(getPurchaserData());
        gv_purchaser.setAdapter(adapter2);
        purchaser.setView(gv_purchaser);

        fragmentList.add(supplier);
        fragmentList.add(purchaser);

        myAdapter = new MineViewAdapter(fragmentList);
        indicatorViewPager.setAdapter(myAdapter);

    }

    @Override
    protected void setListener() {
        mine_login.setOnClickListener(this);

        /** indicator **/
        int selectColorId = R.color.text_tab_checked_color;
        int unSelectColorId = R.color.text_tab_color;

        indicator.setOnTransitionListener(new MyOnTransitionTextListener().setColorId(mActivity, selectColorId, unSelectColorId));
        // There are only two pages, so a limit of 2 keeps both of them attached while swiping
        // between them.
        viewPager.setOffscreenPageLimit(2);
        // Created here, so initFragmentList, which sets its adapter, has to run after this method.
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        indicatorViewPager.setOnIndicatorPageChangeListener(this);
    }

    @Override
    protected void initData() {
        initFragmentList();

    }

    @Override
    public void onIndicatorPageChange(int preItemPosition, int currentItemPosition) {
        LogUtil.i("MessageCenterFragment", "arg0:" + preItemPosition + "arg1:" + currentItemPosition);
        if (currentItemPosition == 0) {
            isBuyer = false;
        } else {
            isBuyer = true;
        }
    }

    public TextView getTopTitle(String titleContext) {
        // Inflates against mContentFL only to get layout parameters; attachToRoot is false, so the
        // returned view stays free for the indicator to hold as a tab.
        TextView title = (TextView) inflater.inflate(R.layout.tab_top, mContentFL, false);
        title.setText(titleContext);
        return title;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 刷新用户对应的信息
     */
    public void refreshView() {

        // When logged in, it loads the avatar and name, swaps the login prompt for the certificate
        // row and removes the header click. When logged out, it shows the default picture and
        // welcome text, shows the prompt and restores the header click, so a tap reaches the
        // mine_login case.
        if (UserHelper.getUserLoginResponse() != null) {

            RequestManager.setImageUrl(UserHelper.getAvatar(), mine_avatar, R.drawable.logo_moren_200);
            mine_nickname_tv.setText(UserHelper.getUserName());

            // 隐藏点击登录，显示证书容器
            mine_click_login_tv.setVisibility(View.GONE);
            mine_certificates_ll.setVisibility(View.VISIBLE);

            // 根据登录返回的认证状态，设置证书小图标
            List<UserAuthStatusEntity> authStatusEntities = UserHelper.getUserLoginResponse().data.authStatus;
            // All three icons start disabled so that a status lost since the last resume is
            // cleared, and they are then enabled from the current data; for example, authStatus
            // entries of type 1 status 1 and type 2 status 0 with isVip false leave only the first
            // icon enabled.
            mine_certificate_01_iv.setEnabled(false);
            mine_certificate_02_iv.setEnabled(false);
            mine_certificate_03_iv.setEnabled(false);

            // Only entries with status 1 count; types other than 1 and 2 are ignored, and a
            // repeated type just enables the same icon again.
            for (UserAuthStatusEntity entity : authStatusEntities) {
                if (1 == entity.type && entity.status == 1) { // 实名认证
                    mine_certificate_01_iv.setEnabled(true);
                }

                if (2 == entity.type && entity.status == 1) { // 企业认证
                    mine_certificate_02_iv.setEnabled(true);
                }
            }

            if (UserHelper.getUserLoginResponse().data.information.isVip) { // VIP 赋值(response中获取)
                mine_certificate_03_iv.setEnabled(true);
            }

            mine_login.setOnClickListener(null);
        } else {
            // 未登录状态，显示默认图片，隐藏证书容器，显示点击登录
            RequestManager.setImageUrl(null, mine_avatar, R.drawable.person_photo);
            mine_nickname_tv.setText(R.string.welcome_use);

            mine_click_login_tv.setVisibility(View.VISIBLE);
            mine_certificates_ll.setVisibility(View.GONE);

            mine_login.setOnClickListener(this);
        }
    }

    /**
     * Serves the prebuilt TabViews to the indicator pager: the title view for the tab strip and
     * the GridView for the page. convertView is ignored and the same view objects are returned
     * every time, so each grid is built only in initFragmentList.
     */
    private class MineViewAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter {

        List<TabView> mViews;

        MineViewAdapter(List<TabView> views) {
            mViews = views;
        }

        @Override
        public int getCount() {
            // A null list counts as no tabs.
            return mViews == null ? 0 : mViews.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            return mViews.get(position).getTitle();
        }

        @Override
        public View getViewForPage(int position, View convertView, ViewGroup container) {
            return mViews.get(position).getView();
        }
    }

}
