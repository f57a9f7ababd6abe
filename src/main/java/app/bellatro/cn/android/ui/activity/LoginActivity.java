/*
 * Phone-number login screen: it checks the typed account and password, sends a login request, and
 * on a login response caches the result, refreshes two home tabs and closes itself. Clicks on the
 * login, register and forgot-password views all go through onClick, and register and
 * forgot-password open their screens prefilled with the trimmed account text. The reply arrives in
 * handleSuccessResponse. onActivityResult also closes the screen whenever a login response is
 * already cached.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.bellatro.cn.R;
import app.bellatro.cn.android.BellatroApp;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.response.UserLoginResponse;
import app.bellatro.cn.services.user.UserHelper;
import app.bellatro.cn.services.user.UserLoginRequest;

import com.umeng.analytics.MobclickAgent;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.android.ui.util.ViewUtils;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.util.LogUtil;
import org.hm.aloha.framework.util.PatternUtil;

/**
 * 
 * <p>
 * ClassName: LoginActivity
 * </p>
 * <p>
 * Description: 登录
 * </p>
 */
public class LoginActivity extends TitleBarActivity {
	
	

	/**
	 * Page start and resume are recorded here and matched by page end and pause in onPause, so
	 * analytics see the time this screen is visible.
	 */
	@Override
	 public void onResume() {
     super.onResume();
	  MobclickAgent.onPageStart("LoginActivity");
	  MobclickAgent.onResume(this);
	 }
	
	 @Override
	 public void onPause() {
	  super.onPause();
	  MobclickAgent.onPageEnd("LoginActivity");
	  MobclickAgent.onPause(this);
	 }

	
	/**
	 * Does nothing for a null context, so callers need no check of their own.
	 */
	public static void launch(Context context) {
		if (context != null) {
			context.startActivity(buildIntent(context));
		}
	}

	public static Intent buildIntent(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		return intent;
	}

	private EditText mAccountEt;
	private EditText mPasswordEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleBarText(R.string.mobile_phone_login);

		// Nothing has to load before the form is usable, so the loading state ends straight away.
		onDataLoadFinished();
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	public void initViews() {
		super.initViews();

		findViewById(R.id.user_login_tv).setOnClickListener(this);
		findViewById(R.id.fast_register_tv).setOnClickListener(this);
		findViewById(R.id.forget_password_tv).setOnClickListener(this);

		mAccountEt = (EditText) findViewById(R.id.user_name_et);
		mPasswordEt = (EditText) findViewById(R.id.user_password_et);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.user_login_tv:
			MobclickAgent.onEvent(mActivity, "12601");
			login();
			break;
		case R.id.forget_password_tv:
			MobclickAgent.onEvent(mActivity, "12602");
			String username = mAccountEt.getText().toString().trim();
			FindPasswordActivity.launch(this, username);
			break;
		case R.id.fast_register_tv:
			MobclickAgent.onEvent(mActivity, "12603");
			username = mAccountEt.getText().toString().trim();
			RegisterActivity.launch(this, username);
			break;

		default:
			break;
		}
		// The base handler runs after every click, including ids that none of the cases above
		// match.
		super.onClick(v);
	}

	/**
	 * Checks run in order and only the first failure is shown: empty account, then an account that
	 * is not a phone number, then an empty password. For example, account "abc" with any password
	 * sets only the format error on the account field and sends nothing.
	 */
	private void login() {
		String username = mAccountEt.getText().toString().trim();
		String password = mPasswordEt.getText().toString().trim();

		if (TextUtils.isEmpty(username)) {
			ViewUtils.setErrorText(mAccountEt, R.string.no_username_error);
		} else if (!PatternUtil.isPhoneNumber(username)) {
			ViewUtils.setErrorText(mAccountEt, R.string.username_format_error);
		} else if (TextUtils.isEmpty(password)) {
			ViewUtils.setErrorText(mPasswordEt, R.string.login_password_hint);
		} else {
			// Only reached when all checks pass: hide the keyboard, show the loading state, then
			// send; the reply comes back through handleSuccessResponse.
			ViewUtils.hideSoftInput(mPasswordEt);
			onDataLoadStart(true);
			UserLoginRequest userLoginRequest = new UserLoginRequest(this);
			userLoginRequest.setUsername(username);
			userLoginRequest.setPassword(password);
			userLoginRequest.start(new ResponseListener(this, true));
		}
	}

	private void saveData() {
		String username = mAccountEt.getText().toString().trim();
		String password = mPasswordEt.getText().toString().trim();
		UserHelper.saveLoginData(this, username, password);
	}

	@Override
	public void handleSuccessResponse(BaseResponse baseRes) {
		super.handleSuccessResponse(baseRes);
		// Other response types get only the base handling.
		if (baseRes instanceof UserLoginResponse) {
			ToastHelper.toastShort(baseRes.message);
			UserHelper.cacheUserLoginResponse((UserLoginResponse) baseRes);
			LogUtil.i("登录成功", "userid:" + UserHelper.getUserid() + "username:"
					+ UserHelper.getUserName());
			// Refreshes the tabs at indices 2 and 3 so they match the new login; logout in
			// MineMoreActivity refreshes the same two.
			BellatroApp.getInstance().getHomeTabSwitcher().refreshTab(2);
			BellatroApp.getInstance().getHomeTabSwitcher().refreshTab(3);
			finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any screen that returns a result closes this one too, as long as a login response is
		// cached by then.
		if (UserHelper.getUserLoginResponse() != null)
			finish();
	}
	
	
	
}
