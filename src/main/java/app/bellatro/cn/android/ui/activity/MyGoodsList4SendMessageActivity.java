/*
 * Paged list of the user's goods with sale status "1", from which the user picks one item to
 * attach to a supply/demand push. Picking an item returns it to the caller with result code 100
 * and finishes the screen. The screen is started for result with request code 11, and goes to
 * LoginActivity instead when there is no login response. requestData covers the first load, a
 * refresh and load-more. isLoading and repeatPage gate canLoadData, so the list never asks for two
 * pages at once, and a failed later page is asked for again rather than skipped. A reply for page
 * 1 rebuilds the adapter, while later pages are appended.
 */
package app.bellatro.cn.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.adapter.MyGoodsList4SendMessageAdapter;
import app.bellatro.cn.android.ui.listener.MyGoodsChangeListener;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.goods.MyGoodsListRequest;
import app.bellatro.cn.services.model.entity.GoodsEntity;
import app.bellatro.cn.services.model.response.GoodsListResponse;
import app.bellatro.cn.services.user.UserHelper;

import com.umeng.analytics.MobclickAgent;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.listener.OnPageLoadListener;
import org.hm.aloha.android.ui.widget.ListPageView;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.PageControlData;

/**
 * 推送供求信息-我的物品列表
 */
public class MyGoodsList4SendMessageActivity extends TitleBarActivity
        implements OnPageLoadListener,MyGoodsChangeListener  {

    private ListPageView content_lv;
    private MyGoodsListRequest mRequest; // 请求
    /**
     * Result code sent back together with the chosen item under "goodsEntity".
     */
    public static final int myGoods4SendMessage = 100; // 返回码
    private boolean isSendMessage = false;
    private TextView purchase_message;

    private MyGoodsList4SendMessageAdapter myGoodsList4SendMessageAdapter = null;
    boolean isLoading = false;
    private boolean repeatPage = false; // 上次加载更多失败，重新请求同一页


    /**
     * Umeng页面跟踪
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyGoodsList4SendMessageActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyGoodsList4SendMessageActivity");
        MobclickAgent.onPause(this);
    }

    public static void launch(Activity activity) {
        if (activity != null) {
            // If there is no login response, buildIntent returns the login intent, so
            // LoginActivity is the one started for result with code 11.
            activity.startActivityForResult(buildIntent(activity), 11);
        }
    }

    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (UserHelper.getUserLoginResponse() != null) {
            intent = new Intent(context, MyGoodsList4SendMessageActivity.class);
            intent.putExtra("title", context.getText(R.string.my_goods));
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
        // A blank spacer header in the theme background colour above the first item.
        View spaceView = getLayoutInflater().inflate(R.layout.widget_space_view, null);
        spaceView.setBackgroundResource(R.color.theme_main_bg);
        content_lv.addHeaderView(spaceView);
        purchase_message = (TextView) findViewById(R.id.purchase_message);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitleBarText("推送我的供求信息");
        purchase_message.setText("供应信息");

        requestData(false);
    }

    @Override
    protected void setListener() {
        content_lv.setOnPageLoadListener(this);

    }


    /**
     * 发送请求
     *
     * @param isLoadMore 是否加载更多
     */
    private void requestData(boolean isLoadMore) {
        // Three cases. The first call creates the request with saleStatus "1" and shows the full
        // loading state. A later call that is not load-more resets paging to the first page.
        // Load-more moves to the next page unless the last one failed: if page 3 fails, repeatPage
        // is set and the next load-more asks for page 3 again.
        isLoading = true;
        if (mRequest == null) {
            mRequest = new MyGoodsListRequest(this);
            mRequest.saleStatus = "1";
            onDataLoadStart(false);
        } else if (!isLoadMore) {
            repeatPage = false;
            mRequest.resetPageControlData();
            onDataLoadStart(true);
        } else {
            if (!repeatPage) {
                mRequest.moveToNextPage();
            }
            repeatPage = false;
            content_lv.setProggressBarVisible(true);
        }
        mRequest.start(new ResponseListener(this, true));
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        isLoading = false;

        if (baseRes instanceof GoodsListResponse) {
            GoodsListResponse goodsListRes = (GoodsListResponse) baseRes;

            // Page index 1 means a fresh load, so the adapter is replaced and set again instead of
            // being appended to.
            if (myGoodsList4SendMessageAdapter == null || 1 == mRequest.getPageindex()) {
                myGoodsList4SendMessageAdapter = new MyGoodsList4SendMessageAdapter(this,this);
                myGoodsList4SendMessageAdapter.setData(goodsListRes);
                content_lv.setAdapter(myGoodsList4SendMessageAdapter);
            } else {
                myGoodsList4SendMessageAdapter.addData(goodsListRes);

            }
            // Paging is recomputed from the server's total count, and hasNextPage and canLoadData
            // depend on it.
            mRequest.setPageControlData(
                    PageControlData.getPageControlData(mRequest.getPageindex(),
                            goodsListRes.data.totalCounts));

            // Once the last page is in, the progress footer is swapped for a spacer footer.
            if (!mRequest.hasNextPage()) {
                content_lv.removeProggressBar();
                View spaceView = getLayoutInflater().inflate(R.layout.widget_space_view, null);
                spaceView.setBackgroundResource(R.color.theme_main_bg);
                content_lv.addFooterView(spaceView);
            }
        }

        content_lv.setProggressBarVisible(false);
        onDataLoadFinished();
    }

    @Override
    public void handleFailureResponse(String errMsg) {
        super.handleFailureResponse(errMsg);
        isLoading = false;
        // Only failed load-more pages (index above 1) are marked for retry; a failed first page
        // leaves repeatPage false.
        if (mRequest != null && mRequest.getPageindex() > 1) {
            repeatPage = true;
        }
        content_lv.setProggressBarVisible(false);
    }

    @Override
    public void onPageChanging(int newPageIndex, int oldPageIndex) {
        requestData(true);
    }

    @Override
    public boolean canLoadData() {
        // Loading is allowed only after the first request exists, while nothing is in flight, and
        // when there is another page or a failed page to retry.
        return mRequest != null && (mRequest.hasNextPage() || repeatPage) && !isLoading;
    }

    /**
     * Called by the adapter when an item is chosen; returns it to the caller and closes this
     * screen.
     */
    @Override
    public void myGooodSelect(GoodsEntity goodsEntity){

        Intent intent = new Intent();
        intent.putExtra("goodsEntity",goodsEntity);
        setResult(myGoods4SendMessage, intent);
        finish();
    }
}
