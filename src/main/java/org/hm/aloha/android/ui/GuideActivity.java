/*
 * Shows a swipeable intro of up to three full-screen images and sends the user on to the home
 * screen after the last one. initData fills a shared view list through prepareData and attaches
 * GuidePagerAdapter, which serves those views to the ParallaxViewPager. Scroll callbacks come back
 * through onPageScrolled. On the last page it records the current version code under guideversion,
 * which WelcomeActivity compares to decide whether to show this screen, and it then calls
 * startbutton to launch HomeActivity and close this one.
 */
package org.hm.aloha.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.bellatro.cn.R;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.base.BaseActivity;
import org.hm.aloha.android.ui.listener.OnMyPageChangeListener;
import org.hm.aloha.android.ui.widget.ParallaxViewPager;
import org.hm.aloha.framework.storage.sp.SPDataHelper;
import org.hm.aloha.framework.util.AppinfoUtils;

public class GuideActivity extends BaseActivity implements OnMyPageChangeListener {


    /**
     * A null context is ignored instead of causing a crash.
     */
    public static void launch(Context context) {
        if (context != null) {
            context.startActivity(buildIntent(context));
        }
    }

    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        return intent;
    }

    // views
    private ParallaxViewPager guideViewPager;

    // local vars
    private List<View> mListViews;
    private GuidePagerAdapter mPagerAdapter;
    /**
     * This is set while the pager is on the last page, and a later scroll callback that finds it
     * set triggers the move to home.
     */
    private boolean sliding2HomeActivity = false;


    //onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initViews() {
        guideViewPager = (ParallaxViewPager) findViewById(R.id.guide_view_pager);
        guideViewPager.setMyPageChangeListener(this);
    }

    @Override
    protected void initData() {
        mListViews = new ArrayList<View>();

        prepareData();
        if (mListViews.size() < 1) {//未取到数据
            finish();
        }
        mPagerAdapter = new GuidePagerAdapter();
        guideViewPager.setOverlapPercentage(0.5f);
        guideViewPager.setBackgroundResource(R.color.transparent_color);
        guideViewPager.setAdapter(mPagerAdapter);

    }

    private void prepareData() {

        LayoutInflater inflater = getLayoutInflater();
        View view;
        int iSize = 3;
        for (int i = 1; i <= iSize; i++) {
            try {
                // Reads the static int of the R.drawable field by its name, so i = 1 looks up
                // help_01. A missing field throws NoSuchFieldException, which is caught, so that
                // page is left out and fewer than three pages remain.
                int resourceId = Integer.parseInt(R.drawable.class.getDeclaredField("help_0" + i).get(null).toString());//取初始Drawable的资源ID

                if (i == iSize) {// 最后一个步骤引导图片
                    view = inflater.inflate(R.layout.welcome_02, null);
                    view.setBackgroundResource(resourceId);

                } else {// 第一个、第二个步骤引导图片
                    view = inflater.inflate(R.layout.welcome_01, null);

                    view.setBackgroundResource(resourceId);
                }

                mListViews.add(view);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    protected void setListener() {

    }

    public void startbutton(final View v) {
        HomeActivity.launch(this);
        if(v!=null){
            // HomeActivity is launched first and this screen closes one second later; if v is
            // null, this screen is not closed here.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },1000);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The check runs before the flag is updated, so the first callback on the last page only
        // sets the flag. Example with three pages: a callback at position 2 sets the flag, and a
        // later one at position 2 with zero offset pixels calls startbutton.
        if (sliding2HomeActivity && position >= mListViews.size() - 1 && positionOffsetPixels <= 0) {
            startbutton(guideViewPager);
        }
        if (position == mListViews.size() - 1) {// 到达最后一个页面

            sliding2HomeActivity = true;
            // Saving the version code here makes WelcomeActivity skip the guide until the app's
            // version code becomes larger.
            SPDataHelper spdh = SPDataHelper.getInstance(
                    this, "Bellatro_global");
            spdh.putValue("guideversion",
                    AppinfoUtils.getVersionCode(this));
        } else {
            sliding2HomeActivity = false;

        }
    }

    @Override
    public void onPageSelected(int position) {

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

    // Pager Adapters
    public class GuidePagerAdapter extends PagerAdapter {
        public GuidePagerAdapter() {
            super();
        }

        /**
         * This constructor replaces the activity's mListViews, because the adapter reads that
         * shared list rather than keeping its own.
         */
        public GuidePagerAdapter(List<View> views) {
            mListViews = views;
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is returned as the page key, which is why isViewFromObject compares
            // by identity and destroyItem can remove the view by position.
            container.addView(mListViews.get(position));
            return mListViews.get(position);
        }

    }
}
