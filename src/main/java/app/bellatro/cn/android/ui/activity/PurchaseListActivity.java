/*
 * Lists purchase posts found either by a search keyword or by a category, and pages through the
 * server results as the list scrolls. initData reads the launch extras and fires the first
 * request. requestData builds or reuses one PurchaseSearchRequest that holds keywords, category,
 * region, tags and paging, and the success and failure handlers update the list, footers and page
 * state. canLoadData and onPageChanging let the list view pull further pages, while a returned
 * filter result and onNewIntent both rerun the search from page one.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.adapter.PurchaseListAdapter;
import app.bellatro.cn.android.ui.listener.SearchActionListener;
import app.bellatro.cn.android.ui.widget.SearchBottomViewGenerator;
import app.bellatro.cn.db.CategoryEntityDao;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.entity.CategoryEntity;
import app.bellatro.cn.services.model.response.PurchaseListResponse;
import app.bellatro.cn.services.purchase.PurchaseSearchRequest;
import app.bellatro.cn.services.tag.TagHelper;

import com.umeng.analytics.MobclickAgent;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.listener.OnPageLoadListener;
import org.hm.aloha.android.ui.widget.ListPageView;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.PageControlData;

/**
 * 采货贴列表
 */
public class PurchaseListActivity extends TitleBarActivity implements OnPageLoadListener {

    private ListPageView content_lv;

    private PurchaseListAdapter mAdapter;
    private PurchaseSearchRequest mRequest;

    private View currentFooterView;
    private View emptyFooterView;

    private CategoryEntity categoryEntity;
    // 关键词搜索
    private String keywords;
    private String preKeywords = "";
    private FilterActivity.FilterConfig config = null;

