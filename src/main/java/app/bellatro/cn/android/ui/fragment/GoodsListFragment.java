package app.bellatro.cn.android.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.adapter.GoodsListAdapter;
import app.bellatro.cn.android.ui.widget.SearchBottomViewGenerator;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.goods.ShopRecommendedRequest;
import app.bellatro.cn.services.model.response.GoodsListResponse;

import de.greenrobot.event.EventBus;

import org.hm.aloha.android.ui.base.BaseFragment;
import org.hm.aloha.android.ui.listener.OnPageLoadListener;
import org.hm.aloha.android.ui.util.ListViewUtil;
import org.hm.aloha.android.ui.widget.ListPageView;
import org.hm.aloha.framework.network.BaseRequset;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.PageControlData;

/**
 * 商品列表: loads the goods of the request it is given (search, a shop's products, a shop's
 * recommendations) page by page, shown as a list or as a grid.
 */
public class GoodsListFragment extends BaseFragment implements OnPageLoadListener {

    /**
     * Events for the host screen.
     */
    public interface OnGoodsListEventListener {
        /**
         * @param changeType the view type now shown: 0 list, 1 grid
         */
        void onViewSwitchEvent(int changeType);

        /**
         * The first page came back without goods.
         */
        void onEmptyResultEvent();
    }

    private static final int VIEW_TYPE_LIST = 0;
    private static final int VIEW_TYPE_GRID = 1;

    private ListPageView content_lv;
    private GridView content_gv;
    private GoodsListAdapter mAdapter;

    private BaseRequset<GoodsListResponse> mRequest;
    private OnGoodsListEventListener mListener;

    private int viewType = VIEW_TYPE_LIST;
    private boolean isNeedShowFooter = true;
    /**
     * Set for a list placed inside the host's ScrollView: the list takes the height of all its
     * rows, loads one page only, and the response is also posted on EventBus for the host.
     */
    private boolean isInScrollView = false;
    private boolean isLoading = false;
    private View currentFooterView;
    private int mTotalCounts = 0;

    /**
     * Only stores the request; it is sent when the fragment's views exist, or by reloadData.
     */
    public void setRequest(BaseRequset<GoodsListResponse> request) {
        mRequest = request;
    }

    public void setRequest(ShopRecommendedRequest request, boolean isInScrollView) {
        mRequest = request;
        this.isInScrollView = isInScrollView;
    }

    public void setListener(OnGoodsListEventListener listener) {
        mListener = listener;
    }

    /**
     * Whether the SearchBottomViewGenerator footer (links to publish a purchase or goods) ends the
     * last page. Default true.
     */
    public void setIsNeedShowFooter(boolean isNeedShowFooter) {
        this.isNeedShowFooter = isNeedShowFooter;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.widget_goods_list;
    }

    @Override
    protected void initViews() {
        content_lv = (ListPageView) findViewById(R.id.content_lv);
        content_gv = (GridView) findViewById(R.id.content_gv);
        if (content_gv == null) {
            content_gv = (GridView) mInflater.inflate(R.layout.widget_goods_gridview, (ViewGroup) mContentView, false);
            ((ViewGroup) mContentView).addView(content_gv);
        }
    }

    @Override
    protected void setListener() {
        if (!isInScrollView) {
            content_lv.setOnPageLoadListener(this);
            // The grid has no footer: its next page is asked for when a scroll stops at the end.
            content_gv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
                            && canLoadData()) {
                        requestData(true);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    @Override
    protected void initData() {
        showViewType();
        if (mRequest != null) {
            requestData(false);
        }
    }

    /**
     * Loads page 1 again with the request set last.
     */
    public void reloadData() {
        // Before the views exist, initData loads it.
        if (content_lv != null && mRequest != null) {
            onDataLoadStart(false);
            requestData(false);
        }
    }

    /**
     * Switches between list and grid and tells the listener which one is shown now.
     */
    public void switchViewType() {
        viewType = viewType == VIEW_TYPE_LIST ? VIEW_TYPE_GRID : VIEW_TYPE_LIST;
        if (content_lv != null) {
            showViewType();
        }
        if (mListener != null) {
            mListener.onViewSwitchEvent(viewType);
        }
    }

    private void showViewType() {
        if (mAdapter != null) {
            mAdapter.setViewType(viewType);
        }
        content_lv.setVisibility(viewType == VIEW_TYPE_LIST ? View.VISIBLE : View.GONE);
        content_gv.setVisibility(viewType == VIEW_TYPE_GRID ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the loading state and the list's loading footer.
     */
    public void invisableProggressBar() {
        if (content_lv != null) {
            onDataLoadFinished();
            content_lv.setProggressBarVisible(false);
        }
    }

    private void requestData(boolean isLoadMore) {
        isLoading = true;
        if (isLoadMore) {
            mRequest.moveToNextPage();
            content_lv.setProggressBarVisible(true);
        } else {
            mRequest.resetPageControlData();
        }
        mRequest.start(new ResponseListener(this, true));
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        isLoading = false;
        if (!(baseRes instanceof GoodsListResponse)) {
            return;
        }
        GoodsListResponse res = (GoodsListResponse) baseRes;
        boolean isFirstPage = 1 == mRequest.getPageindex();

        // Page 1 gets a new adapter, so the rows of an earlier search are dropped.
        if (isFirstPage || mAdapter == null) {
            if (currentFooterView != null) {
                content_lv.removeFooterView(currentFooterView);
                currentFooterView = null;
            }
            mAdapter = new GoodsListAdapter(mActivity);
            mAdapter.setViewType(viewType);
            mAdapter.setData(res);
            content_lv.setAdapter(mAdapter);
            content_gv.setAdapter(mAdapter);
        } else {
            mAdapter.addData(res);
        }

        if (isFirstPage && res.getSize() <= 0 && mListener != null) {
            mListener.onEmptyResultEvent();
        }

        // 设置分页信息
        int totalCounts = res.data != null ? res.data.totalCounts : 0;
        mTotalCounts = totalCounts;
        mRequest.setPageControlData(PageControlData.getPageControlData(mRequest.getPageindex(), totalCounts));

        if (!mRequest.hasNextPage() || isInScrollView) {
            content_lv.removeProggressBar();
            if (isNeedShowFooter && currentFooterView == null) {
                currentFooterView = SearchBottomViewGenerator.generateView(mInflater, 0, mAdapter.getCount() > 0);
                content_lv.addFooterView(currentFooterView);
            }
        }
        content_lv.setProggressBarVisible(false);

        if (isInScrollView) {
            ListViewUtil.setListViewHeightBasedOnChildren(content_lv, true);
            EventBus.getDefault().post(res);
        }
    }

    @Override
    public void handleFailureResponse(String errMsg) {
        super.handleFailureResponse(errMsg);
        isLoading = false;
        if (mRequest != null && mRequest.getPageindex() > 1) {
            // The page asked for did not load: go back to the last page shown.
            mRequest.setPageControlData(PageControlData.getPageControlData(mRequest.getPageindex() - 1, mTotalCounts));
        }
        content_lv.setProggressBarVisible(false);
    }

    @Override
    public void onPageChanging(int pageSize, int pageIndex) {
        requestData(true);
    }

    @Override
    public boolean canLoadData() {
        return null != mRequest && mRequest.hasNextPage() && !isLoading;
    }

    @Override
    public void onClick(View v) {
    }
}
