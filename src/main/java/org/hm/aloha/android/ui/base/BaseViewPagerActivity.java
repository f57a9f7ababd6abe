/*
 * Tabbed screen that joins a ScrollIndicatorView tab strip to a ViewPager through
 * IndicatorViewPager, with each TabFragment providing one tab's title view and fragment. initViews
 * finds the views, hides the top banner and sets the colored scroll bar. initData sets up the
 * pager and adapter and, unless canInitFragmentWhenCreated returns false, fills them through
 * initFragmentList. A subclass that returns false must call initFragmentList itself once its list
 * is ready. setListener uses the indicatorViewPager created in initData, so initData has to run
 * first.
 */
package org.hm.aloha.android.ui.base;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.widget.BannerFrameLayoutFitWidth;
import app.bellatro.cn.services.model.entity.TabFragment;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.TextWidthColorBar;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.listener.MyOnTransitionTextListener;

/**
 * 带指示器的ViewPager页面基类
 */
public abstract class BaseViewPagerActivity extends TitleBarActivity implements IndicatorViewPager.OnIndicatorPageChangeListener {

    protected BannerFrameLayoutFitWidth top_content_fl;
    protected ViewPager viewPager;

    private ScrollIndicatorView indicator;

    protected IndicatorViewPager indicatorViewPager;
    private MyAdapter myAdapter;
    protected ImageView moretab_expand;

    /**
     * Starts empty; initFragmentList replaces it with the subclass's list, and the adapter then
     * holds that same list object.
     */
    protected List<TabFragment> fragmentList = new ArrayList<>();

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_viewpager;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Resources res = getResources();
        top_content_fl = (BannerFrameLayoutFitWidth) findViewById(R.id.top_content_fl);
        top_content_fl.setVisibility(View.GONE);
        viewPager = (ViewPager) findViewById(R.id.moretab_viewPager);
        indicator = (ScrollIndicatorView) findViewById(R.id.moretab_indicator);
        moretab_expand = (ImageView) findViewById(R.id.moretab_expand);
        // The scroll bar color comes from getScrollBarColorResId, which subclasses can override.
        indicator.setScrollBar(new TextWidthColorBar(getBaseContext(), indicator, res.getColor(getScrollBarColorResId()), 5));
    }

    protected int getScrollBarColorResId() {
        return R.color.text_green_color;
    }

    @Override
    protected void initData() {
        super.initData();
        // Keeps up to two pages on each side of the current one alive instead of rebuilding them
        // on every swipe.
        viewPager.setOffscreenPageLimit(2);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        myAdapter = new MyAdapter(getSupportFragmentManager());
        // When this returns false the tabs stay empty, because the adapter is not yet attached to
        // indicatorViewPager.
        if (canInitFragmentWhenCreated()) {
            initFragmentList();
        }
    }

    /**
     * 初始化放有Fragment的列表数据,为了顺序不要错，请在初始化数据的时候将fragmentList添加案例填入数据
     */
    protected void initFragmentList() {
        fragmentList = getFragmentList();
        // The data is set before the adapter is attached, so the indicator reads the final tab
        // count when it first lays out.
        myAdapter.setData(fragmentList);
        indicatorViewPager.setAdapter(myAdapter);
    }

    /**
     * 返回List&ltTabFragment&gt 对象
     *
     * @return TabFragment List 对象
     */
    public abstract List<TabFragment> getFragmentList();

    @Override
    protected void setListener() {
        int selectColorId = R.color.text_tab_checked_color;
        int unSelectColorId = R.color.text_desc_color;
        // Tab titles change color between text_tab_checked_color and text_desc_color as the
        // selection moves.
        indicator.setOnTransitionListener(new MyOnTransitionTextListener().setColorId(getBaseContext(), selectColorId, unSelectColorId));
        indicatorViewPager.setOnIndicatorPageChangeListener(this);
    }

    @Override
    public void onIndicatorPageChange(int fromPosition, int toPosition) {
    }

    public TextView getTopTitle(String titleContext) {
        // Passing mContentFL with attachToRoot false only supplies layout params; the caller
        // places the returned view, for example as a TabFragment title.
        TextView title = (TextView) mInflater.inflate(R.layout.tab_top, mContentFL, false);
        title.setText(titleContext);
        return title;
    }

    protected boolean canInitFragmentWhenCreated() {
        return true;
    }

    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        /**
         * Empty until setData, so getCount is 0 and nothing is shown before initFragmentList runs.
         */
        private List<TabFragment> fragmentListTmp = new ArrayList<>();

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragmentListTmp.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Returns the TabFragment's own title view each time and ignores convertView.
            View view = fragmentListTmp.get(position).getTitle();
            // Only the last tab gets the theme_main_bg background.
            if (position == fragmentListTmp.size() - 1) {
                view.setBackgroundResource(R.color.theme_main_bg);
            }
            return view;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            return fragmentListTmp.get(position).getFragment();
        }

        /**
         * 返回POSITION_NONE，使notifyDataSetChanged()后页面重新创建
         *
         * @param object
         * @return POSITION_NONE
         */
        @Override
        public int getItemPosition(Object object) {
            // Every page counts as gone after notifyDataSetChanged, so the pager rebuilds all
            // pages when setData swaps in a new list.
            return PagerAdapter.POSITION_NONE;
        }

        public void setData(List<TabFragment> fragmentList) {
            // Stores the caller's list itself, so later changes to that list appear after the next
            // notifyDataSetChanged.
            this.fragmentListTmp = fragmentList;
            notifyDataSetChanged();
        }
    }
}
