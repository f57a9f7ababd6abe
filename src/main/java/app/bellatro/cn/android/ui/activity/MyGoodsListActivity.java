/*
 * Shows the logged-in user's published goods as a paged list and lets each entry be put on sale,
 * taken off sale, deleted, edited or opened in DickeredListActivity. One MyGoodsListRequest in
 * mRequest drives paging: requestData starts or resets it, the ListPageView asks for more pages
 * through canLoadData and onPageChanging, and handleSuccessResponse builds or extends the adapter.
 * handleSuccessResponse tells the replies apart by response type: goods lists, sale results and
 * publish permission. Any BaseResponse posted on the EventBus reloads the list from the first
 * page.
 */
package app.bellatro.cn.android.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.adapter.MyGoodsList4SendMessageAdapter;
import app.bellatro.cn.android.ui.adapter.MyGoodsListAdapter;
import app.bellatro.cn.android.ui.dialog.CustomTipDialog;
import app.bellatro.cn.android.ui.listener.MyGoodsOperttionListener;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.goods.MyGoodsListRequest;
import app.bellatro.cn.services.goods.SaleDeleteRequest;
import app.bellatro.cn.services.goods.SaleOffRequest;
import app.bellatro.cn.services.goods.SaleOnRequest;
import app.bellatro.cn.services.message.AllowPublishRequest;
import app.bellatro.cn.services.model.entity.GoodsEntity;
import app.bellatro.cn.services.model.response.DeleteResponse;
import app.bellatro.cn.services.model.response.GoodsListResponse;
import app.bellatro.cn.services.model.response.OnSaleResponse;
import app.bellatro.cn.services.model.response.SaleOffResponse;
import app.bellatro.cn.services.user.UserHelper;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.listener.OnPageLoadListener;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.android.ui.widget.ListPageView;
import org.hm.aloha.framework.network.AllowPublishResponse;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.PageControlData;

/**
 * 我发布的商品列表
 */
public class MyGoodsListActivity extends TitleBarActivity implements OnPageLoadListener, MyGoodsOperttionListener {
    /**
     * Set in initData and used as the context for opening the publish screen once publishing is
     * allowed.
     */
    private Activity activity;
    private ListPageView content_lv;
    private MyGoodsListAdapter mAdapter;
    private MyGoodsListRequest mRequest;

    /**
     * Publish button; its click asks the server whether publishing is allowed instead of opening
     * the publish screen directly.
     */
    private TextView my_publish_tv;

    private boolean isSendMessage = false;
    private MyGoodsList4SendMessageAdapter myGoodsList4SendMessageAdapter = null;

    /**
     * Only one tip dialog is kept at a time: showTipDialog dismisses the previous one, and the
     * button listeners built in handleSuccessResponse dismiss it through this field.
     */
    protected Dialog tipDialog;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyGoodsListActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyGoodsListActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * A null context does nothing; a user who is not logged in is sent to the login screen instead
     * (see buildIntent).
     */
    public static void launch(Context context, boolean isSendMessage) {
        if (context != null) {
            context.startActivity(buildIntent(context, isSendMessage));
        }
    }

