/*
 * Pays for a VIP plan, a trade margin, or both. initData reads the plan, margin, user VIP state,
 * validity text and service price from intent extras. It shows the matching rows, sums the amount
 * displayed, and builds pay_subject and the id string sent to the server. Tapping one of the two
 * pay buttons asks VipOrderidRequest for an order id, and handleSuccessResponse passes the
 * returned fields to the Alipay or WeChat helper according to pay_type. The WeChat outcome comes
 * back as an EventBus event, so the activity registers in onCreate and unregisters in onDestroy.
 */
package app.bellatro.cn.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.entity.UserVipEntity;
import app.bellatro.cn.services.model.entity.VipPriceEntity;
import app.bellatro.cn.services.model.response.OrderidResponse;
import app.bellatro.cn.services.model.response.UserGetVerifycodeResponse;
import app.bellatro.cn.services.pay.VipOrderidRequest;
import app.bellatro.cn.services.user.UserHelper;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.pay.AlipayHelper;
import org.hm.aloha.framework.pay.WXPayHelper;
import org.hm.aloha.framework.util.LogUtil;

/**
 * buy VIP or add Margin activity
 *
 */
public class PayActivity extends TitleBarActivity {

	private View pay_wxpay_tv;
	private View pay_alipay_tv;
	private LinearLayout ll_margin;
	private UserGetVerifycodeResponse verifycodeResponse;
	private TextView pay_vip_time_limit_tv;
	private TextView tv_tip;
	private TextView tv_total;
	private TextView tv_vipPrice;
	private LinearLayout ll_vip;
	/**
	 * Set when the order request starts and read when its reply arrives to choose the helper.
	 */
	private int pay_type;// 1：支付宝， 2：微信
	private String pay_subject;
	/**
	 * Ids sent to the server: a single id for one item, or the plan id and the margin id joined by
	 * a comma.
	 */
	private String vip_type;
	private TextView tv_marginPrice;

	/**
	 * Request code 0 is used whether the intent leads to this screen or to the login screen.
	 */
	public static void launch(Activity context, int vip_type) {
		if (context != null) {
			context.startActivityForResult(buildIntent(context, vip_type), 0);

		}

	}

	/**
	 * Without a logged-in user, the login-screen intent is returned and a toast is shown.
	 * Otherwise the title and vip_type extras are added to an intent for this screen.
	 */
	private static Intent buildIntent(Context context, int vip_type) {
		Intent intent = new Intent(context, LoginActivity.class);
		if (UserHelper.getUserLoginResponse() != null) {
			intent = new Intent(context, PayActivity.class);
			intent.putExtra("title", context.getText(R.string.pay_order));
			intent.putExtra("vip_type", vip_type);
		} else {
			ToastHelper.toastShort(R.string.no_login_tip);
		}
		return intent;
	}

