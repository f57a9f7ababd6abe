/*
 * Lists the user's purchase entries with saleStatus "1" so that one can be picked and returned to
 * the activity that opened this screen for a result. Paging uses one MyPurchasesRequest:
 * requestData(false) loads the first page, onPageChanging loads the next one during scrolling, and
 * handleSuccessResponse builds or extends the adapter. Picking an entry in myPurchaseSelect puts
 * it into the result intent and finishes the activity.
 */
package app.bellatro.cn.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.adapter.MyPurchase4SendMessageListAdapter;
import app.bellatro.cn.android.ui.listener.MyPurchaseChangeListener;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.entity.PurchaseEntity;
import app.bellatro.cn.services.model.response.PurchaseListResponse;
import app.bellatro.cn.services.purchase.MyPurchasesRequest;
import app.bellatro.cn.services.user.UserHelper;

import com.umeng.analytics.MobclickAgent;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.listener.OnPageLoadListener;
import org.hm.aloha.android.ui.widget.ListPageView;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.PageControlData;

/**
 * 推送信息的供求列表
 */
public class MyPurchaseList4SendMessageActivity extends TitleBarActivity implements OnPageLoadListener, MyPurchaseChangeListener {
    /**
     * Result code set by myPurchaseSelect, which is different from request code 10 used in launch.
     */
    public final static int PurchaseList4SendMessage = 101;

    private ListPageView content_lv;
    private MyPurchase4SendMessageListAdapter mAdapter;
    private MyPurchasesRequest mRequest;


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyPurchaseList4SendMessageActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyPurchaseList4SendMessageActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Takes an Activity because the chosen entry comes back through startActivityForResult; a null
     * activity does nothing.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivityForResult(buildIntent(activity), 10);
        }
    }

    /**
     * Without a stored login response, the intent targets LoginActivity instead.
     */
    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (UserHelper.getUserLoginResponse() != null) {
            intent = new Intent(context, MyPurchaseList4SendMessageActivity.class);
            intent.putExtra("title", context.getText(R.string.my_purchase));
        }
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected int getTitlebarStyle() {
        return 1;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_purchase_send_message;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initViews() {
        super.initViews();
        content_lv = (ListPageView) findViewById(R.id.content_lv);

        View headerView = getLayoutInflater().inflate(R.layout.widget_space_view, null);
        headerView.setBackgroundResource(R.color.theme_main_bg);
        content_lv.addHeaderView(headerView);

    }

    @Override
    protected void initData() {
        super.initData();
        setTitleBarText("推送我的供求信息");
        requestData(false);
    }

    @Override
    protected void setListener() {

        content_lv.setOnPageLoadListener(this);
    }


    /**
     * resetFlg false restarts from the first page, or on first use creates the request fixed to
     * saleStatus "1". True always advances one page and shows the progress bar. A failed load is
     * undone afterward in handleFailureResponse.
     */
    private void requestData(boolean resetFlg) {
        isLoading = true;
        if (mRequest == null) {
            mRequest = new MyPurchasesRequest(this);
            mRequest.saleStatus = "1";
            onDataLoadStart(false);
        } else {
            if (!resetFlg) {
                mRequest.resetPageControlData();
                onDataLoadStart(true);
            } else {
                mRequest.moveToNextPage();
                content_lv.setProggressBarVisible(true);
            }
        }

        mRequest.start(new ResponseListener(this, true));
    }

    boolean isLoading = false;
    /**
     * Total count from the latest list reply, kept so handleFailureResponse can rebuild the page
     * data for the previous page.
     */
    private int mTotalCounts = 0;

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        isLoading = false;
        if (baseRes instanceof PurchaseListResponse) {
            PurchaseListResponse goodsListRes = (PurchaseListResponse) baseRes;
            // Page 1 rebuilds the adapter and attaches it again; later pages are appended.
            if (mAdapter == null || 1 == mRequest.getPageindex()) {
                mAdapter = new MyPurchase4SendMessageListAdapter(this, this);
                mAdapter.setData(goodsListRes);
                content_lv.setAdapter(mAdapter);
            } else {
                mAdapter.addData(goodsListRes);
            }

            mTotalCounts = goodsListRes.data.totalCounts;
            mRequest.setPageControlData(PageControlData.getPageControlData(mRequest.getPageindex(), goodsListRes.data.totalCounts));

            // When no page remains, the progress bar is removed and a spacer footer is added.
            if (!mRequest.hasNextPage()) {
                content_lv.removeProggressBar();
                View headerView = getLayoutInflater().inflate(R.layout.widget_space_view, null);
                headerView.setBackgroundResource(R.color.theme_main_bg);
                content_lv.addFooterView(headerView);
            }
        }
        content_lv.setProggressBarVisible(false);
        onDataLoadFinished();
    }

    @Override
    public void handleFailureResponse(String errMsg) {
        super.handleFailureResponse(errMsg);
        // Example: loading page 3 fails, so the page data is set back to page 2 with the stored
        // total. The next scroll advances to 3 and asks for it again. A failed first page is left
        // unchanged.
        if (isLoading && mRequest != null && mRequest.getPageindex() > 1) {
            // The page asked for did not load: go back to the last page shown.
            mRequest.setPageControlData(PageControlData.getPageControlData(mRequest.getPageindex() - 1, mTotalCounts));
        }
        content_lv.setProggressBarVisible(false);
        isLoading = false;
    }

    @Override
    public void onPageChanging(int pageSize, int pageIndex) {
        requestData(true);
    }

    @Override
    public boolean canLoadData() {
        // There is no retry flag here: once hasNextPage is false, no further loads run.
        return mRequest != null && mRequest.hasNextPage() && !isLoading;
    }

    @Override
    public void myPurchaseSelect(PurchaseEntity purchaseEntity) {
        Intent intent = new Intent();
        // The entity is passed as an Intent extra, so PurchaseEntity must be a type that an Intent
        // can carry.
        intent.putExtra("purchaseEntity", purchaseEntity);
        this.setResult(PurchaseList4SendMessage, intent);
        this.finish();
    }
}
