/*
 * Shows the deposit step of a VIP purchase. initViews reads the user VIP record, the VIP price and
 * the deposit price from intent extras, finishes at once if any is missing, and shows the fee
 * already paid, the deposit amount and the VIP validity range. Tapping the underlined text goes to
 * OrderSureActivity without the deposit and closes this screen; the submit button opens
 * PayActivity for the deposit and closes this screen when it returns success. No network request
 * is made here.
 */
package app.bellatro.cn.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.services.model.entity.UserVipEntity;
import app.bellatro.cn.services.model.entity.VipPriceEntity;

import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.framework.util.TimeUtil;

public class OrderMarginActivity extends TitleBarActivity {
    Button bt_submit;
    TextView tv_onlyHold;
    TextView tv_paid;
    TextView tv_marginPrice;
    TextView tv_vipValidity;
    TextView tv_total;
    /** VIP相关属性 */
    /**
     * Vip的相关信息
     */
    UserVipEntity userVipEntity;
    /**
     * Vip定价信息
     */
    VipPriceEntity vipPriceEntity;
    /**
     * 保证金定价信息
     */
    VipPriceEntity marginEntity;

    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Parses the begin and end times in the VIP record, which must follow this pattern to be read.
     */
    SimpleDateFormat sorceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Validity text built in initViews as begin date, 至, end date, and passed to PayActivity on
     * submit.
     */
    String validity = "";

    /**
     * Reports page start and resume to MobclickAgent under the page name OrderSureActivity;
     * onPause ends the same page name.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("OrderSureActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OrderSureActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * A null activity is ignored; the intent carries only the title, so the entity extras
     * initViews needs must come from callers that build their own intent, or the screen finishes
     * itself.
     */
    public static void launch(Activity context) {
        if (null != context) {
            context.startActivity(buildIntent(context));
        }
    }

    private static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, OrderMarginActivity.class);
        intent.putExtra("title", context.getText(R.string.pay_order));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called straight away because all data comes from the intent and nothing is loaded.
        onDataLoadFinished();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_order_margin;
    }

    @Override
    public void initViews() {
        super.initViews();
        tv_onlyHold = (TextView) findViewById(R.id.tv_onlyHold);
        tv_paid = (TextView) findViewById(R.id.tv_paid);
        tv_marginPrice = (TextView) findViewById(R.id.tv_marginPrice);
        tv_vipValidity = (TextView) findViewById(R.id.tv_vipValidity);
        tv_total = (TextView) findViewById(R.id.tv_total);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        // Extras are read while binding views so the labels can be filled here; getExtras() must
        // be non-null.
        userVipEntity = (UserVipEntity) getIntent().getExtras().get("UserVipDetails");
        vipPriceEntity = (VipPriceEntity) getIntent().getExtras().get("VipPriceEntity");
        marginEntity = (VipPriceEntity) getIntent().getExtras().get("MarginEntity");
        // Any missing entity finishes the screen before a single label is filled.
        if (userVipEntity == null || vipPriceEntity == null || marginEntity == null) {
            finish();
            return;
        }
        tv_paid.setText("您已支付" + vipPriceEntity.getName() + "技术服务费" + vipPriceEntity.getPrice() + "元");
        tv_marginPrice.setText("" + marginEntity.getPrice());
        tv_total.setText("" + marginEntity.getPrice());
        //设置下划线
        tv_onlyHold.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //解析日期
        Date strBegin = null;
        Date strEnd = null;
        // A parse failure is only logged and leaves the matching date null when it reaches
        // TimeUtil.format.
        try {
            strBegin = sorceFormat.parse(userVipEntity.getBeginTime());
            strEnd = sorceFormat.parse(userVipEntity.getEndTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String beginTime = TimeUtil.format(strBegin, "yyyy年MM月dd日");
        String endTime = TimeUtil.format(strEnd, "yyyy年MM月dd日");
        getString(R.string.pay_vip_time_limit, beginTime, endTime);
        // Each date is in yyyy年MM月dd日 form, joined by 至.
        validity = beginTime+"至"+endTime;
        tv_vipValidity.setText(validity);

    }

    @Override
    protected void setListener() {
        super.setListener();
        bt_submit.setOnClickListener(this);
        tv_onlyHold.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        // The hold link hands all three entities to OrderSureActivity with isMargin false and
        // finishes; submit sends only the deposit entity, the VIP record and the validity to
        // PayActivity with isMargin true and waits for its result.
        int resId = v.getId();
        switch (resId) {
            case R.id.tv_onlyHold:
                Intent intent = new Intent(this,OrderSureActivity.class);
                intent.putExtra("title","确认订单");
                intent.putExtra("VipPriceEntity",vipPriceEntity);
                intent.putExtra("MarginEntity",marginEntity);
                intent.putExtra("UserVipDetails",userVipEntity);
                intent.putExtra("isMargin",false);
                startActivity(intent);
                this.finish();
                break;
            case R.id.bt_submit:
                Intent intent2 = new Intent(this,PayActivity.class);
                intent2.putExtra("MarginEntity",marginEntity);
                intent2.putExtra("UserVipDetails",userVipEntity);
                intent2.putExtra("isMargin",true);
                intent2.putExtra("validity",validity);
                // Request code 1001; onActivityResult checks the result code against the same
                // value.
                startActivityForResult(intent2,1001);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1001 with isSuccess true closes the screen; any other return keeps it
        // open.
        if (resultCode == 1001) {
            boolean isSuccess = data.getExtras().getBoolean("isSuccess");
            if(isSuccess) {
                this.finish();
            }
        }
    }

}
