/*
 * Holds a single shared BannerListListener that carries a banner list and an Activity between
 * callers. instance() creates it on the first call and returns that same object afterwards.
 * getBannerListListener returns the current static value without creating one, so it stays null
 * until instance() or the setter has run.
 */
package app.bellatro.cn.android.ui.listener;

import android.app.Activity;

import app.bellatro.cn.services.model.entity.Banner;

import java.util.List;

public class BannerListListener {

    private static BannerListListener bannerListListener = null;

    private List<Banner> bannerList;


    private Activity activity;


    private BannerListListener() {

    }

    public static BannerListListener instance() {
        if (bannerListListener == null) {
            bannerListListener = new BannerListListener();
        }
        return bannerListListener;
    }


    public List<Banner> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<Banner> bannerList) {
        this.bannerList = bannerList;
    }

    public static BannerListListener getBannerListListener() {
        return bannerListListener;
    }

    public static void setBannerListListener(BannerListListener bannerListListener) {
        BannerListListener.bannerListListener = bannerListListener;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
