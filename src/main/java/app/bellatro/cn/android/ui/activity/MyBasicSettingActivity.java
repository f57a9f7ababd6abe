/*
 * Two-tab settings screen, basic info and certificate info, built on a view-pager base activity.
 * Callers open it through launch or buildIntent, which route to LoginActivity when there is no
 * login response, and they pass the starting tab as "subtab_index". The tab is switched from a
 * runnable posted with a 1 ms delay, so that it runs after the current setup pass. When the
 * activity is recreated it saves the current tab and which of its two fragments was the static
 * UpLoadImageDialog listener, then on restore points that static listener at the matching fragment
 * of the new instance.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.fragment.BasicInfoSettingFragment;
import app.bellatro.cn.android.ui.fragment.CertificateInfoSettingFragment;
import app.bellatro.cn.android.ui.widget.UpLoadImageDialog;
import app.bellatro.cn.services.model.entity.TabFragment;
import app.bellatro.cn.services.user.UserHelper;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.base.BaseViewPagerActivity;
import org.hm.aloha.framework.util.LogUtil;

/**
 * 基本设置
 */
public class MyBasicSettingActivity extends BaseViewPagerActivity {


    int index = 0;
    BasicInfoSettingFragment basicInfoFragment;
    CertificateInfoSettingFragment certInfoFragment;
    /** 调用上传图片类型 保存在mUploadListenerType */
    private int mUploadListenerType;



    /**
     * Umeng页面跟踪
     */
    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause so the page's visible time is
        // tracked.
        MobclickAgent.onPageStart("MyBasicSettingActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyBasicSettingActivity");
        MobclickAgent.onPause(this);
    }


    public static void launch(Context context) {
        if (context != null) {
            context.startActivity(buildIntent(context, 0));
        }
    }

    public static void launch(Context context, int index) {
        if (context != null) {
            context.startActivity(buildIntent(context, index));
        }
    }

    /**
     * subtab_index is put on whichever intent results, including the login one; the "title" extra
     * is set only for the settings screen.
     */
    public static Intent buildIntent(Context context, int index) {

        Intent intent = new Intent(context, LoginActivity.class);
        if (UserHelper.getUserLoginResponse() != null) {
            intent = new Intent(context, MyBasicSettingActivity.class);
            intent.putExtra("title", context.getText(R.string.basic_setting));
        }
        intent.putExtra("subtab_index", index);
        return intent;
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    protected void initData() {
        super.initData();
        onDataLoadFinished();

        // Posting with a 1 ms delay lets the pager finish its setup before switchTab runs; the tab
        // comes from the intent extras and defaults to 0.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Bundle bundle = getIntent()
                        .getExtras();
                if (bundle != null) {
                    int index = bundle.getInt(
                            "subtab_index", 0);
                    switchTab(index);
                }
            }
        }, 1);
    }


    /**
     * 切换tab
     *
     * @param index
     */
    public void switchTab(int index) {
        // Ignores the call while the indicator or its adapter is missing, or when index is not
        // below the page count; with two pages here, an index of 2 is dropped.
        if (indicatorViewPager == null
                || indicatorViewPager.getAdapter() == null) {
            return;
        }
        if (index >= indicatorViewPager.getAdapter().getPagerAdapter()
                .getCount()) {
            return;
        }
        indicatorViewPager.setCurrentItem(index, false);
    }


    @Override
    public List<TabFragment> getFragmentList() {
        List<TabFragment> fragmentList = new ArrayList<TabFragment>();

        TabFragment tabFragment = new TabFragment();
        TextView topTitle = getTopTitle("" + getText(R.string.basic_info));
        basicInfoFragment = new BasicInfoSettingFragment();
        tabFragment.setFragment(basicInfoFragment);
        tabFragment.setTitle(topTitle);
        fragmentList.add(tabFragment);


        tabFragment = new TabFragment();
        topTitle = getTopTitle("" + getText(R.string.certificate_info));
        certInfoFragment = new CertificateInfoSettingFragment();
        tabFragment.setFragment(certInfoFragment);
        tabFragment.setTitle(topTitle);
        fragmentList.add(tabFragment);

        return fragmentList;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same key as the launch extra, so the restore path can feed the value straight
        // to switchTab.
        outState.putInt("subtab_index",
                indicatorViewPager.getCurrentItem());
        mUploadListenerType = -1;
        // Records the dialog's listener type only when the listener is one of this screen's
        // fragments; otherwise -1 is saved.
        if (UpLoadImageDialog.upLoadImageListener instanceof BasicInfoSettingFragment ||
                UpLoadImageDialog.upLoadImageListener instanceof CertificateInfoSettingFragment) {
            mUploadListenerType = UpLoadImageDialog.upLoadImageListenerType;
        }
        outState.putInt("uploadListenerType", mUploadListenerType);
        super.onSaveInstanceState(outState);

        LogUtil.e("TestUpload", " MyBasicSettingActivity onSaveInstanceState");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }
    }

    protected void restoreInstanceState(final Bundle savedInstanceState) {
        // With no pager yet, the saved bundle is merged into the intent extras so the posted
        // switch in initData picks up subtab_index from there.
        if (viewPager != null) {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Bundle bundle = savedInstanceState;
                    if (bundle != null) {
                        int index = bundle.getInt("subtab_index", 0);
                        switchTab(index);
                    }
                }
            }, 1);
        } else {
            getIntent().putExtras(savedInstanceState);
        }

        mUploadListenerType = savedInstanceState.getInt("uploadListenerType", -1);
        // Type 0 belongs to the basic-info fragment, and types 1 and 2 to the certificate
        // fragment; the type is restored even when the matching fragment is still null.
        if (mUploadListenerType == 0) {
            if (basicInfoFragment != null) {
                UpLoadImageDialog.upLoadImageListener = basicInfoFragment;
            }
            UpLoadImageDialog.upLoadImageListenerType = 0;

        } else if (1 == mUploadListenerType
                || 2 == mUploadListenerType) {
            if (certInfoFragment != null) {
                UpLoadImageDialog.upLoadImageListener = certInfoFragment;
            }
            UpLoadImageDialog.upLoadImageListenerType = mUploadListenerType;

        }
        super.onRestoreInstanceState(savedInstanceState);

        LogUtil.e("TestUpload", " MyBasicSettingActivity onRestoreInstanceState");
    }

    @Override
    public void onIndicatorPageChange(int previousPosition, int currentPosition) {
        super.onIndicatorPageChange(previousPosition, currentPosition);
    }

    @Override
    protected boolean canInitFragmentWhenCreated() {
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
