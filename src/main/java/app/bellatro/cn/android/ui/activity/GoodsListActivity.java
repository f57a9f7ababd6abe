/*
 * Shows goods search results in three pager tabs: comprehensive, hottest and price. Each tab is a
 * GoodsListFragment with its own GoodsSearchRequest, and all three requests are built from one
 * shared FilterConfig. Keywords and an optional category arrive as intent extras, either at
 * creation or later through onNewIntent. Filter changes come back from FilterActivity through
 * onActivityResult. Every change then goes through resetFragments, which rebuilds the three
 * requests and reloads the tabs. The grid/list switch and the empty-result view are driven by
 * callbacks from the comprehensive tab.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.fragment.GoodsListFragment;
import app.bellatro.cn.android.ui.listener.SearchActionListener;
import app.bellatro.cn.android.ui.widget.SearchBottomViewGenerator;
import app.bellatro.cn.db.CategoryEntityDao;
import app.bellatro.cn.services.goods.GoodsSearchRequest;
import app.bellatro.cn.services.model.entity.CategoryEntity;
import app.bellatro.cn.services.model.entity.TabFragment;
import app.bellatro.cn.services.tag.TagHelper;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.base.BaseViewPagerActivity;
import org.hm.aloha.android.ui.util.ToastHelper;

public class GoodsListActivity extends BaseViewPagerActivity implements
        GoodsListFragment.OnGoodsListEventListener {
    // init params
    private CategoryEntity categoryEntity;
    private String keywords;
    /**
     * Keywords of the last request handed to the fragments. It starts empty, so the first new
     * intent always reloads.
     */
    private String preKeywords = "";
    /**
     * Filter state shared by all three tabs. It is built in initData and replaced as a whole by a
     * result from the filter screen.
     */
    private FilterActivity.FilterConfig config = null;

    // 空页面添加的底部界面
    private View emptyFooterView;

    // request
    private GoodsSearchRequest mRequest;

    /**
     * Created in getFragmentList. setFragmentRequest, switchViewType and reloadFragments use all
     * three, so getFragmentList must have run before any of them.
     */
    private GoodsListFragment comprehensiveFragment, hotestFragment, priceFragment;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GoodsListActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GoodsListActivity");
        MobclickAgent.onPause(this);
    }

    public static void launch(Context cxt, String keywords) {
        if (cxt != null) {
            cxt.startActivity(buildIntent(cxt, null, keywords));
        }
    }

    public static void launch(Context cxt, CategoryEntity categoryEntity) {
        if (cxt != null) {
            cxt.startActivity(buildIntent(cxt, categoryEntity, ""));
        }
    }

    public static void launch(Context cxt, CategoryEntity categoryEntity, String keywords) {
        if (cxt != null) {
            cxt.startActivity(buildIntent(cxt, categoryEntity, keywords));
        }
    }

    /**
     * Keywords are always stored, null included, while the category extra is only put when one is
     * given. initRequestData reads both.
     */
    public static Intent buildIntent(Context cxt, CategoryEntity categoryEntity, String keywords) {
        Intent intent = new Intent(cxt, GoodsListActivity.class);
        if (categoryEntity != null) {
            intent.putExtra("category_entity", categoryEntity);
        }
        intent.putExtra("search_keywords", keywords);
        return intent;
    }

    @Override
    protected void setListener() {
        super.setListener();
        SearchActionListener searchListener = new SearchActionListener(search_et, "11604");
        search_iv.setOnClickListener(searchListener);
        search_et.setOnEditorActionListener(searchListener);
        search_et.setTag(0);
        switch_iv.setOnClickListener(this);
        filter_iv.setOnClickListener(this);
        empty_content_jump_tv.setVisibility(View.GONE);
    }

    private void initRequestData() {
        categoryEntity = (CategoryEntity) getIntent().getSerializableExtra("category_entity");
        keywords = getIntent().getStringExtra("search_keywords");
        // Without a category extra an empty CategoryEntity is used, so later reads of
        // categoryEntity.id and .name do not hit null.
        if (categoryEntity == null) {
            categoryEntity = new CategoryEntity();
        }
        String et = keywords;
        // The box shows the keywords, or the category name when no keywords were given, and the
        // cursor is placed after the last character.
        if (TextUtils.isEmpty(et)) {
            et = categoryEntity.name;
        }
        search_et.setText(et);
        search_et.setSelection(et.length());
    }

    @Override
    protected void initData() {
        // initRequestData fills categoryEntity and keywords, and both the default config and the
        // requests built by setFragmentRequest depend on them.
        initRequestData();
        super.initData();
        // generate default request
        config = new FilterActivity.FilterConfig();
        config.thirdCategoryEntity = categoryEntity;
        onDataLoadFinished();
        setFragmentRequest(config);
    }

    /**
     * Hides any empty-result view first so an old tip does not show over new results, then applies
     * the current config to all tabs and reloads them.
     */
    private void resetFragments() {
        hideEmptyContent();
        setFragmentRequest(config);
        reloadFragments();
    }

    @Override
    protected int getTitlebarStyle() {
        return 2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch_iv:
                MobclickAgent.onEvent(mActivity, "11601");
                switchViewType();
                break;
            case R.id.filter_iv:
                MobclickAgent.onEvent(mActivity, "11602");
                // The filter screen gets the parent id of the current category from the local
                // category table, or 0 when the category is not stored there.
                int secondId = 0;
                CategoryEntity entity = CategoryEntityDao.getCategoryById(categoryEntity.id);
                if (entity != null) {
                    secondId = entity.fatherId;
                }
                FilterActivity.launch(this, secondId, 0, config);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // putExtras merges, so extras that the new intent lacks, such as an earlier category, stay
        // and are read again by initRequestData.
        getIntent().putExtras(intent);
        initRequestData();
        // The filter's category is replaced only when the new intent carries one. Otherwise the
        // config keeps its category, and generateRequest copies it back over categoryEntity.
        if (intent.hasExtra("category_entity")) {
            config.thirdCategoryEntity = categoryEntity;
        }
        /**
         * 避免搜索同样关键字时，因为没有数据变化导致UI无法刷新
         */
        if (!TextUtils.isEmpty(preKeywords) && preKeywords.equals(keywords)) {
            // Example: after a search for "shoes", a new intent with "shoes" again only shows this
            // toast. Any other text, or an empty preKeywords, goes through resetFragments.
            ToastHelper.toastShort(R.string.error_search_duplicate);
        } else {
            resetFragments();
        }
    }

    @Override
    public void onViewSwitchEvent(int changeType) {
        // changeType 0 selects the grid-switch background, and any other value selects the
        // list-switch one.
        if (changeType == 0) {
            switch_iv.setBackgroundResource(R.drawable.btn_bg_gridswitch_selector);
        } else {
            switch_iv.setBackgroundResource(R.drawable.btn_bg_listswitch_selector);
        }
    }

    @Override
    public void onEmptyResultEvent() {
        empty_content_tip_tv.setText(getString(R.string.search_empty_tip, search_et.getText().toString(), getString(R.string.search_product)));
        // The footer is created and added only once. Later empty results just update the tip text,
        // so the footer is never added twice.
        if (emptyFooterView == null) {
            emptyFooterView = SearchBottomViewGenerator.generateView(getLayoutInflater(), 0, true);
            empty_content_ll.addView(emptyFooterView);
        }
        showEmptyContent();
    }

    /**
     * switch viewType
     */
    private void switchViewType() {
        comprehensiveFragment.switchViewType();
        hotestFragment.switchViewType();
        priceFragment.switchViewType();
    }

    /**
     * Also writes the config's category back into categoryEntity, so later requests and the filter
     * screen use the filtered category. Prices are sent only when they make sense: min 50 with max
     * 20 sends min 50 and no max, min 0 with max 100 sends only max 100, and both 0 sends neither.
     */
    private GoodsSearchRequest generateRequest(FilterActivity.FilterConfig config) {
        if (config.thirdCategoryEntity != null) {
            categoryEntity = config.thirdCategoryEntity;
        }
        final GoodsSearchRequest request = new GoodsSearchRequest(this);
        request.setKeywords(keywords);
        request.setCategoryid(categoryEntity.id);
        request.setRegionid(config.regionId);
        float minP = config.minPrice;
        float maxP = config.maxPrice;
        if (minP > 0) {
            request.setMinprice(minP);
        }
        if (maxP > 0 && maxP>=minP) {
            request.setMaxprice(maxP);
        }
        request.setTags(TagHelper.transTagsToQueryParams(config.selectedTags));
        return request;
    }

    /**
     * Each tab gets its own request built from the same config, so the order key set on one does
     * not change the others. Comprehensive keeps the default order, hottest uses 2 and price uses
     * 3. Only the comprehensive tab gets this activity as its listener.
     */
    private void setFragmentRequest(FilterActivity.FilterConfig config) {
        GoodsSearchRequest request = generateRequest(config);
        comprehensiveFragment.setRequest(request);
        comprehensiveFragment.setListener(this);

        request = generateRequest(config);
        request.setOrderbykey(2);
        hotestFragment.setRequest(request);

        request = generateRequest(config);
        request.setOrderbykey(3);
        priceFragment.setRequest(request);

        // Recorded after the requests are set, for the duplicate check in onNewIntent.
        preKeywords = keywords;
    }

    private void reloadFragments() {
        comprehensiveFragment.reloadData();
        hotestFragment.reloadData();
        priceFragment.reloadData();
    }

    @Override
    public List<TabFragment> getFragmentList() {
        // The order in which tabs are added here sets the pager order: comprehensive, hottest,
        // price.
        List<TabFragment> list = new ArrayList<TabFragment>();
        TabFragment fragmentStruct = new TabFragment();
        TextView title = getTopTitle(getText(R.string.comprehensive) + "");
        comprehensiveFragment = new GoodsListFragment();
        fragmentStruct.setFragment(comprehensiveFragment);
        fragmentStruct.setTitle(title);
        list.add(fragmentStruct);

        fragmentStruct = new TabFragment();
        title = getTopTitle(getText(R.string.hotest) + "");
        hotestFragment = new GoodsListFragment();
        fragmentStruct.setFragment(hotestFragment);
        fragmentStruct.setTitle(title);
        list.add(fragmentStruct);

        fragmentStruct = new TabFragment();
        title = getTopTitle(getText(R.string.price) + "");
        priceFragment = new GoodsListFragment();
        fragmentStruct.setFragment(priceFragment);
        fragmentStruct.setTitle(title);
        list.add(fragmentStruct);
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK and a "filter_config" extra is handled. A null
        // config leaves the current filter and tabs untouched.
        if (100 == requestCode && RESULT_OK == resultCode && data != null) {
            FilterActivity.FilterConfig configResult = (FilterActivity.FilterConfig) data.getSerializableExtra("filter_config");
            if (configResult != null) {
                this.config = configResult;
                resetFragments();
            }
        }
    }

    @Override
    public int getFABMarginBottom() {
        return this.getResources().getDimensionPixelSize(R.dimen.action_button_margin_bottom_max);
    }
}