    /**
     * Set by requestData and cleared by both response handlers; while true, canLoadData refuses
     * further pages.
     */
    boolean isLoading = false;
    /**
     * Total result count from the last successful response, kept so a failed page load can rebuild
     * page control without a server answer.
     */
    private int mTotalCounts = 0;

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking: start and resume here, matched by end and pause in onPause.
        MobclickAgent.onPageStart("PurchaseListActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PurchaseListActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * 采货贴列表（通过关键词搜索进入）
     */
    public static void launch(Context from, String keywords) {
        if (from != null) {
            from.startActivity(buildIntent(from, null, keywords));
        }
    }

    /**
     * 采货贴列表（通过类别进入）
     */
    public static void launch(Context from, CategoryEntity entity) {
        if (from != null) {
            // Passes an empty keyword so initData falls back to the category name for the search
            // box.
            from.startActivity(buildIntent(from, entity, ""));
        }
    }

    /**
     * The category is null for keyword searches, and initData replaces a missing category with an
     * empty entity. These extra keys must match the ones initData reads.
     */
    public static Intent buildIntent(Context from, CategoryEntity entity, String keywords) {
        Intent intent = new Intent(from, PurchaseListActivity.class);
        intent.putExtra("category_entity", entity);
        intent.putExtra("search_keywords", keywords);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getTitlebarStyle() {
        return 2;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.widget_purchase_list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_iv:
                MobclickAgent.onEvent(mActivity, "12101");
                // initData has already set categoryEntity to a non-null entity. The parent id of
                // the stored category goes to the filter screen, or 0 when the category isn't in
                // the local table.
                CategoryEntity cate = CategoryEntityDao.getCategoryById(categoryEntity.id);
                int model1CategoryId = 0;
                if (cate != null) {
                    model1CategoryId = cate.fatherId;
                }
                FilterActivity.launch(this, model1CategoryId, 1, config);
                break;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        content_lv = (ListPageView) findViewById(R.id.content_lv);
        // 头部放一个空白view
        View spaceView = getLayoutInflater().inflate(R.layout.widget_space_view, null);
        spaceView.setBackgroundResource(R.color.theme_main_bg);
        content_lv.addHeaderView(spaceView);
        switch_iv.setVisibility(View.GONE);

        empty_content_jump_tv.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();

        categoryEntity = (CategoryEntity) getIntent().getSerializableExtra("category_entity");
        keywords = getIntent().getStringExtra("search_keywords");
        // Keyword launches carry no category, so an empty entity is created and later reads of its
        // id and name work unchanged.
        if (null == categoryEntity) {
            categoryEntity = new CategoryEntity();
        }

        // The search box shows the keywords, or the category name when the keywords are null or
        // empty, and setSelection puts the cursor at the end.
        String et = keywords;
        if (TextUtils.isEmpty(et)) {
            et = categoryEntity.name;
        }
        search_et.setText(et);
        search_et.setSelection(et.length());

        // A fresh config seeded with the current category is what the filter screen first
        // receives; onActivityResult replaces it when that screen returns a config.
        config = new FilterActivity.FilterConfig();
        config.thirdCategoryEntity = this.categoryEntity;

        // On the first call mRequest is null, so this creates the request; after onNewIntent it
        // instead resets paging and reloads page one.
        requestData(false);
    }

    /**
     * 带参数搜索
     */
    private void resetRequest(FilterActivity.FilterConfig filterConfig) {
        // Does nothing before the first request exists. A category chosen in the filter replaces
        // the current one, region and tags are set on the shared request, and requestData reloads
        // from page one. Region and tags stay on the request for every later page.
        if (mRequest != null) {
            preKeywords = "";
            if (null != filterConfig.thirdCategoryEntity) {
                categoryEntity = filterConfig.thirdCategoryEntity;
            }
            mRequest.setKeywords(keywords);
            mRequest.setCategoryid(categoryEntity.id);
            mRequest.setRegionid(filterConfig.regionId);
            mRequest.setTags(TagHelper.transTagsToQueryParams(filterConfig.selectedTags));
            requestData(false);
        }
    }

    @Override
    protected void setListener() {

        SearchActionListener listener = new SearchActionListener(search_et,"12102");
        search_iv.setOnClickListener(listener);

        search_et.setOnEditorActionListener(listener);
        search_et.setTag(1);
        switch_iv.setOnClickListener(this);
        filter_iv.setOnClickListener(this);

        content_lv.setOnPageLoadListener(this);
    }

    /**
     * Keywords and category are copied in on every call so changes from onNewIntent or the filter
     * take effect. A call with isLoadMore false resets paging to the first page and shows the full
     * loading state. A load-more call advances one page and shows only the list's progress bar.
     */
    private void requestData(boolean isLoadMore) {

        hideEmptyContent();
        isLoading = true;
        boolean isFirstPage = false;
        if (null == mRequest) {
            mRequest = new PurchaseSearchRequest(this);
            mRequest.setCategoryid(categoryEntity.id);
            mRequest.setKeywords(keywords);
            isFirstPage = false;
            onDataLoadStart(isFirstPage);
        } else {
            mRequest.setKeywords(keywords);
            mRequest.setCategoryid(categoryEntity.id);
            if (!isLoadMore) {
                mRequest.resetPageControlData();
                isFirstPage = true;
                onDataLoadStart(isFirstPage);
            } else {
                mRequest.moveToNextPage();
                content_lv.setProggressBarVisible(true);
            }
        }
        mRequest.start(new ResponseListener(this, true));
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        isLoading = false;
        // Any other response type just hides the progress bar below.
        if (baseRes instanceof PurchaseListResponse) {
            preKeywords = keywords;
            PurchaseListResponse goodsListRes = (PurchaseListResponse) baseRes;
            // An empty first page shows the empty-result tip with the search box text. The bottom
            // view is created once and then reused, so repeated empty searches don't stack copies.
            if (1 == mRequest.getPageindex() && goodsListRes.getSize() <= 0) {
                empty_content_tip_tv.setText(getString(R.string.search_empty_tip, search_et.getText().toString(), getString(R.string.purchase)));
                if (null == emptyFooterView) {
                    emptyFooterView = SearchBottomViewGenerator.generateView(getLayoutInflater(), 1, true);
                    empty_content_ll.addView(emptyFooterView);
                }
                showEmptyContent();
                return;
            }

            // Page one always gets a new adapter, so a new search replaces the list; later pages
            // append to the existing adapter.
            if (null != mAdapter && 1 != mRequest.getPageindex()) {
                mAdapter.addData(goodsListRes);
            } else {
                mAdapter = new PurchaseListAdapter(this);
                mAdapter.setData(goodsListRes);
                content_lv.setAdapter(mAdapter);
            }

            // 设置分页信息
            mTotalCounts = goodsListRes.data.totalCounts;
            // Page control is rebuilt from the page just shown and the server total, and
            // hasNextPage then decides whether more pages can load.
            mRequest.setPageControlData(PageControlData.getPageControlData(mRequest.getPageindex(), goodsListRes.data.totalCounts));

            // The old end footer is removed first and re-added only when no next page remains, so
            // at most one footer is attached.
            if (currentFooterView != null) {
                content_lv.removeFooterView(currentFooterView);
                currentFooterView = null;
            }

            if (!mRequest.hasNextPage()) {
                content_lv.removeProggressBar();
                currentFooterView = SearchBottomViewGenerator.generateView(getLayoutInflater(), 1, true);
                content_lv.addFooterView(currentFooterView);
            }
        }
        content_lv.setProggressBarVisible(false);
    }

    @Override
    public void handleFailureResponse(String errMsg) {
        // Only a load-more request has an index above 1. For example, if page 3 fails, page
        // control is rebuilt for page 2 using the last known total.
        if (isLoading && mRequest != null && mRequest.getPageindex() > 1) {
            // The page asked for did not load: go back to the last page shown.
            mRequest.setPageControlData(PageControlData.getPageControlData(mRequest.getPageindex() - 1, mTotalCounts));
        }
        content_lv.setProggressBarVisible(false);
        isLoading = false;
        preKeywords = "";
        super.handleFailureResponse(errMsg);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getIntent().putExtras(intent); // 目的：刷新页面

        // initData re-reads the merged extras, so a new keyword or category reruns the search from
        // page one on the existing request.
        initData();
    }

    @Override
    public void onPageChanging(int currentIndex, int currentTotalPage) {
        requestData(true);
    }

    @Override
    public boolean canLoadData() {
        // True only when a request exists, the last response left a next page and no request is in
        // flight, which keeps the list from firing overlapping page loads.
        if (null != mRequest && mRequest.hasNextPage() && !isLoading) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int resultCode, int resultId, Intent data) {
        super.onActivityResult(resultCode, resultId, data);
        // Acts only for request code 100 with an OK result that carries a filter config. The
        // config is kept for the next filter launch, and the search reruns from page one.
        if (100 == resultCode && RESULT_OK == resultId && null != data) {
            FilterActivity.FilterConfig filterConfig = (FilterActivity.FilterConfig) data.getSerializableExtra("filter_config");
            if (null != filterConfig) {
                config = filterConfig;
                resetRequest(config);
            }
        }
    }

    @Override
    public int getFABMarginBottom() {
        return getResources().getDimensionPixelSize(R.dimen.action_button_margin_bottom_max);
    }
}
