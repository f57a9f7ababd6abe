/*
 * Web screen for the membership page that loads a fixed H5 URL and puts native buttons for two
 * membership options over it. initData sets the URL and the JS bridge's activity before the base
 * setup and then fetches the price list. onResume fetches the signed-in user's membership details
 * each time the screen is shown. Both replies are stored in handleSuccessResponse: the price list
 * fills four price/margin entity fields, and the details fill userVipEntity. onClick needs both of
 * these to pick the next screen. It opens either the margin order screen or the plain order
 * confirmation, passing those entities as extras.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.entity.UserVipEntity;
import app.bellatro.cn.services.model.entity.VipPriceEntity;
import app.bellatro.cn.services.model.response.UserLoginResponse;
import app.bellatro.cn.services.model.response.UserVipResponse;
import app.bellatro.cn.services.model.response.VipPriceListResponse;
import app.bellatro.cn.services.pay.OrderStatusRequest;
import app.bellatro.cn.services.pay.UserVipDetailsRequest;
import app.bellatro.cn.services.pay.VipListRequest;
import app.bellatro.cn.services.user.UserHelper;

import com.umeng.analytics.MobclickAgent;

import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.web.BaseWebActivity;
import org.hm.aloha.framework.web.jsobject.CommonJSObject;

public class NongCaiTongActivity extends BaseWebActivity {

    private String title;

    private View pay_vip_ll;
    private TextView one_year;
    private TextView two_year;
    private TextView tv_showTip;
    private Button bt_test;

    UserLoginResponse userLoginResponse;

    UserVipEntity userVipEntity;
    VipPriceListResponse vipPriceListResponse;
    /**
     * Price entries picked out of the price-list reply by id (1, 9, 8 and 10 in that order of
     * fields); they stay null until that reply arrives.
     */
    VipPriceEntity lowVipPriceEntity = null;
    VipPriceEntity highVipPriceEntity = null;

    VipPriceEntity lowMarginEntity = null;
    VipPriceEntity highMarginEntity = null;

    private boolean isOrdered;
    int success = 0;
    /**
     * Position in the five-step membership-state cycle that testChangeUser runs through, wrapping
     * from 5 back to 0.
     */
    int testCount = 0;
    /**
     * 统计功能 当页面开始加载时执行
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NongCaiTongActivity");
        MobclickAgent.onResume(this);
        // Runs on every resume, so userVipEntity is replaced with the server's view each time the
        // screen comes back, which also undoes any testChangeUser edits.
        getUserVipDetails();
    }

    /**
     * 统计功能 当页面结束加载时执行
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NongCaiTongActivity");
        MobclickAgent.onPause(this);
    }

    public static void launch(Context context) {
        if (context != null) {
            context.startActivity(buildIntent(context));
        }
    }

    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, NongCaiTongActivity.class);
        return intent;
    }

    @Override
    protected void initData() {
        title = "农采通";
        setTitleBarText(title);
        // The URL and the JS bridge's activity are set before super.initData runs, and the price
        // list is requested after it.
        m_strUrl = NetworkConstants.H5_SERVER_URL + "/h5/goNongCaiTong.action";
        CommonJSObject.instance().setActivity(this);
        super.initData();
        getVipList();
    }


    /**
     * 不同的activity使不同的layout
     */
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_nong_cai_tong;
    }

    @Override
    protected void initViews() {
        super.initViews();
        pay_vip_ll = findViewById(R.id.pay_vip_ll);
        one_year = (TextView) findViewById(R.id.one_year);
        two_year = (TextView) findViewById(R.id.two_year);
        tv_showTip = (TextView) findViewById(R.id.tv_showTip);
        pay_vip_ll.setVisibility(View.VISIBLE);
        bt_test = (Button) findViewById(R.id.bt_test);
        userLoginResponse = UserHelper.getUserLoginResponse();
        if (userLoginResponse != null && userLoginResponse.data.information.isVip) {
            // The cached login's isVip flag decides whether the labels read 購買 or 續費; both
            // directions are rewritten, so the labels are right however they started. The
            // price-list reply later overwrites both labels with entity names.
            one_year.setText(one_year.getText().toString().replaceAll("购买", "续费"));
            two_year.setText(two_year.getText().toString().replaceAll("购买", "续费"));
            tv_showTip.setVisibility(View.VISIBLE);
        } else {
            one_year.setText(one_year.getText().toString().replaceAll("续费", "购买"));
            two_year.setText(two_year.getText().toString().replaceAll("续费", "购买"));
            tv_showTip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        one_year.setOnClickListener(this);
        two_year.setOnClickListener(this);
        bt_test.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Order of checks: a signed-out user goes to login, a signed-in user without details
        // triggers a refetch, and only then does the button choose a screen.
        if (null == UserHelper.getUserLoginResponse()) {
            LoginActivity.launch(this);
        } else if (null == userVipEntity) {
            // Member details have not arrived yet; ask for them again.
            getUserVipDetails();
        } else {
            Intent marginIntent = new Intent(this, OrderMarginActivity.class);
            Intent intent = new Intent(this, OrderSureActivity.class);
            intent.putExtra("title", "确认订单");
            marginIntent.putExtra("title", "确认订单");
            switch (v.getId()) {
                case R.id.one_year:
                    // For example, a level-1 member with no margin who presses one_year goes to
                    // OrderMarginActivity; a level-9 member, or anyone with margin, goes to
                    // OrderSureActivity. two_year applies the same rule with level 9.
                    if (!userVipEntity.isMargin() && userVipEntity.getVipLevel() == 1) {
                        marginIntent.putExtra("VipPriceEntity", lowVipPriceEntity);
                        marginIntent.putExtra("MarginEntity", lowMarginEntity);
                        marginIntent.putExtra("UserVipDetails", userVipEntity);
                        startActivity(marginIntent);
                    } else {
                        intent.putExtra("VipPriceEntity", lowVipPriceEntity);
                        intent.putExtra("MarginEntity", lowMarginEntity);
                        intent.putExtra("UserVipDetails", userVipEntity);
                        startActivity(intent);
                    }
                    break;
                case R.id.two_year:
                    if (!userVipEntity.isMargin() && userVipEntity.getVipLevel() == 9) {
                        marginIntent.putExtra("VipPriceEntity", highVipPriceEntity);
                        marginIntent.putExtra("MarginEntity", highMarginEntity);
                        marginIntent.putExtra("UserVipDetails", userVipEntity);
                        startActivity(marginIntent);
                    } else {
                        intent.putExtra("VipPriceEntity", highVipPriceEntity);
                        intent.putExtra("MarginEntity", highMarginEntity);
                        intent.putExtra("UserVipDetails", userVipEntity);
                        startActivity(intent);
                    }
                    break;
                case R.id.bt_test:
                    //测试用：循环切换会员状态
                    testChangeUser();
                    break;
            }
        }
    }

    /**
     * Edits only the local userVipEntity and sends nothing to the server. For example, the third
     * press (testCount 2) sets level 1 with margin, so a following one_year click opens
     * OrderSureActivity.
     */
    private void testChangeUser(){
        tv_showTip.setVisibility(View.VISIBLE);
        if(testCount == 5){testCount = 0;}
        switch(testCount){
            case 0:
                userVipEntity.setVipLevel(0);
                userVipEntity.setMargin(false);
                tv_showTip.setText("未购买会员");
                break;
            case 1:
                userVipEntity.setVipLevel(1);
                userVipEntity.setMargin(false);
                userVipEntity.setVipDeduction(365.42);
                tv_showTip.setText("标准会员,没交保证金");
                break;
            case 2:
                userVipEntity.setVipLevel(1);
                userVipEntity.setMargin(true);
                userVipEntity.setVipDeduction(365.42);
                userVipEntity.setMarginDeduction(2000.00);
                tv_showTip.setText("标准会员,交了保证金");
                break;
            case 3:
                userVipEntity.setVipLevel(9);
                userVipEntity.setMargin(false);
                tv_showTip.setText("高级会员,没交保证金");
                break;
            case 4:
                userVipEntity.setVipLevel(9);
                userVipEntity.setMargin(true);
                tv_showTip.setText("高级会员,交了保证金");
                break;
        }
        testCount++;
    }
    @Override
    public int getFABMarginBottom() {
        // Reads the bottom offset for the floating action button from a dimension resource,
        // converted to pixels.
        return getResources().getDimensionPixelSize(R.dimen.action_button_margin_bottom);
    }

    private void getVipList() {
        VipListRequest request = new VipListRequest(this);
        request.start(new ResponseListener(this, true));
    }

    private void getUserVipDetails() {
        // Skips the request when signed out, so userVipEntity stays as it was and onClick sends
        // the user to login.
        if (null != UserHelper.getUserLoginResponse()) {
            UserVipDetailsRequest request = new UserVipDetailsRequest(this);
            request.start(new ResponseListener(this, true));
        }
    }

    private void requestOrderStatus() {
        OrderStatusRequest request = new OrderStatusRequest(this);
        request.start(new ResponseListener(this, true));
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        if (baseRes instanceof VipPriceListResponse) {
            vipPriceListResponse = (VipPriceListResponse) baseRes;
            // If several entries share an id, the last one in the list wins, because each match
            // overwrites the field.
            for (VipPriceEntity vipPriceEntity : vipPriceListResponse.data) {
                if (vipPriceEntity.getId() == 1) {
                    lowVipPriceEntity = vipPriceEntity;
                }
                if (vipPriceEntity.getId() == 9) {
                    highVipPriceEntity = vipPriceEntity;
                }
                if (vipPriceEntity.getId() == 8) {
                    lowMarginEntity = vipPriceEntity;
                }
                if (vipPriceEntity.getId() == 10) {
                    highMarginEntity = vipPriceEntity;
                }
            }
            // The button labels come from the names of the id 1 and id 9 entries, replacing the
            // text that initViews set.
            one_year.setText(lowVipPriceEntity.getName());
            two_year.setText(highVipPriceEntity.getName());
        } else if (baseRes instanceof UserVipResponse) {
            UserVipResponse userVipResponse = (UserVipResponse) baseRes;
            // Stored as is; onClick and testChangeUser both use this object.
            userVipEntity = userVipResponse.data;
        }
    }

    @Override
    public void handleFailureResponse(String errMsg) {
        super.handleFailureResponse(errMsg);
    }

}
