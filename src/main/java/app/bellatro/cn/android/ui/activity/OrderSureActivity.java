/*
 * Shows the confirm-order page for buying a VIP tier. initViews reads the user's VIP details, the
 * chosen price entity and the margin entity from the intent extras and closes the page if any is
 * missing. It then works out servicePrice from the user's level and the tier id, sets the total
 * with or without the margin fee, and shows a one-year validity range. Tapping the margin icon
 * recomputes the total, and submit passes everything to PayActivity. The page closes once
 * PayActivity reports success.
 */
package app.bellatro.cn.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.services.model.entity.UserVipEntity;
import app.bellatro.cn.services.model.entity.VipPriceEntity;

import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.framework.util.TimeUtil;

/**
 * 确认订单页
 */
public class OrderSureActivity extends TitleBarActivity {

    TextView tv_tip,tv_vipPrice,tv_marginPrice,tv_vipValidity,tv_total;
    ImageView img_margin;
    Button bt_submit;
    LinearLayout ll_margin,ll_vipOrder;
    //升级流程参数
    TextView tv_upToLowTip;
    TextView tv_deductionVipPrice, tv_deductionMarginPriceTitle,tv_deductionMarginPrice ;
    RelativeLayout rl_deduction;
    VipPriceEntity vipPriceEntity;
    VipPriceEntity marginEntity;
    /**
     * Whether the margin fee is included; read from the "isMargin" extra (default true) in
     * initViews and flipped each time img_margin is tapped.
     */
    boolean isMargin=true;
    boolean isLowToUp=false;
    SimpleDateFormat  format;
    SimpleDateFormat  sorceFormat;
    UserVipEntity userVipEntity;
    String validity ="";
    /**
     * Price of the chosen tier after any deductions; it keeps its 0.00 start value when the user
     * has a non-zero level that differs from the tier id and the pair is not level 1 with id 9.
     */
    double servicePrice=0.00;
    DecimalFormat decimalFormat;

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking: the start here pairs with the end call in onPause under the same
        // page name.
        MobclickAgent.onPageStart("OrderSureActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OrderSureActivity");
        MobclickAgent.onPause(this);
    }

    public static void launch(Activity context) {
        if (context != null) {
            context.startActivity(buildIntent(context));
        }
    }

    private static  Intent buildIntent(Context context ) {
        Intent intent = new Intent(context, OrderSureActivity.class);
        // Only the title extra is set here; initViews still needs the three entity extras to be
        // present.
        intent.putExtra("title", context.getText(R.string.pay_order));
        return intent;
    }

    public OrderSureActivity() {
        format =new SimpleDateFormat("yyyy-MM-dd");
        // sorceFormat parses the user's stored end time when the validity start is computed in
        // initViews.
        sorceFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        decimalFormat = new DecimalFormat("#.00");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onDataLoadFinished();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_order_sure_normal;
    }

    @Override
    public void initViews() {
        super.initViews();
        tv_tip= (TextView) findViewById(R.id.tv_tip);
        tv_vipPrice= (TextView) findViewById(R.id.tv_vipPrice);
        tv_marginPrice= (TextView) findViewById(R.id.tv_marginPrice);
        tv_vipValidity= (TextView) findViewById(R.id.tv_vipValidity);
        tv_total= (TextView) findViewById(R.id.tv_total);
        img_margin= (ImageView) findViewById(R.id.img_margin);
        bt_submit= (Button) findViewById(R.id.bt_submit);
        ll_margin= (LinearLayout) findViewById(R.id.ll_margin);

        //升级流程参数
        tv_upToLowTip= (TextView) findViewById(R.id.tv_upToLowTip);
        tv_deductionVipPrice=  (TextView)findViewById(R.id.tv_deductionVipPrice);
        tv_deductionMarginPriceTitle= (TextView) findViewById(R.id.tv_deductionMarginPriceTitle) ;
        tv_deductionMarginPrice= (TextView) findViewById(R.id.tv_deductionMarginPrice) ;
        ll_vipOrder= (LinearLayout) findViewById(R.id.ll_vipOrder);
        rl_deduction= (RelativeLayout) findViewById(R.id.rl_deduction);
        // All three entities must be in the extras; if any is null the page finishes before any
        // view is filled.
        userVipEntity= (UserVipEntity) getIntent().getExtras().get("UserVipDetails");

        vipPriceEntity= (VipPriceEntity) getIntent().getExtras().get("VipPriceEntity");
        marginEntity= (VipPriceEntity) getIntent().getExtras().get("MarginEntity");
        if (userVipEntity == null || vipPriceEntity == null || marginEntity == null) {
            finish();
            return;
        }
        isMargin=getIntent().getExtras().getBoolean("isMargin",true);
        img_margin.setSelected(isMargin);


        tv_tip.setText(vipPriceEntity.getName());
        tv_marginPrice.setText(marginEntity.getPrice()+"元");

        // When the user's level is 9 and the chosen tier id is 1, the tip is shown and the order
        // block is hidden instead.
        if (userVipEntity.getVipLevel()==9 && vipPriceEntity.getId()==1){
            tv_upToLowTip.setVisibility(View.VISIBLE);
            ll_vipOrder.setVisibility(View.GONE);
        }else{
            tv_upToLowTip.setVisibility(View.GONE);
            ll_vipOrder.setVisibility(View.VISIBLE);
        }

        // No current level, or buying the same level again, costs the tier's full price with no
        // deduction row.
        if (userVipEntity.getVipLevel()==0|| userVipEntity.getVipLevel()==vipPriceEntity.getId()){
            servicePrice=vipPriceEntity.getPrice();
            rl_deduction.setVisibility(View.GONE);
        }else {
            if (userVipEntity.getVipLevel()==1&& vipPriceEntity.getId()==9){
                isLowToUp=true;
                // Worked example: tier price 2000, VIP deduction 300, margin deduction 500 gives
                // 2000 - (300 + 500) = 1200. The margin deduction is subtracted whether or not the
                // user has paid the margin; isMargin only decides whether it is displayed.
                servicePrice=vipPriceEntity.getPrice()-(userVipEntity.getVipDeduction()+userVipEntity.getMarginDeduction());
                rl_deduction.setVisibility(View.VISIBLE);
                tv_deductionVipPrice.setText(userVipEntity.getVipDeduction()+"元");
                if (userVipEntity.isMargin()){
                    tv_deductionMarginPriceTitle.setVisibility(View.VISIBLE);
                    tv_deductionMarginPrice.setVisibility(View.VISIBLE);
                    tv_deductionMarginPrice.setText(userVipEntity.getMarginDeduction()+"元");

                }else{
                    tv_deductionMarginPriceTitle.setVisibility(View.GONE);
                    tv_deductionMarginPrice.setVisibility(View.GONE);
                }
            }

        }

        tv_vipPrice.setText(""+vipPriceEntity.getPrice());

        // The margin row and fee appear only for users who have not paid the margin; with
        // servicePrice 1200 and a margin price of 500 the total reads 1700.0 when the toggle is on
        // and 1200.0 when it is off.
        if (!userVipEntity.isMargin()){
            ll_margin.setVisibility(View.VISIBLE);

            if (isMargin){
                tv_total.setText(""+(servicePrice+marginEntity.getPrice()));
            }else{
                tv_total.setText(""+(servicePrice));
            }

        }else{
            tv_total.setText(""+servicePrice);
            ll_margin.setVisibility(View.GONE);
        }


        Date today=null;
        // Users with a level start the new period at their stored end time, and new users start
        // now.
        if (userVipEntity.getVipLevel()!=0){
            try {
                today =sorceFormat.parse(userVipEntity.getEndTime()) ;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            today=new Date();
        }

        Calendar ca = Calendar.getInstance();
        ca.setTime(today);

        // The end date is the start plus one year minus one day, so a period starting on the 10th
        // of a month ends on the 9th of that month a year later.
        ca.add(Calendar.YEAR, 1);
        ca.add(Calendar.DATE, -1);
        Date nextYear = ca.getTime();

        String todayStr= TimeUtil.format(today,"yyyy年MM月dd日");
        String nextYearStr=TimeUtil.format(nextYear,"yyyy年MM月dd日");
        validity= todayStr+"至"+nextYearStr;
        tv_vipValidity.setText(validity);
    }

    @Override
    protected void setListener() {
        super.setListener();
        img_margin.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_margin:
                // This uses the same total rule as initViews, so the shown total follows the
                // icon's selected state.
                isMargin= !isMargin;
                img_margin.setSelected(isMargin);
                if (isMargin){
                    tv_total.setText(""+(servicePrice+marginEntity.getPrice()));
                }else{
                    tv_total.setText(""+servicePrice);
                }
                break;
            case R.id.bt_submit:
                Intent intent=new Intent(this,PayActivity.class);
                intent.putExtra("title","确认订单");
                intent.putExtra("VipPriceEntity",vipPriceEntity);
                intent.putExtra("MarginEntity",marginEntity);
                intent.putExtra("UserVipDetails",userVipEntity);
                intent.putExtra("servicePrice",servicePrice);
                //如果未交保证金并选中
                if (!userVipEntity.isMargin()&&isMargin){
                    intent.putExtra("isMargin",true);
                }else{
                    intent.putExtra("isMargin",false);
                }
                intent.putExtra("validity",validity);
                // Request code 1001; the result is handled in onActivityResult.
                startActivityForResult(intent,1001);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This compares the result code, not the request code, with 1001, so PayActivity must set
        // that code and an "isSuccess" extra for the page to close.
        if (resultCode==1001){
            boolean isSuccess= data.getExtras().getBoolean("isSuccess");
            if (isSuccess){
                finish();
            }
        }
    }

}
