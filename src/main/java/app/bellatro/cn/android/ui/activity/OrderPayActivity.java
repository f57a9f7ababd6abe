/*
 * Pays a confirmed order. initData takes the order details from the data extra and shows the
 * total; tapping either payment option sets payType and sends a PayOrderRequest for the order id.
 * The OrderidResponse reply is handed to AlipayHelper or WXPayHelper depending on payType. WeChat
 * results come back as EventBus events, received between the register in onCreate and the
 * unregister in onDestroy, and a successful one sets result 1001 and closes the screen.
 */
package app.bellatro.cn.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.entity.MyOrderDetailsEntity;
import app.bellatro.cn.services.model.response.OrderidResponse;
import app.bellatro.cn.services.myorder.PayOrderRequest;
import app.bellatro.cn.services.user.UserHelper;

import com.tencent.mm.sdk.modelbase.BaseResp;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.pay.AlipayHelper;
import org.hm.aloha.framework.pay.WXPayHelper;
import org.hm.aloha.framework.util.LogUtil;

public class OrderPayActivity extends TitleBarActivity {
    /**
     * 微信支付
     */
    LinearLayout pay_wxpay_tv;
    /**
     * 支付宝支付
     */
    LinearLayout pay_alipay_tv;
    /**
     * 支付总额
     */
    TextView tv_totalPrice;

    /**
     *支付类型
     * 1：支付宝  2：微信支付
     */
    int payType=1;

    /**
     * Set only from the data extra in initData; the total label, the payment request and the
     * Alipay subject all read it.
     */
    MyOrderDetailsEntity orderDetailsEntity;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_order_pay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onDataLoadFinished();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleBarText("订单支付");
        pay_wxpay_tv = (LinearLayout) findViewById(R.id.pay_wxpay_tv);
        pay_alipay_tv = (LinearLayout) findViewById(R.id.pay_alipay_tv);
        tv_totalPrice = (TextView) findViewById(R.id.tv_totalPrice);
    }

    @Override
    protected void initData() {
        super.initData();
        if(getIntent().getExtras()!=null)
        {
            orderDetailsEntity = (MyOrderDetailsEntity)getIntent().getExtras().get("data");
        }
        // With no extras the entity stays null, so the screen needs the data extra that
        // OrderMakeSureActivity sends.
        tv_totalPrice.setText(""+orderDetailsEntity.getProducttotalamount());
    }

    @Override
    protected void setListener() {
        super.setListener();
        pay_alipay_tv.setOnClickListener(this);
        pay_wxpay_tv.setOnClickListener(this);
    }

    /**
     * Every click reaching here sends a payment request; an id other than the two options keeps
     * the current payType, which starts at 1 for Alipay.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.pay_wxpay_tv:
                payType=2;
                break;
            case R.id.pay_alipay_tv:
                payType=1;
                break;
            default:
                break;

        }
        PayOrderRequest payOrderRequest = new PayOrderRequest(this);
        payOrderRequest.setId(orderDetailsEntity.getId());
        payOrderRequest.setType(payType);
        payOrderRequest.start(new ResponseListener(this,true));
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        // payType at reply time picks the channel, so it is the option tapped last.
        if(baseRes instanceof OrderidResponse)
        {
            OrderidResponse res = (OrderidResponse)baseRes;
            if (1 == payType) {
                AlipayHelper alipayHelper = new AlipayHelper();
                HashMap<String, String> params = new HashMap<String, String>();
                // Alipay gets the first item's product name as subject and body, with the amount
                // and trade number taken from the server reply.
                params.put("subject", orderDetailsEntity.getOrderiteminfo().get(0).getProductname());
                params.put("body", orderDetailsEntity.getOrderiteminfo().get(0).getProductname());
                params.put("price", ""+res.data.amount);
                params.put("tradeno", res.data.orderId);
                alipayHelper.pay(this, params);
            } else if (2 == payType) {
                WXPayHelper wxPayHelper = new WXPayHelper();
                HashMap<String, String> params = new HashMap<String, String>();
                // WeChat gets the prepay id, nonce, timestamp and signature from the server reply,
                // with no order text.
                params.put("prepayid", res.data.prePayId);
                params.put("noncestr", res.data.nonceStr);
                params.put("timestamp", res.data.timeStamp);
                params.put("sign", res.data.sign);
                wxPayHelper.pay(this, params);
            }
        }
    }
    /**
     * 微信支付结果回调
     */
    public void onEventMainThread(BaseResp resp) {
        LogUtil.d("PayActivity", "onWXPayFinish, errCode = " + resp.errCode);
        // Only events whose type is 5, marked in the code as WeChat pay, are handled; others are
        // dropped.
        if (resp.getType() == 5) { // 微信支付类型
            if (resp.errCode == 0) { // 支付成功
                ToastHelper.toastShort("支付成功");
                // Result 1001 with isSuccess true is set on the launching intent before finishing;
                // finish does not end this method, so the VIP status update below still runs.
                setResult(1001, getIntent().putExtra("isSuccess", true));
                this.finish();
                // 更新本地 VIP 状态
                UserHelper.updateVipStatus(true);
            } else if (resp.errCode == -2) {
                // errCode -2 is treated as a cancel and only shows a toast, leaving the screen
                // open for another try.
                ToastHelper.toastShort("取消支付");
            } else {
                ToastHelper.toastShort("支付失败");
            }
        }
    }
}