	@Override
	public void onResume() { // 重写onResume()方法
		super.onResume();
		MobclickAgent.onPageStart("PayActivity");
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause(); // 重写onPause()方法
		MobclickAgent.onPageEnd("PayActivity");
		MobclickAgent.onPause(this);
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
	protected int getContentLayoutId() {
		return R.layout.activity_pay;
	}

	@Override
	public void initViews() {
		super.initViews();
		tv_marginPrice = (TextView) findViewById(R.id.tv_marginPrice);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_unPaidMargin = (TextView) findViewById(R.id.tv_unPaidMargin);
		tv_vipPrice = (TextView) findViewById(R.id.tv_vipPrice);
		ll_vip = (LinearLayout) findViewById(R.id.ll_vip);
		ll_margin = (LinearLayout) findViewById(R.id.ll_margin);
		pay_vip_time_limit_tv = (TextView) findViewById(R.id.tv_vipValidity);

		pay_wxpay_tv = (View) findViewById(R.id.pay_wxpay_tv);
		pay_alipay_tv = (View) findViewById(R.id.pay_alipay_tv);

		tv_deductionVipPrice = (TextView) findViewById(R.id.tv_deductionVipPrice);
		tv_deductionMarginPriceTitle = (TextView) findViewById(R.id.tv_deductionMarginPriceTitle);
		tv_deductionMarginPrice = (TextView) findViewById(R.id.tv_deductionMarginPrice);// 保证金抵扣项
		rl_deduction = (RelativeLayout) findViewById(R.id.rl_deduction);
	}

	@Override
	protected void setListener() {
		super.setListener();

		pay_wxpay_tv.setOnClickListener(this);
		pay_alipay_tv.setOnClickListener(this);
	}

	UserVipEntity userVipEntity;
	TextView tv_deductionVipPrice;
	TextView tv_deductionMarginPriceTitle;
	TextView tv_deductionMarginPrice;
	RelativeLayout rl_deduction;
	private TextView tv_unPaidMargin;
	/**
	 * Defaults to true, and initData replaces it with the "isMargin" extra, which also defaults to
	 * true.
	 */
	boolean isMargin = true;
	VipPriceEntity vipPriceEntity;
	VipPriceEntity marginEntity;
	String validity = "";
	double servicePrice = 0;

	@Override
	protected void initData() {
		super.initData();
		userVipEntity = (UserVipEntity) getIntent().getExtras().get(
				"UserVipDetails");
		vipPriceEntity = (VipPriceEntity) getIntent().getExtras().get(
				"VipPriceEntity");
		marginEntity = (VipPriceEntity) getIntent().getExtras().get(
				"MarginEntity");
		isMargin = getIntent().getExtras().getBoolean("isMargin", true);
		validity = getIntent().getExtras().getString("validity");
		servicePrice = getIntent().getExtras().getDouble("servicePrice", 0);
		// launch() puts none of the entities; like OrderSureActivity, close rather than crash.
		if (userVipEntity == null || marginEntity == null) {
			finish();
			return;
		}
		// Without a plan, the tip, plan row and deduction row are hidden and only the margin part
		// remains.
		if (vipPriceEntity == null) {
			tv_tip.setVisibility(View.GONE);
			ll_vip.setVisibility(View.GONE);
			rl_deduction.setVisibility(View.GONE);
		} else {
			ll_vip.setVisibility(View.VISIBLE);
			tv_tip.setVisibility(View.VISIBLE);
			tv_tip.setText(vipPriceEntity.getName());
			tv_vipPrice.setText(vipPriceEntity.getPrice() + "");
			// The plan's share of the total is servicePrice from the extras; the displayed plan
			// price is not added.
			totalPrice += servicePrice;

			// TODO 判断vip是否要升级
			if (userVipEntity.getVipLevel() == 0
					|| userVipEntity.getVipLevel() == vipPriceEntity.getId()) {
				// Reached when the user's level is 0 or equals the chosen plan id, so no deduction
				// is shown.
				rl_deduction.setVisibility(View.GONE);
			} else {
				// Deduction rows appear only for level 1 with plan id 9. Other level and plan
				// pairs leave rl_deduction as the layout has it.
				if (userVipEntity.getVipLevel() == 1
						&& vipPriceEntity.getId() == 9) {
					rl_deduction.setVisibility(View.VISIBLE);
					tv_deductionVipPrice.setText(userVipEntity.getVipDeduction()
							+ "元");
					// The margin deduction line is shown only when the user has already paid a
					// margin.
					if (userVipEntity.isMargin()) {
						tv_deductionMarginPriceTitle
								.setVisibility(View.VISIBLE);
						tv_deductionMarginPrice.setVisibility(View.VISIBLE);
						tv_deductionMarginPrice
								.setText(userVipEntity.getMarginDeduction()
										+ "元");
					} else {
						tv_deductionMarginPriceTitle.setVisibility(View.GONE);
						tv_deductionMarginPrice.setVisibility(View.GONE);
					}
				}
			}
		}

		// Worked total: a plan present with servicePrice 300, plus a margin price of 100, gives
		// 400.0 in tv_total.
		if (isMargin) {
			ll_margin.setVisibility(View.VISIBLE);
			tv_marginPrice.setText(marginEntity.getPrice() + "元");
			totalPrice += marginEntity.getPrice();
		} else {
			ll_margin.setVisibility(View.GONE);
		}

		// The unpaid-margin note shows only when the user has no margin yet and this payment
		// leaves it out.
		if (userVipEntity.isMargin() || isMargin) {
			tv_unPaidMargin.setVisibility(View.GONE);
		} else {
			tv_unPaidMargin.setVisibility(View.VISIBLE);
			tv_unPaidMargin.setText("本次未付交易保证金" + marginEntity.getPrice() + "元");
		}
		// Example: plan id 9 with margin id 3 gives vip_type "9,3", and the margin alone gives
		// "3"; the subject follows the same three cases.
		if (isMargin && vipPriceEntity == null) {
			pay_subject = "交易保证金";
			vip_type = marginEntity.getId() + "";
		} else if (isMargin && vipPriceEntity != null) {
			pay_subject = vipPriceEntity.getName() + "(含交易保证金)";
			vip_type = vipPriceEntity.getId() + ","
					+ marginEntity.getId();
		} else {
			pay_subject = vipPriceEntity.getName();
			vip_type = vipPriceEntity.getId() + "";
		}
		tv_total.setText(totalPrice + "");

		pay_vip_time_limit_tv.setText("会员有效期：" + validity);
	}

	/**
	 * Starts at 0 and is added to with += in initData.
	 */
	private double totalPrice = 0;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.pay_wxpay_tv:
			MobclickAgent.onEvent(mActivity, "12901");
			requestPayOrderid(2);
			break;
		case R.id.pay_alipay_tv:
			MobclickAgent.onEvent(mActivity, "12902");
			requestPayOrderid(1);
			break;
		default:
			break;
		}

	}

	private void requestPayOrderid(int paytype) {

		// Blocks a second order request while one is pending. The flag is cleared in both the
		// success and failure handlers.
		if (isLoading) {
			ToastHelper.toastShort(R.string.waiting);
		} else {
			isLoading = true;
			onDataLoadStart(true);
			// Stored before the request so the reply handler knows which helper to call.
			pay_type = paytype;
			VipOrderidRequest request = new VipOrderidRequest(this);
			request.setIds(vip_type);
			request.setType(paytype);
			request.start(new ResponseListener(this, true));

		}
	}

	private boolean isLoading = false;

	@Override
	public void handleSuccessResponse(BaseResponse baseRes) {
		super.handleSuccessResponse(baseRes);
		// Cleared first, whatever the reply type, so a new payment can be started.
		isLoading = false;
		if (baseRes instanceof OrderidResponse) {
			final OrderidResponse res = (OrderidResponse) baseRes;
			if (1 == pay_type) {
				AlipayHelper mAlipayHelper = new AlipayHelper();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("subject", pay_subject);
				params.put("body", pay_subject);
				// The amount charged comes from the server reply, not from the totalPrice shown on
				// screen.
				params.put("price", res.data.amount + "");
				params.put("tradeno", res.data.orderId);
				mAlipayHelper.pay(PayActivity.this, params);
			} else if (2 == pay_type) {
				WXPayHelper mWXPayHelper = new WXPayHelper();
				HashMap<String, String> params = new HashMap<String, String>();
				// Every field for this pay call comes from the server reply.
				params.put("prepayid", res.data.prePayId);
				params.put("noncestr", res.data.nonceStr);
				params.put("timestamp", res.data.timeStamp);
				params.put("sign", res.data.sign);
				mWXPayHelper.pay(PayActivity.this, params);
			}
		}
	}

	@Override
	public void handleFailureResponse(String errMsg) {
		super.handleFailureResponse(errMsg);
		isLoading = false;
	}

	/**
	 * Called by EventBus on the main thread for each posted BaseResp while the activity is
	 * registered.
	 */
	public void onEventMainThread(BaseResp resp) {
		LogUtil.d("PayActivity", "onWXPayFinish, errCode = " + resp.errCode);
		// PAY_ERR_OK = 0
		// PAY_ERR_USER_CANCEL = -2;
		int type = resp.getType();
		// 5: WeChat pay response
		if (type == 5) {
			// On success the caller gets result code 1001 with isSuccess true, and
			// UserHelper.updateVipStatus(true) is called. A cancel or any other code only shows a
			// toast and keeps the screen open.
			if (resp.errCode == 0) {
				ToastHelper.toastShort("支付成功");
				setResult(1001, getIntent().putExtra("isSuccess", true));
				finish();
				UserHelper.updateVipStatus(true);
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				ToastHelper.toastShort("取消支付");
			} else {
				ToastHelper.toastShort("支付失败");
			}
		}
	}

}
