/*
 * Runs a three-page password reset: page 0 takes a phone number, page 1 requests a verification
 * code and takes the new password, and page 2 shows completion. FindPasswordViewPagerAdpter
 * inflates each page lazily and initStepView wires its views, so each page's fields stay null
 * until that page is instantiated. getVerifyCode and modifyPassword send requests through
 * ResponseListener, and the replies arrive in handleSuccessResponse or handleFailureResponse.
 * isLoading blocks a second request while one is out, and codeRequestPending marks a code request
 * so that a failure can reset the 60-second resend countdown. Back moves from page 1 to page 0 and
 * otherwise closes the screen.
 */
package app.bellatro.cn.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.BellatroApp;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.response.UserGetVerifycodeResponse;
import app.bellatro.cn.services.model.response.UserLoginResponse;
import app.bellatro.cn.services.user.UserGetVerifycodeRequest;
import app.bellatro.cn.services.user.UserHelper;
import app.bellatro.cn.services.user.UserModifypwdRequest;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.android.ui.util.ViewUtils;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.util.LogUtil;
import org.hm.aloha.framework.util.PatternUtil;

public class FindPasswordActivity extends TitleBarActivity {

    private ViewPager viewpager_container;

    private EditText user_name_et;
    private EditText user_verifycode_et;
    private EditText user_password_et;
    private EditText user_confirm_password_et;
    private View user_nextstep1_tv;
    private View user_nextstep2_tv;
    private View user_complete_tv;
    private TextView user_getverifycode_tv;

    /**
     * Holds the reply to the last successful code request. Its data field is sent as the key in
     * modifyPassword, which refuses to run while this is null.
     */
    private UserGetVerifycodeResponse verifycodeResponse;

    /**
     * Page layouts in step order. The pager count and the step indexes used by initStepView and
     * back follow this array.
     */
    private int[] layoutList = {R.layout.widget_findpwd_step1, R.layout.widget_findpwd_step2, R.layout.widget_findpwd_step3};

