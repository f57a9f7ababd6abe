/*
 * Shows the purchase web page inside the base web fragment and reports page start and end to
 * analytics while it is visible.
 */
package app.bellatro.cn.android.ui.fragment;

import app.bellatro.cn.services.NetworkConstants;

import com.umeng.analytics.MobclickAgent;

import org.hm.aloha.framework.web.BaseWebFragment;

public class PurchaseFragment extends BaseWebFragment {
    @Override
    protected String getLoadUrl() {
        // Scrolling is turned on as a side effect of asking for the address, before the URL is
        // returned.
        mAlohaWebView.enableScroll(true);
        return NetworkConstants.H5_SERVER_URL + "/h5/go2purchase.action";
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PurchaseFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PurchaseFragment");
    }
}
