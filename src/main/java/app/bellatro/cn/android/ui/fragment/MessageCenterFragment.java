package app.bellatro.cn.android.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.bellatro.cn.R;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.TextWidthColorBar;

import org.hm.aloha.android.ui.base.BaseFragment;
import org.hm.aloha.android.ui.listener.MyOnTransitionTextListener;

/**
 * 消息中心 (HomeActivity tab 2): two pages under an indicator, 通知公告 (NoticeListFragment) and
 * 讨价还价 (DickeredListFragment).
 */
public class MessageCenterFragment extends BaseFragment {

    public static final int PAGE_NOTICE = 0;
    public static final int PAGE_DICKER = 1;

    private ViewPager viewPager;
    private ScrollIndicatorView indicator;
    private IndicatorViewPager indicatorViewPager;

    private NoticeListFragment noticeListFragment;
    private DickeredListFragment dickeredListFragment;
    private TextView[] tabTitles;
    private int currentPage = PAGE_NOTICE;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pages show their own loading state.
        onDataLoadFinished();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_viewpager_message_center;
    }

    @Override
    protected void initViews() {
        Resources res = getResources();
        viewPager = (ViewPager) findViewById(R.id.moretab_viewPager);
        indicator = (ScrollIndicatorView) findViewById(R.id.moretab_indicator);
        indicator.setScrollBar(new TextWidthColorBar(mActivity, indicator, res.getColor(R.color.text_green_color), 5));
    }

    @Override
    protected void setListener() {
        indicator.setOnTransitionListener(new MyOnTransitionTextListener().setColorId(mActivity,
                R.color.text_tab_checked_color, R.color.text_tab_color));
        // Both pages stay alive while switching.
        viewPager.setOffscreenPageLimit(1);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
    }

    @Override
    protected void initData() {
        if (noticeListFragment == null) {
            noticeListFragment = new NoticeListFragment();
            dickeredListFragment = new DickeredListFragment();
        }
        tabTitles = new TextView[]{getTopTitle(R.string.message_center_notice), getTopTitle(R.string.dicker)};
        // No child FragmentManager in this support library: the pages are added to the activity's
        // FragmentManager, into the ViewPager of this fragment's view.
        indicatorViewPager.setAdapter(new MessageCenterAdapter());
        indicatorViewPager.setCurrentItem(currentPage, false);
    }

    private TextView getTopTitle(int resId) {
        TextView title = (TextView) mInflater.inflate(R.layout.tab_top_message_center, mContentFL, false);
        title.setText(resId);
        return title;
    }

    /**
     * Opens page 0 (通知公告) or 1 (讨价还价); asked before the views exist, it is opened when they
     * are made.
     */
    public void setCurrentPage(int page) {
        currentPage = page;
        if (indicatorViewPager != null) {
            indicatorViewPager.setCurrentItem(page, false);
        }
    }

    /**
     * Reloads both lists from page 1, e.g. after login or logout. A page whose views are not made
     * yet loads by itself when they are.
     */
    public void refresh() {
        if (noticeListFragment != null && noticeListFragment.getView() != null) {
            noticeListFragment.resetData();
        }
        if (dickeredListFragment != null && dickeredListFragment.getView() != null) {
            dickeredListFragment.resetData();
        }
    }

    @Override
    public void onClick(View v) {
    }

    private class MessageCenterAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        MessageCenterAdapter() {
            super(getFragmentManager());
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            return tabTitles[position];
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            return position == PAGE_DICKER ? dickeredListFragment : noticeListFragment;
        }
    }
}