    public static void launch(Activity context) {
        if (context == null) return;
        // An empty name means no phone number is prefilled. Uses request code 0.
        context.startActivityForResult(buildIntent(context, ""), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FindPasswordActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FindPasswordActivity");
        MobclickAgent.onPause(this);
    }

    public static void launch(Activity context, String userName) {
        if (context == null) return;
        context.startActivityForResult(buildIntent(context, userName), 0);
    }

    public static Intent buildIntent(Context context, String userName) {
        Intent intent = new Intent(context, FindPasswordActivity.class);
        intent.putExtra("title", context.getText(R.string.find_password));
        intent.putExtra("user_name", userName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onDataLoadFinished();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so that no ticks update views after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_viewpager;
    }

    @Override
    public void initViews() {
        super.initViews();
        viewpager_container = (ViewPager) findViewById(R.id.viewpager_container);
        FindPasswordViewPagerAdpter adpter = new FindPasswordViewPagerAdpter();
        viewpager_container.setAdapter(adpter);
    }

    private class FindPasswordViewPagerAdpter extends PagerAdapter {

        private ArrayList<View> mListViews;

        /**
         * Fills the cache with one null slot per page, so instantiateItem can look pages up by
         * position.
         */
        FindPasswordViewPagerAdpter() {
            mListViews = new ArrayList<View>();
            for (int id : layoutList) {
                mListViews.add(null);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // Reuses a page view built earlier; otherwise it inflates the page and runs
            // initStepView once for it.
            if (mListViews.size() > position && mListViews.get(position) != null) {
                view = mListViews.get(position);
            } else {
                view = mInflater.inflate(layoutList[position], null);
                mListViews.add(position, view);
                initStepView(position, view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return layoutList.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // The set of pages never changes, so the pager never needs to re-create them.
            return PagerAdapter.POSITION_UNCHANGED;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

    }

    private void initStepView(int position, View view) {
        if (position == 0) {
            user_name_et = (EditText) view.findViewById(R.id.user_name_et);
            String preUserName = getIntent().getStringExtra("user_name");
            // Prefills the trimmed user name and places the cursor at its end.
            if (!TextUtils.isEmpty(preUserName.trim())) {
                user_name_et.setText(preUserName.trim());
                user_name_et.setSelection(preUserName.trim().length());
            }
            user_nextstep1_tv = view.findViewById(R.id.user_nextstep1_tv);
            user_nextstep1_tv.setOnClickListener(this);
        } else if (position == 1) {
            user_verifycode_et = (EditText) view.findViewById(R.id.user_verifycode_et);
            user_getverifycode_tv = (TextView) view.findViewById(R.id.user_getverifycode_tv);
            user_getverifycode_tv.setOnClickListener(this);
            user_password_et = (EditText) view.findViewById(R.id.user_password_et);
            user_confirm_password_et = (EditText) view.findViewById(R.id.user_confirm_password_et);
            user_nextstep2_tv = view.findViewById(R.id.user_nextstep2_tv);
            user_nextstep2_tv.setOnClickListener(this);
            // Next on page 1 stays disabled until a code request either succeeds or fails; both
            // response handlers enable it.
            user_nextstep2_tv.setEnabled(false);
        } else if (position == 2) {
            user_complete_tv = view.findViewById(R.id.user_complete_tv);
            user_complete_tv.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            // Both page 0's next button and page 1's resend link request a code; gotonext tells
            // them apart.
            case R.id.user_nextstep1_tv:
                MobclickAgent.onEvent(mActivity, "12802");
                getVerifyCode(true);
                break;
            case R.id.user_getverifycode_tv:
                getVerifyCode(false);
                break;
            case R.id.user_nextstep2_tv:
                MobclickAgent.onEvent(mActivity, "12802");
                modifyPassword();
                break;
            case R.id.user_complete_tv:
                MobclickAgent.onEvent(mActivity, "12803");
                finish();
                break;
            default:

                break;
        }
        // The base class also receives every click after the switch.
        super.onClick(v);
    }

    private boolean isLoading = false;

    private CountDownTimer timer;

    private boolean codeRequestPending = false;

    /**
     * Checks that the number is non-empty and in phone format, then starts a 60-second countdown,
     * disables the resend link and sends the request. With gotonext true it first moves to page 1.
     * If the link is still disabled from an earlier countdown, it stops there without sending
     * again. This touches page 1's views, which exist because ViewPager's default offscreen limit
     * of one page builds page 1 alongside page 0.
     */
    private void getVerifyCode(boolean gotonext) {
        if (isLoading) {
            ToastHelper.toastShort(R.string.waiting);
            return;
        }
        String username = user_name_et.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ViewUtils.setErrorText(user_name_et, R.string.no_username_error);
            return;
        }
        if (!PatternUtil.isPhoneNumber(username)) {
            ViewUtils.setErrorText(user_name_et, R.string.username_format_error);
            return;
        }
        if (gotonext) {
            viewpager_container.setCurrentItem(1, true);
            if (!user_getverifycode_tv.isEnabled()) {
                return;
            }
        } else {
            onDataLoadStart(true);
        }

        MobclickAgent.onEvent(mActivity, "12801");
        // Counts 60000 ms in 1000 ms ticks. onTick shows whole seconds left, so 42500 ms shows 42;
        // onFinish re-enables the link and restores its text and color.
        timer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                user_getverifycode_tv.setText((millisUntilFinished / 1000) + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                user_getverifycode_tv.setEnabled(true);
                user_getverifycode_tv.setText(R.string.verifycode_get);
                user_getverifycode_tv.setTextColor(getResources().getColor(R.color.text_green_color));
            }
        };
        user_getverifycode_tv.setEnabled(false);
        user_getverifycode_tv.setTextColor(getResources().getColor(R.color.text_desc_color));
        timer.start();

        // Both flags are set before start, so they are already in place when the listener calls
        // back.
        isLoading = true;
        codeRequestPending = true;
        ViewUtils.hideSoftInput(user_name_et);
        UserGetVerifycodeRequest userGetVerifycodeRequest = new UserGetVerifycodeRequest(this);
        userGetVerifycodeRequest.setMobile(username);
        userGetVerifycodeRequest.start(new ResponseListener(this, true));
    }

    /**
     * Checks in order that no request is out, that a code reply is held, that a code was entered,
     * that the password passes PatternUtil.checkPassword, and that the confirmation is filled in
     * and matches. The first failure shows an error or toast and returns.
     */
    private void modifyPassword() {
        if (isLoading) {
            ToastHelper.toastShort(R.string.waiting);
            return;
        }
        if (verifycodeResponse == null) {
            ToastHelper.toastShort("验证码失效，请重新获取");
            return;
        }
        String verifycode = user_verifycode_et.getText().toString().trim();
        if (TextUtils.isEmpty(verifycode)) {
            ViewUtils.setErrorText(user_verifycode_et, R.string.verifycode_hint);
            return;
        }
        String password = user_password_et.getText().toString().trim();
        String cofirm_password = user_confirm_password_et.getText().toString().trim();
        if (!PatternUtil.checkPassword(password)) {
            ViewUtils.setErrorText(user_password_et, R.string.login_password_hint);
            return;
        }
        if (TextUtils.isEmpty(cofirm_password)) {
            ViewUtils.setErrorText(user_confirm_password_et, R.string.no_confirm_password_error);
            return;
        }
        if (!password.equals(cofirm_password)) {
            ViewUtils.setErrorText(user_confirm_password_et, R.string.confirm_password_error);
            return;
        }

        ViewUtils.hideSoftInput(user_confirm_password_et);
        isLoading = true;
        onDataLoadStart(true);
        UserModifypwdRequest userModifypwdRequest = new UserModifypwdRequest(this);
        // Sends the trimmed data from the code reply as the key, together with the typed code and
        // the new password.
        userModifypwdRequest.setKey(verifycodeResponse.data.trim());
        userModifypwdRequest.setPassword(password);
        userModifypwdRequest.setCode(verifycode);
        userModifypwdRequest.start(new ResponseListener(this, true));
    }

    /**
     * Any success clears both flags. A code reply is kept for modifyPassword and enables next. A
     * UserLoginResponse is cached as the logged-in user, home tabs 2 and 3 are refreshed, and the
     * pager moves to the completion page.
     */
    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        isLoading = false;
        codeRequestPending = false;
        if (baseRes instanceof UserGetVerifycodeResponse) {
            verifycodeResponse = (UserGetVerifycodeResponse) baseRes;
            user_nextstep2_tv.setEnabled(true);
            ToastHelper.toastShort("验证码已下发至手机，请注意查收！");
        } else if (baseRes instanceof UserLoginResponse) {
            ToastHelper.toastShort(baseRes.message);
            UserHelper.cacheUserLoginResponse((UserLoginResponse) baseRes);
            LogUtil.i("登录成功", "userid:" + UserHelper.getUserid() + "username:" + UserHelper.getUserName());
            BellatroApp.getInstance().getHomeTabSwitcher().refreshTab(2);
            BellatroApp.getInstance().getHomeTabSwitcher().refreshTab(3);
            viewpager_container.setCurrentItem(2, true);
        }
    }

    @Override
    public void handleFailureResponse(String errMsg) {
        super.handleFailureResponse(errMsg);
        isLoading = false;
        // Only a failed code request resets the countdown: cancelling stops the ticks, and calling
        // onFinish directly restores the link at once.
        if (codeRequestPending && timer != null) {
            timer.cancel();
            timer.onFinish();
        }
        codeRequestPending = false;
        user_nextstep2_tv.setEnabled(true);
    }

    /**
     * On page 1 it returns to page 0; on page 0 or 2 the activity finishes.
     */
    private void back() {
        int step = viewpager_container.getCurrentItem();
        if (step == 1) {
            viewpager_container.setCurrentItem(0, true);
        } else {
            finish();
        }
    }

    /**
     * The back key is always consumed and routed through back, the same path as the title bar's
     * back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                handled = true;
                break;
            default:
                break;
        }

        if (handled) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackClick(View view) {
        back();
    }
}
