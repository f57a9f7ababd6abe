/*
 * Shows the signed-in user's own purchase listings in a paged list and lets them act on each row.
 * Pages are fetched through one shared MyPurchasesRequest, which holds the paging state, and the
 * results come back through handleSuccessResponse, which either replaces or extends the adapter.
 * The isLoading flag is set in requestData and cleared by either response handler, and canLoadData
 * checks it so that only one page fetch runs at a time. Row actions come back from the adapter
 * through purchaseOperation, which sends the server request and at once edits the adapter's loaded
 * models instead of waiting for a reload. Any BaseResponse posted on the default EventBus makes
 * the list reload from scratch.
 */
package app.bellatro.cn.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.adapter.MyPurchaseListAdapter;
import app.bellatro.cn.android.ui.listener.MyPurchaseOperttionListener;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.entity.PurchaseEntity;
import app.bellatro.cn.services.model.response.DeleteResponse;
import app.bellatro.cn.services.model.response.OnSaleResponse;
import app.bellatro.cn.services.model.response.PurchaseListResponse;
import app.bellatro.cn.services.model.response.SaleOffResponse;
import app.bellatro.cn.services.purchase.MyPurchasesRequest;
import app.bellatro.cn.services.purchase.PurchaseDeleteRequest;
import app.bellatro.cn.services.purchase.PurchaseOffRequest;
import app.bellatro.cn.services.purchase.PurchaseOnRequest;
import app.bellatro.cn.services.user.UserHelper;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.listener.OnPageLoadListener;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.android.ui.widget.ListPageView;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.PageControlData;

public class MyPurchaseListActivity extends TitleBarActivity implements OnPageLoadListener, MyPurchaseOperttionListener {

    private ListPageView content_lv;
    private MyPurchaseListAdapter mAdapter;
    private MyPurchasesRequest mRequest;
    private Activity activity;
    private TextView my_publish_tv;
    private View mFooterSpaceView;
    /**
     * Total count from the last successful page, kept so a failed page fetch can rebuild the
     * paging data without a fresh response.
     */
    private int mTotalCounts = 0;

    /**
     * 统计功能 当页面开始加载时执行
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyPurchaseListActivity");
        MobclickAgent.onResume(this);
    }

    /**
     * 统计功能 当页面结束加载时执行
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyPurchaseListActivity");
        MobclickAgent.onPause(this);
    }

    public static void launch(Context context) {
        if (context != null) {
            context.startActivity(buildIntent(context));
        }
    }

    /**
     * Returns a LoginActivity intent when no login response is cached, so launch sends a
     * signed-out user to log in; only the list intent carries the title extra.
     */
    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (null != UserHelper.getUserLoginResponse()) {//用户已经登录
            intent = new Intent(context, MyPurchaseListActivity.class);
            intent.putExtra("title", context.getText(R.string.my_purchase));
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration here is paired with unregister in onDestroy, so this activity gets events
        // only while it exists.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Clearing mRequest makes requestData build a brand-new request instead of resetting the old
     * one, so paging restarts from that request's starting state.
     */
    public void onEventMainThread(BaseResponse event) {
        onDataLoadStart(true);
        mRequest = null;
        mAdapter = new MyPurchaseListAdapter(this, this);
        requestData(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Copies the new extras into the activity's own intent, so later getIntent reads see them,
        // and then reloads the list.
        getIntent().putExtras(intent);
        onDataLoadStart(true);
        initData();
    }

    @Override
    protected int getTitlebarStyle() {
        return 1;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_goods_list;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The empty-state link opens the publish screen and closes this list.
        if (R.id.empty_content_jump_tv == id) {
            PurchasePublishActivity.launch(mActivity);
            finish();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        content_lv = (ListPageView) findViewById(R.id.content_lv);
        my_publish_tv = (TextView)findViewById(R.id.my_publish_tv);
        View headerView = getLayoutInflater().inflate(R.layout.widget_space_view, null);
        headerView.setBackgroundResource(R.color.theme_main_bg);
        content_lv.addHeaderView(headerView);
        empty_content_tip_tv.setText(R.string.my_purchase_empty_tip);
        empty_content_jump_tv.setText(R.string.my_purchase_empty_jump);
        empty_content_jump_tv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        activity = this;
        my_publish_tv.setText("免费发布采购");
        requestData(false);
    }

    @Override
    protected void setListener() {
        my_publish_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchasePublishActivity.launch(activity,0,true);
            }
        });
        content_lv.setOnPageLoadListener(this);
    }

