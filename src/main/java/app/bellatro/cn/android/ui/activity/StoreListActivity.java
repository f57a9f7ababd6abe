/*
 * Searches suppliers or purchasers by keyword and lists the results page by page. initData reads
 * the type and keywords from the intent, creates one search request (type 2 gives suppliers, any
 * other type gives purchasers) and loads the first page. ListPageView then calls onPageChanging
 * for further pages while canLoadData allows it. A page-1 reply replaces the adapter and later
 * replies append to it, and each reply updates the request's paging from the total count.
 * isLoading blocks overlapping loads and is cleared on both success and failure. A filter result
 * from onActivityResult restarts the search from page 1.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.activity.FilterActivity.FilterConfig;
import app.bellatro.cn.android.ui.adapter.StoreListAdapter;
import app.bellatro.cn.android.ui.listener.SearchActionListener;
import app.bellatro.cn.services.model.entity.StoreEntity;
import app.bellatro.cn.services.model.response.PurchaserListResponse;
import app.bellatro.cn.services.model.response.StoreListResponse;
import app.bellatro.cn.services.model.response.SupplierListResponse;
import app.bellatro.cn.services.purchase.BaseSearchRequest;
import app.bellatro.cn.services.purchase.PurchaserSearchRequest;
import app.bellatro.cn.services.purchase.SupplierSearchRequest;
import app.bellatro.cn.services.tag.TagHelper;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.listener.OnPageLoadListener;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.android.ui.widget.ListPageView;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.PageControlData;

public class StoreListActivity extends TitleBarActivity implements OnPageLoadListener {
	/**
	 * initData sets this to 2 when the intent has no "search_type".
	 */
	private int searchType;
	private String keywords;
    
    private ListPageView content_lv;
    private StoreListAdapter mAdapter;
    private String preKeywords = "";
    private FilterConfig config = null;
    
    boolean isLoading = false;
    /**
     * Last total reported, kept so a failed next-page load can rebuild the paging for the page
     * before it.
     */
    private int mTotalCounts = 0;
    private View mFooterSpaceView;
    
    private BaseSearchRequest mRequest;
    
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("StoreListActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("StoreListActivity");
		MobclickAgent.onPause(this);
	}
    
    //searchType 2:supplier;3:purchaser
    public static void launch(Context context,int searchType,String keywords){
		// A null context is silently ignored.
		if (context != null) {
			context.startActivity(buildIntent(context, searchType, keywords));
		}
	}
	
	public static Intent buildIntent(Context context,int searchType, String preKeywords) {
		Intent intent = new Intent(context, StoreListActivity.class);
		intent.putExtra("search_type", searchType);
		intent.putExtra("search_keywords", preKeywords);
		return intent;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
	@Override
	protected int getTitlebarStyle() {
		return 2;
	};
	
    @Override
    protected int getContentLayoutId() {
        return R.layout.widget_purchase_list;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_iv:
            	MobclickAgent.onEvent(mActivity, "12203");
                FilterActivity.launch(this,0, searchType, config);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        content_lv = (ListPageView) findViewById(R.id.content_lv);
        View footer_space = getLayoutInflater().inflate(R.layout.widget_space_view, null);
    	footer_space.setBackgroundResource(R.color.theme_main_bg);
		// The inflated spacer goes in as a header, giving a background-coloured gap above the
		// first row.
		content_lv.addHeaderView(footer_space);
		
    	switch_iv.setVisibility(View.GONE);
    	empty_content_jump_tv.setVisibility(View.GONE);
    }
    
    @Override
    protected void initData() {
        super.initData();
        searchType = getIntent().getIntExtra("search_type", 2);
        keywords = getIntent().getStringExtra("search_keywords");
		search_et.setTag(searchType);
		String mFlowtags = keywords;
		search_et.setText(mFlowtags);
		// Requires "search_keywords" in the intent, since length() is called on it; the cursor
		// goes after the last character.
		search_et.setSelection(mFlowtags.length());
		
		config = new FilterConfig();
		
		// The request is built only once, so a later initData from onNewIntent keeps the existing
		// supplier or purchaser request whatever the new type is.
		if (mRequest == null) {
			if(2 == searchType){
				mRequest = new SupplierSearchRequest(this);
			}else{
				mRequest = new PurchaserSearchRequest(this);
			}
		}
		
		requestData(false);
    }
    
    /**
     * The config parameter hides the field. Region and tags are applied to the existing request,
     * and the search reloads from the first page.
     */
    private void resetRequest(FilterConfig config){
    	if (mRequest != null) {
    	    preKeywords = "";
    		mRequest.setKeywords(keywords);
    		mRequest.setRegionid(config.regionId);
    		mRequest.setTags(TagHelper.transTagsToQueryParams(config.selectedTags));
    		requestData(false);
    	}
    }
    
    @Override
    protected void setListener() {
    	String umengEvent = "12201";
    	if(3 == searchType){
    		umengEvent = 	"12301";
    	}
        SearchActionListener searchActionListener = new SearchActionListener(search_et, umengEvent);
        search_iv.setOnClickListener(searchActionListener);
        search_et.setOnEditorActionListener(searchActionListener);
        
        switch_iv.setOnClickListener(this);
        filter_iv.setOnClickListener(this);
        content_lv.setOnPageLoadListener(this);
    }
    
    /**
     * With isLoadMore false, the paging is reset and the first page is fetched; with true, the
     * request moves one page on. A call while a load is in flight only shows a waiting toast.
     */
    private void requestData(final boolean isLoadMore) {

        if (isLoading) {
            ToastHelper.toastShort(R.string.waiting);
            return;
        }

        hideEmptyContent();

        isLoading = true;
        mRequest.setKeywords(keywords);

		// A request still on page 1 before the reset also gets onDataLoadStart(false); every fresh
		// load then gets onDataLoadStart(true).
		if (!isLoadMore && 1 == mRequest.getPageindex()) {
			onDataLoadStart(false);
		}

		if (!isLoadMore) {
			mRequest.resetPageControlData();
			onDataLoadStart(true);
		} else {
			mRequest.moveToNextPage();
			content_lv.setProggressBarVisible(true);
		}
		mRequest.start(mRequest.getResponseListener(this));
	}
    
    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);

        isLoading = false;
        int totalCounts = 0;
        List<StoreEntity> list = null;
        	 
        // Any other response type leaves the total at 0 and the list null, which leads to the
        // empty tip below.
        if(baseRes instanceof SupplierListResponse){
        	totalCounts = ((SupplierListResponse)baseRes).data.totalCounts;
        	list = StoreListResponse.getStoreList((SupplierListResponse)baseRes);
        }else if(baseRes instanceof PurchaserListResponse){
        	totalCounts = ((PurchaserListResponse)baseRes).data.totalCounts;
        	list = StoreListResponse.getStoreList((PurchaserListResponse)baseRes);
        }

        preKeywords = keywords;
        // A page-1 reply builds a new adapter, so a new search or filter drops the old rows; later
        // pages append to the current adapter.
        if (mAdapter == null || 1 == mRequest.getPageindex()) {
        	mAdapter = new StoreListAdapter(this);
        	mAdapter.setData(list);
            content_lv.setAdapter(mAdapter);
        }else{
        	mAdapter.addData(list);
        }
        
        mTotalCounts = totalCounts;
        // hasNextPage and canLoadData read this paging, recomputed from the current page index and
        // the total.
        mRequest.setPageControlData(PageControlData.getPageControlData(
        		 mRequest.getPageindex(), totalCounts));

        // On the last page, the progress bar goes and a spacer is appended, once.
        if(!mRequest.hasNextPage()){
        	content_lv.removeProggressBar();
        	if (null == mFooterSpaceView) {
        		mFooterSpaceView = getLayoutInflater().inflate(R.layout.widget_space_view, null);
        		mFooterSpaceView.setBackgroundResource(R.color.theme_main_bg);
        		content_lv.addFooterView(mFooterSpaceView);
        	}
        }
        

        // For keywords "tea" with type 3, the tip formats search_empty_tip with "tea" and the
        // purchaser label.
        if (totalCounts <= 0) {
        	int tipResId = R.string.search_supplier;
        	if(3 == searchType){
        		tipResId = R.string.search_purchaser;
        	}
        	
            empty_content_tip_tv.setText(getString(R.string.search_empty_tip,
                    keywords, getString(tipResId)));

            showEmptyContent();
        }

		content_lv.setProggressBarVisible(false);
    }

    @Override
    public void handleFailureResponse(String errMsg) {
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
        // Merges the new extras into the current intent, so initData picks up the new keywords and
        // starts a fresh first-page load.
        getIntent().putExtras(intent);
        initData();
    }

    @Override
    public void onPageChanging(int pageSize, int pageIndex) {
        requestData(true);
    }

    @Override
    public boolean canLoadData() {
        // ListPageView asks this before paging. Loading stops when there is no next page or a load
        // is already running.
        return (mRequest != null && mRequest.hasNextPage() && !isLoading);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK and a non-null "filter_config" replaces the filter
        // and restarts the search.
        if (100 == requestCode && RESULT_OK == resultCode && data != null) {
            FilterConfig config = (FilterConfig) data.getSerializableExtra("filter_config") ;
            if(config != null){
            	this.config = config;
            	resetRequest(this.config);
            }
        }
    }
}
