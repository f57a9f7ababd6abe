/*
 * Shows a splash screen for one second, then opens either the guide or the home screen. The
 * CountDownTimer's onFinish compares the guideversion stored in the Bellatro_global preferences
 * with the app's version code. GuideActivity writes that value on its last page, so the guide
 * keeps appearing until its last page is reached for the current version code.
 */
package org.hm.aloha.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import app.bellatro.cn.R;

import org.hm.aloha.android.ui.base.BaseActivity;
import org.hm.aloha.framework.storage.sp.SPDataHelper;
import org.hm.aloha.framework.util.AppinfoUtils;

public class WelcomeActivity extends BaseActivity {

    private CountDownTimer mTimer;


    //onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 已被带到前台的实例直接结束, 避免重复执行
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // The timer runs 1000 ms with a tick every 500 ms; onTick does nothing, and only onFinish
        // acts.
        mTimer = new CountDownTimer(1000, 500) {

            @Override
            public void onTick(long millisUntilFinished) {
                return;

            }

            @Override
            public void onFinish() {
                int guideVersion = SPDataHelper.getInstance(WelcomeActivity.this,
                        "Bellatro_global").getInt(
                        "guideversion");
                // Example: a stored 5 with version code 6 shows the guide, while a stored 6 goes
                // straight home.
                if (guideVersion < AppinfoUtils.getVersionCode(WelcomeActivity.this)) {

                    GuideActivity.launch(WelcomeActivity.this);
                    // On this path the splash is closed one second after the guide is launched,
                    // while the home path closes it immediately.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                } else {
                    HomeActivity.launch(WelcomeActivity.this);
                    finish();
                }
            }

        }.start();

    }

    @Override
    protected void onDestroy() {
        // mTimer stays null when onCreate returned early. Cancelling the timer stops onFinish from
        // launching another screen after this one is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected boolean isTranslucentStatusBar() {
        return true;
    }

    @Override
    protected boolean isTranslucentNavigationBar() {
        return true;
    }

    @Override
    protected boolean isPaddingStatusBar() {
        return false;
    }
}
