package app.bellatro.cn.android.ui.fragment;

import app.bellatro.cn.services.NetworkConstants;

import com.umeng.analytics.MobclickAgent;

import org.hm.aloha.framework.web.BaseWebFragment;

/**
 * 首页 tab (HomeActivity tab 0): the H5 home page, whose links call back into the app through
 * CommonJSObject (go2Goods, go2CategoryDetailActivity, ...).
 */
public class HomeFragment extends BaseWebFragment {
    @Override
    protected String getLoadUrl() {
        mAlohaWebView.enableScroll(true);
        return NetworkConstants.H5_SERVER_URL + "/h5/index.action";
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomeFragment");
    }
}