    /**
     * The intent starts out pointing at LoginActivity and is replaced only when a login response
     * is stored, so only a logged-in user reaches the list. The title and isSendMessage extras are
     * set on that branch alone.
     */
    public static Intent buildIntent(Context context, boolean isSendMessage) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (UserHelper.getUserLoginResponse() != null) {
            intent = new Intent(context, MyGoodsListActivity.class);
            intent.putExtra("title", context.getText(R.string.my_goods));
            intent.putExtra("isSendMessage", isSendMessage);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with unregister in onDestroy, so reload events reach this activity only while it
        // exists.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread for any posted BaseResponse. Clearing mRequest makes
     * requestData build a new request, so the list starts again at page one. The adapter made here
     * is replaced again when that first page arrives, because page index 1 always rebuilds it.
     */
    public void onEventMainThread(BaseResponse res) {
        onDataLoadStart(true);
        mRequest = null;
        mAdapter = new MyGoodsListAdapter(this, this);
        requestData(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Merges the new extras into the current intent so that initData reads the new
        // isSendMessage value. Because mRequest already exists, initData then restarts paging from
        // the first page.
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
        // This click comes from the empty-list view. A user whose basic info is incomplete is
        // asked to fill it in; otherwise the same permission check as the publish button runs.
        if (R.id.empty_content_jump_tv == v.getId()) {
            if (!UserHelper.isUserBasicInfoComplete()) {
                final CustomTipDialog dialog = new CustomTipDialog(mActivity, getString(R.string.tip),
                        getString(R.string.release_goods_tips), getString(R.string.complete_info),
                        getString(R.string.cancel));
                dialog.setConfirmOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(mActivity, "11303");
                        MyBasicSettingActivity.launch(mActivity);
                        dialog.dismiss();
                        // Also finishes this list, so going back from the settings screen does not
                        // return here.
                        finish();

                    }
                });
                dialog.show();
            } else {

                AllowPublishRequest publishRequest = new AllowPublishRequest(this);
                // The reply is handled in the AllowPublishResponse branch of
                // handleSuccessResponse.
                publishRequest.start(new ResponseListener(this, true));

            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        content_lv = (ListPageView) findViewById(R.id.content_lv);
        my_publish_tv = (TextView) findViewById(R.id.my_publish_tv);
        // Adds a spacer with the theme background above the first item.
        View headerView = getLayoutInflater().inflate(R.layout.widget_space_view, null);
        headerView.setBackgroundResource(R.color.theme_main_bg);
        content_lv.addHeaderView(headerView);

        empty_content_tip_tv.setText(R.string.my_goods_empty_tip);
        empty_content_jump_tv.setText(R.string.my_goods_empty_jump);
        empty_content_jump_tv.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        super.initData();
        activity = this;
        my_publish_tv.setText("免费发布产品");
        isSendMessage = getIntent().getBooleanExtra("isSendMessage", false);
        // On first use mRequest is still null, so this call creates the request and loads page
        // one. After onNewIntent the existing request is reset instead.
        requestData(false);
    }

    @Override
    protected void setListener() {
        my_publish_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                AllowPublishRequest publishRequest = new AllowPublishRequest(MyGoodsListActivity.this);
                publishRequest.start(new ResponseListener(MyGoodsListActivity.this, true));

            }
        });
        content_lv.setOnPageLoadListener(this);
    }

    /**
     * resetFlg false loads from the first page and true loads the next page while scrolling. With
     * no request yet, one is created. An existing request with false has its page data reset. With
     * true, the index advances only if the last page load did not fail, so a failed page is
     * requested again. Example: page 2 fails and pageLoadFailed becomes true; the next scroll
     * keeps index 2 and retries it.
     */
    private void requestData(boolean resetFlg) {
        isLoading = true;
        if (mRequest == null) {
            mRequest = new MyGoodsListRequest(this);
            onDataLoadStart(false);
        } else {
            if (!resetFlg) {
                mRequest.resetPageControlData();
                onDataLoadStart(true);
            } else {
                if (!pageLoadFailed) {
                    mRequest.moveToNextPage();
                }
                content_lv.setProggressBarVisible(true);
            }
        }
        // Cleared only after the branch above has read it, so each failure causes one retry.
        pageLoadFailed = false;

        mRequest.start(new ResponseListener(this, true));
    }

    /**
     * Set by handleFailureResponse when a list load fails; canLoadData then allows a load even
     * when hasNextPage is false, so the page can be retried.
     */
    private boolean pageLoadFailed = false;

    /**
     * Spacer footer shown after the last page. The old one is removed before a new one is added,
     * so reloads do not stack spacers.
     */
    private View mFooterView;

    /**
     * True while a list request started by requestData waits for its reply; canLoadData refuses
     * new page loads during that time.
     */
    boolean isLoading = false;

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        isLoading = false;
        if (baseRes instanceof GoodsListResponse) {
            GoodsListResponse goodsListRes = (GoodsListResponse) baseRes;
            // Page index 1 means a fresh load, so the adapter is rebuilt and attached again; later
            // pages are appended to the existing adapter.
            if (mAdapter == null || 1 == mRequest.getPageindex()) {
                mAdapter = new MyGoodsListAdapter(this, this);
                mAdapter.setData(goodsListRes);
                content_lv.setAdapter(mAdapter);
            } else {
                mAdapter.addData(goodsListRes);
            }

            // Stores the page index together with the server's total count, so hasNextPage can
            // tell whether more pages remain.
            mRequest.setPageControlData(PageControlData.getPageControlData(mRequest.getPageindex(), goodsListRes.data.totalCounts));

            if (!mRequest.hasNextPage()) {
                content_lv.removeProggressBar();
                if (mFooterView != null) {
                    content_lv.removeFooterView(mFooterView);
                }
                mFooterView = getLayoutInflater().inflate(R.layout.widget_space_view, null);
                mFooterView.setBackgroundResource(R.color.theme_main_bg);
                content_lv.addFooterView(mFooterView);
            }
            // A reply with no items shows the empty-content view, whose jump link leads to the
            // publishing check.
            if (goodsListRes.getSize() <= 0) {
                showEmptyContent();

            }
        } else if (baseRes instanceof OnSaleResponse) {
            ToastHelper.toastShort(this, "上架成功");
        } else if (baseRes instanceof SaleOffResponse) {
            ToastHelper.toastShort(this, "下架成功");
        } else if (baseRes instanceof DeleteResponse) {
            ToastHelper.toastShort(this, "删除成功");
        } else if (baseRes instanceof AllowPublishResponse) {
            AllowPublishResponse response = (AllowPublishResponse) baseRes;
            // A value of 201 or 202 shows a tip dialog whose confirm button opens another screen,
            // 0 opens the publish screen, and any other value does nothing.
            if (response.data == 201) {
                showTipDialog(getResources().getString(R.string.allow_publish_product_tip1), "去认证", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyBasicSettingActivity.launch(mActivity, 1);
                        tipDialog.dismiss();
                    }
                });

            } else if (response.data == 202) {
                showTipDialog(getResources().getString(R.string.allow_publish_product_tip2), "了解农采通", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NongCaiTongActivity.launch(mActivity);
                        tipDialog.dismiss();
                    }
                });
            } else if (response.data == 0) {
                ProductPublishActivity.launch(activity, 0, true);
            }
        }

        // Hides the paging progress bar after every successful reply, whatever its type.
        content_lv.setProggressBarVisible(false);

    }

    /**
     * leftlabel labels the confirm button and listener handles its click, so the listener must
     * dismiss tipDialog itself; the cancel button only dismisses the dialog.
     */
    public void showTipDialog(String tip, String leftlabel, View.OnClickListener listener) {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        tipDialog = new Dialog(mActivity, R.style.dialog);
        tipDialog.setContentView(R.layout.dialog_order);
        tipDialog.setCanceledOnTouchOutside(true);
        TextView tv_tip = (TextView) tipDialog.findViewById(R.id.tv_tip);
        tv_tip.setText(tip);

        Button bt_cancel = (Button) tipDialog.findViewById(R.id.bt_cancel);
        Button bt_sure = (Button) tipDialog.findViewById(R.id.bt_sure);
        bt_sure.setText(leftlabel);
        bt_cancel.setText("我知道了");
        bt_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tipDialog.dismiss();

            }
        });
        bt_sure.setOnClickListener(listener);
        tipDialog.show();
    }

    @Override
    public void handleFailureResponse(String errMsg) {
        super.handleFailureResponse(errMsg);
        // A failure marks the page as failed only while a list load is pending, so requestData
        // retries that page instead of skipping past it.
        if (isLoading) {
            pageLoadFailed = true;
        }
        isLoading = false;
        content_lv.setProggressBarVisible(false);
    }

    @Override
    public void onPageChanging(int pageSize, int pageIndex) {
        requestData(true);
    }

    @Override
    public boolean canLoadData() {
        // A load is allowed only when a request exists, none is pending, and either more pages
        // remain or the last page load failed and needs a retry.
        return mRequest != null && (mRequest.hasNextPage() || pageLoadFailed) && !isLoading;
    }

    @Override
    public void goodsOperation(GoodsEntity goodsEntity, int operation) {
        // Operation codes: 1 puts the item on sale, 2 takes it off sale, 3 deletes it, 4 edits it
        // in the publish screen, and 5 opens DickeredListActivity; any other value does nothing.
        if (operation == 1) {
            MobclickAgent.onEvent(this, "10804");
            SaleOnRequest saleOnRequest = new SaleOnRequest(this);
            saleOnRequest.setGoodsId("" + goodsEntity.id);
            saleOnRequest.start(new ResponseListener(this, true));

            // 修改索引列表
            List<GoodsEntity> goodEntityList = mAdapter.mData.data.models;
            // The matching item's saleStatus is set to 1 in the adapter's data in this same call,
            // not in handleSuccessResponse, so the row changes without waiting for the reply.
            for (GoodsEntity goodsEntityTmp : goodEntityList) {
                if (goodsEntityTmp.id == goodsEntity.id) {
                    goodsEntityTmp.saleStatus = 1;
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        } else if (operation == 2) {
            MobclickAgent.onEvent(this, "10804");
            SaleOffRequest saleOffRequest = new SaleOffRequest(this);
            saleOffRequest.setGoodsId("" + goodsEntity.id);
            saleOffRequest.start(new ResponseListener(this, true));

            // 修改索引列表
            List<GoodsEntity> goodEntityList = mAdapter.mData.data.models;
            // Same local update as for putting an item on sale, this time setting saleStatus to 2.
            for (GoodsEntity goodsEntityTmp : goodEntityList) {
                if (goodsEntityTmp.id == goodsEntity.id) {
                    goodsEntityTmp.saleStatus = 2;
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        } else if (operation == 3) {
            MobclickAgent.onEvent(this, "10805");
            SaleDeleteRequest saleDeleteRequest = new SaleDeleteRequest(this);
            saleDeleteRequest.setGoodsId("" + goodsEntity.id);
            saleDeleteRequest.start(new ResponseListener(this, true));

            // 修改索引列表
            List<GoodsEntity> goodEntityList = mAdapter.mData.data.models;
            // Builds a new list that leaves out every item with this id and swaps it into the
            // adapter's data. Items are matched by id, so any duplicates of that id are removed as
            // well.
            List<GoodsEntity> goodEntityListTmp = new ArrayList<GoodsEntity>();
            for (GoodsEntity goodsEntityTmp : goodEntityList) {
                if (goodsEntityTmp.id != goodsEntity.id) {
                    goodEntityListTmp.add(goodsEntityTmp);
                }
            }
            mAdapter.mData.data.models = goodEntityListTmp;
            mAdapter.notifyDataSetChanged();
        } else if (operation == 4) {
            MobclickAgent.onEvent(this, "10802");
            ProductPublishActivity.launch(this, goodsEntity.id, true);
        } else if (operation == 5) {
            MobclickAgent.onEvent(this, "10803");
            DickeredListActivity.launch(this, goodsEntity.id, 2);
        }
    }

}
