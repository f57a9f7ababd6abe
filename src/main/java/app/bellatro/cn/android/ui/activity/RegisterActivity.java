/*
 * Registration screen where the user enters a phone number as username, a password and its
 * confirmation, which register() checks in order before sending UserRegisterRequest. A success
 * reply of type UserLoginResponse is cached through UserHelper, home tabs 2 and 3 are refreshed,
 * and the activity finishes. Page time, session time and two click events go to MobclickAgent
 * analytics. Other activities open it through launch(), which starts it for a result with request
 * code 0.
 */
package app.bellatro.cn.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.BellatroApp;
import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.response.UserLoginResponse;
import app.bellatro.cn.services.user.UserHelper;
import app.bellatro.cn.services.user.UserRegisterRequest;

import com.umeng.analytics.MobclickAgent;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.android.ui.util.ViewUtils;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.util.LogUtil;
import org.hm.aloha.framework.util.PatternUtil;

public class RegisterActivity extends TitleBarActivity {

    private EditText user_name_et;
    private EditText mPasswordEt;
    private EditText mConfirmPasswordEt;
    private TextView user_region;
    private TextView register_tip_tv;

    /**
     * onResume and onPause open and close the analytics page record under this activity's name.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RegisterActivity");
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegisterActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * A null context is ignored. Launching without a name passes "", so no username is prefilled.
     */
    public static void launch(Activity context) {
        if (context != null) {
            context.startActivityForResult(buildIntent(context, ""), 0);
        }
    }

    public static void launch(Activity context, String username) {
        if (context != null) {
            context.startActivityForResult(buildIntent(context, username), 0);
        }
    }

    /**
     * The title extra comes from the fast_register string, and user_name holds the value to
     * prefill.
     */
    public static Intent buildIntent(Context context, String username) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("title", context.getText(R.string.fast_register));
        intent.putExtra("user_name", username);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onDataLoadFinished();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initViews() {
        super.initViews();
        user_region = (TextView) findViewById(R.id.user_region);
        user_name_et = (EditText) findViewById(R.id.user_name_et);
        String username = getIntent().getStringExtra("user_name");
        // Only non-blank names are prefilled, trimmed, with the cursor placed at the end.
        if (!TextUtils.isEmpty(username.trim())) {
            user_name_et.setText(username.trim());
            user_name_et.setSelection(username.trim().length());
        }
        mPasswordEt = (EditText) findViewById(R.id.user_password_et);
        mConfirmPasswordEt = (EditText) findViewById(R.id.user_confirm_password_et);
        register_tip_tv = (TextView) findViewById(R.id.register_tip_tv);
        SpannableString spannableString = new SpannableString(getText(R.string.register_tip));
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_sub_title_color));
        // Colors the characters at indices 7 to 14 of the register_tip string. setSpan throws if
        // these indices fall outside the text, so they must be kept in range if the string
        // changes.
        spannableString.setSpan(foregroundColorSpan, 7, 15, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        register_tip_tv.setText(spannableString);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // This activity is the click listener for all three views, and onClick dispatches by view
        // id.
        user_region.setOnClickListener(this);
        findViewById(R.id.user_register_tv).setOnClickListener(this);
        register_tip_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.user_region:
                ToastHelper.toastShort("国家地区选择正在施工");
                break;
            case R.id.user_register_tv:
                // Records the click as an analytics event before validating and sending.
                MobclickAgent.onEvent(mActivity, "127" + "01");
                register();
                break;
            case R.id.register_tip_tv:
                MobclickAgent.onEvent(mActivity, "127" + "02");
                // Opens the agreement page, under the web server's base URL, in WebActivity.
                String url = NetworkConstants.WEB_SERVER_URL + "/web/RegisterAgreement";
                WebActivity.launch(this, "麦田计划服务条款", url);
                break;

            default:
                break;
        }
        // Each click is also passed on to the base class after the local handling.
        super.onClick(v);
    }

    /**
     * The checks run in order and only the first failure is marked: empty name, name not a phone
     * number, password failing checkPassword, empty confirmation, then mismatch. All values are
     * trimmed, so "abc123 " and "abc123" count as equal.
     */
    private void register() {
        String username = user_name_et.getText().toString().trim();
        String password = mPasswordEt.getText().toString().trim();
        String confirmPwd = mConfirmPasswordEt.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            ViewUtils.setErrorText(user_name_et, R.string.no_username_error);
        } else if (!PatternUtil.isPhoneNumber(username)) {
            ViewUtils.setErrorText(user_name_et, R.string.username_format_error);
        } else if (!PatternUtil.checkPassword(password)) {
            ViewUtils.setErrorText(mPasswordEt, R.string.login_password_hint);
        } else if (TextUtils.isEmpty(confirmPwd)) {
            ViewUtils.setErrorText(mConfirmPasswordEt, R.string.no_confirm_password_error);
        } else if (!password.equals(confirmPwd)) {
            ViewUtils.setErrorText(mConfirmPasswordEt, R.string.confirm_password_error);
        } else {
            // Hides the keyboard and signals loading before sending; the reply is handled in
            // handleSuccessResponse.
            ViewUtils.hideSoftInput(mPasswordEt);
            onDataLoadStart(true);
            UserRegisterRequest request = new UserRegisterRequest(this);
            request.setUsername(username);
            request.setPassword(password);
            request.start(new ResponseListener(this, true));
        }
    }

    /**
     * Stores the trimmed username and password through UserHelper.saveLoginData.
     */
    private void saveData() {
        String username = user_name_et.getText().toString().trim();
        String password = mPasswordEt.getText().toString().trim();
        UserHelper.saveLoginData(this, username, password);
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        // Only a UserLoginResponse is handled here. A successful registration is treated as a
        // login: the server message is shown, the login is cached, the home tabs are refreshed and
        // the page closes.
        if (baseRes instanceof UserLoginResponse) {
            ToastHelper.toastShort(baseRes.message);
            UserLoginResponse response = (UserLoginResponse) baseRes;
            UserHelper.cacheUserLoginResponse(response);
            LogUtil.i("登录成功", UserHelper.getUserid() + UserHelper.getUserName());
            BellatroApp.getInstance().getHomeTabSwitcher().refreshTab(2);
            BellatroApp.getInstance().getHomeTabSwitcher().refreshTab(3);
            finish();
        }
    }

    @Override
    public void handleFailureResponse(String errMsg) {
        // Failures are left entirely to the base class.
        super.handleFailureResponse(errMsg);
    }
}