    /**
     * Three cases: no request yet creates one, a refresh resets the paging on the existing
     * request, and a next-page call advances it and shows the list's bottom progress bar.
     */
    private void requestData(boolean isNext) {
        isLoading = true;
        if (null == mRequest) {
            mRequest = new MyPurchasesRequest(this);
            onDataLoadStart(false);
        } else if (!isNext) {
            mRequest.resetPageControlData();
            onDataLoadStart(true);
        } else {
            mRequest.moveToNextPage();
            content_lv.setProggressBarVisible(true);
        }
        mRequest.start(new ResponseListener(this, true));
    }


    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        isLoading = false;
        if(baseRes instanceof PurchaseListResponse) {
            PurchaseListResponse goodsListRes = (PurchaseListResponse) baseRes;
            // Page index 1 or no adapter means a fresh list: a new adapter is built and attached;
            // any later page is appended to the current adapter.
            if (null != mAdapter && 1 != mRequest.getPageindex()) {
                mAdapter.addData(goodsListRes);
            } else {
                mAdapter = new MyPurchaseListAdapter(this, this);
                mAdapter.setData(goodsListRes);
                content_lv.setAdapter(mAdapter);
            }
            mTotalCounts = goodsListRes.data.totalCounts;
            // Paging is rebuilt from the server's total each time, so hasNextPage follows the
            // latest count rather than the first one seen.
            mRequest.setPageControlData(PageControlData.getPageControlData(mRequest.getPageindex(), goodsListRes.data.totalCounts));

            if (!mRequest.hasNextPage()) {
                content_lv.removeProggressBar();
                //添加间距
                if (null == mFooterSpaceView) {
                    mFooterSpaceView = getLayoutInflater().inflate(R.layout.widget_space_view, null);
                    mFooterSpaceView.setBackgroundResource(R.color.theme_main_bg);
                    content_lv.addFooterView(mFooterSpaceView);
                }
            }
            if (goodsListRes.getSize() <= 0) {
                showEmptyContent();
            }
        }else if(baseRes instanceof OnSaleResponse){
            // Action responses only show a toast, because purchaseOperation already changed the
            // list when the request was sent.
            ToastHelper.toastShort(this, "操作成功");
        }else if(baseRes instanceof SaleOffResponse){
            ToastHelper.toastShort(this, "操作成功");
        }else if(baseRes instanceof DeleteResponse){
            ToastHelper.toastShort(this, "删除成功");
        }
        // Runs for every response type, so the bottom progress bar is hidden after an action
        // response as well as after a page.
        content_lv.setProggressBarVisible(false);
    }

    @Override
    public void handleFailureResponse(String errMsg) {
        super.handleFailureResponse(errMsg);
        // For example, if page 3 fails while mTotalCounts is 45, the paging is rebuilt as page 2
        // with total 45; a failed first page, or a failed action request with isLoading false,
        // leaves the paging unchanged.
        if (isLoading && mRequest != null && mRequest.getPageindex() > 1) {
            // The page asked for did not load: go back to the last page shown.
            mRequest.setPageControlData(PageControlData.getPageControlData(mRequest.getPageindex() - 1, mTotalCounts));
        }
        content_lv.setProggressBarVisible(false);
        isLoading = false;
    }

    /**
     * Shared by requestData, both response handlers and canLoadData; it is true only while a page
     * request is in flight.
     */
    boolean isLoading = false;

    @Override
    public void onPageChanging(int pageSize, int pageIndex) {
        requestData(true);
    }

    @Override
    public boolean canLoadData() {
        // Scrolling may load more only once a request exists, more pages remain and no fetch is
        // running.
        return mRequest != null && mRequest.hasNextPage() && !isLoading;
    }

    @Override
    public void purchaseOperation(PurchaseEntity purchaseEntity, int operationType) {
        // Concatenating with an empty string turns the entity id into the String form that the
        // request setters take.
        String purchaseId = "" + purchaseEntity.id;
        if (operationType == 1) {
            MobclickAgent.onEvent(this, "10504");
            PurchaseOnRequest purchaseOnRequest = new PurchaseOnRequest(this);
            purchaseOnRequest.setPurchaseId(purchaseId);
            purchaseOnRequest.start(new ResponseListener(this, true));
            List<PurchaseEntity> purchaseEntityList = mAdapter.mData.data.models;
            // Only the first row with a matching id gets its status changed, because the loop
            // breaks there.
            for (PurchaseEntity purchaseEntityTmp : purchaseEntityList) {
                if (purchaseEntityTmp.id == purchaseEntity.id) {
                    purchaseEntityTmp.purchaseStatus = 1;
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        } else if (operationType == 2) {
            MobclickAgent.onEvent(this, "10504");
            PurchaseOffRequest purchaseOffRequest = new PurchaseOffRequest(this);
            purchaseOffRequest.setPurchaseId(purchaseId);
            purchaseOffRequest.start(new ResponseListener(this, true));
            List<PurchaseEntity> purchaseEntityList = mAdapter.mData.data.models;
            for (PurchaseEntity purchaseEntityTmp : purchaseEntityList) {
                if (purchaseEntityTmp.id == purchaseEntity.id) {
                    purchaseEntityTmp.purchaseStatus = 2;
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        } else if (operationType == 3) {
            MobclickAgent.onEvent(this, "10505");
            PurchaseDeleteRequest purchaseDeleteRequest = new PurchaseDeleteRequest(this);
            purchaseDeleteRequest.setPurchaseId(purchaseId);
            purchaseDeleteRequest.start(new ResponseListener(this, true));
            // Deletion builds a filtered copy and swaps it into the adapter's model, which drops
            // every row with that id, not only the first.
            List<PurchaseEntity> purchaseEntityListTmp = new ArrayList<PurchaseEntity>();
            List<PurchaseEntity> purchaseEntityList = mAdapter.mData.data.models;
            for (PurchaseEntity purchaseEntityTmp : purchaseEntityList) {
                if (purchaseEntityTmp.id != purchaseEntity.id) {
                    purchaseEntityListTmp.add(purchaseEntityTmp);
                }
            }
            mAdapter.mData.data.models = purchaseEntityListTmp;
            mAdapter.notifyDataSetChanged();
        } else if (operationType == 4) {
            MobclickAgent.onEvent(this, "10504");
            PurchasePublishActivity.launch(this,purchaseEntity.id, true);
        }else if(operationType ==5){
            MobclickAgent.onEvent(this, "10503");
            DickeredListActivity.launch(this,purchaseEntity.id,1);
        }
    }
}
