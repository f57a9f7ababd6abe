/*
 * Shows the user's orders in four swipeable tabs (all, unpaid, unsent, unreceived), each with its
 * own pull-to-refresh list, adapter and pair of page counters. initData builds the tabs and sends
 * one request per tab. handleSuccessResponse sends each typed response to the matching adapter
 * through flush, which also ends the list's refresh or load animation and turns load-more on or
 * off against the computed page count. Refresh, load-more and onResume act only on the visible
 * tab, which is tracked in resentStatus and updated by onIndicatorPageChange. isBuyer comes from
 * the launching intent and switches both the request type and each row's buttons and click targets
 * between the buyer and seller views.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bellatro.cn.R;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.entity.MyOrderDetailsEntity;
import app.bellatro.cn.services.model.entity.TabView;
import app.bellatro.cn.services.model.response.MyOrderAllResponse;
import app.bellatro.cn.services.model.response.MyOrderResponse;
import app.bellatro.cn.services.model.response.MyOrderUnPaidResponse;
import app.bellatro.cn.services.model.response.MyOrderUnReceiptResponse;
import app.bellatro.cn.services.model.response.MyOrderUnSendResponse;
import app.bellatro.cn.services.myorder.CancelOrderRequest;
import app.bellatro.cn.services.myorder.GetMyOrderAllRequest;
import app.bellatro.cn.services.myorder.GetMyOrderUnReceiptRequest;
import app.bellatro.cn.services.myorder.GetMyOrderUnSendRequest;
import app.bellatro.cn.services.myorder.GetMyOrderUnpaidRequest;
import app.bellatro.cn.services.myorder.SureReceiptOrderRequest;
import app.bellatro.cn.services.user.UserHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.TextWidthColorBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.listener.MyOnTransitionTextListener;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.RequestManager;
import org.hm.aloha.framework.util.LogUtil;

import view.XListView;

/**
 * 我的订单
 */
public class MyOrderActivity extends TitleBarActivity implements IndicatorViewPager.OnIndicatorPageChangeListener, XListView.IXListViewListener {


    private ViewPager viewPager;
    private ScrollIndicatorView indicator;
    private IndicatorViewPager indicatorViewPager;
    private ViewPagerAdapter myAdapter;
    private LayoutInflater inflater;
    private XListView allListView;
    private XListView unpaidListView;
    private XListView unSendListView;
    private XListView unReceiptListView;
    /**
     * Tab identifiers. getData sends each value as the request status, and each value equals the
     * page position that onIndicatorPageChange maps to it, so the order of the tabs in
     * initFragmentList must follow them.
     */
    private final int AllStatus = 0;
    private final int Unpaid = 1;
    private final int UnSend = 2;
    private final int UnReceipt = 3;
    /**
     * The tab on screen. It starts on the all-orders tab and decides which list onRefresh,
     * onLoadMore and onResume act on.
     */
    private int resentStatus = AllStatus;
    MyOrderAdapter allAdapter, unpaidAdapter, unSendAdapter, unReceiptAdapter;
    /**
     * Per-tab paging: the page last requested and the last page the server reports. Both start at
     * 1, so until a response sets the maximum, onLoadMore treats each list as complete.
     */
    private int pageForAll = 1;
    private int maxPageForALL = 1;
    private int pageForUnpaid = 1;
    private int maxPageForUnpaid = 1;
    private int pageForUnSend = 1;
    private int maxPageForUnSend = 1;
    private int pageForUnReceipt = 1;
    private int maxPageForUnReceipt = 1;
    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MM-dd");
    /**
     * Order status codes that getView's switch compares against getOrderstatus(). TRADE_CANCEL and
     * TRADE_SUCCESS are also written into a row locally after a cancel or a receipt confirmation.
     */
    public static final int WAIT_PAID = 1;
    public static final int WAIT_SEND = 2;
    public static final int WAIT_RECEIPT = 3;
    public static final int TRADE_CANCEL = 4;
    public static final int TRADE_SUCCESS = 5;
    /**
     * Two further order status values. Their cases in getView show contract-related buttons
     * instead of the payment and shipping ones.
     */
    public static final int NO_CONTRACT = 10;
    public static final int CONTRACTING = 11;
    /**
     * Defaults to the buyer view. initData overrides it with the "isBuyer" extra whenever the
     * intent carries extras, and both the request type and every row's buttons read it.
     */
    private boolean isBuyer = true;//是否买家
    /**
     * Filled once in initFragmentList. Its order gives the page positions that the pager and
     * indicator show.
     */
    private List<TabView> fragmentList = new ArrayList<TabView>();

    /**
     * The adapters are created before any view exists, so initFragmentList can attach them and
     * flush can fill them at any time afterwards.
     */
    public MyOrderActivity() {
        allAdapter = new MyOrderAdapter();
        unpaidAdapter = new MyOrderAdapter();
        unSendAdapter = new MyOrderAdapter();
        unReceiptAdapter = new MyOrderAdapter();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_my_order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onDataLoadFinished();
    }

    /**
     * initFragmentList relies on the inflater, viewPager and indicator set here, so these must
     * exist before it runs. The scroll bar under the indicator is drawn 5 units high in the green
     * text color.
     */
    @Override
    protected void initViews() {
        super.initViews();
        inflater = LayoutInflater.from(mApplication);
        Resources res = getResources();
        viewPager = (ViewPager) findViewById(R.id.moretab_viewPager);
        indicator = (ScrollIndicatorView) findViewById(R.id.moretab_indicator);
        indicator.setScrollBar(new TextWidthColorBar(mActivity, indicator, res.getColor(R.color.text_green_color), 5));
        setTitleBarText("我的订单");
    }

    /**
     * Builds the tabs first, then reads the role, then requests page 1 of all four tabs at once.
     * The adapters read isBuyer only when rows are drawn, so reading it after the tabs are built
     * still applies to every row.
     */
    @Override
    protected void initData() {
        initFragmentList();
        if (getIntent().getExtras()!=null) {
            isBuyer = getIntent().getExtras().getBoolean("isBuyer");
        }
        getData(resentStatus, pageForAll);
        getData(Unpaid, pageForUnpaid);
        getData(UnSend, pageForUnSend);
        getData(UnReceipt, pageForUnReceipt);
    }

    /**
     * Picks the request class for the tab. Each class yields its own response type, which
     * handleSuccessResponse tells apart by class. Type 0 asks for buyer orders and 1 for seller
     * orders. A status outside the four tab values sends nothing.
     */
    private void getData(int status, int pageIndex) {
        switch (status) {
            case AllStatus:
                GetMyOrderAllRequest getMyOrderRequest = new GetMyOrderAllRequest(this);
                getMyOrderRequest.setStatus(status);
                getMyOrderRequest.setType(isBuyer ? 0 : 1);
                getMyOrderRequest.setpageIndex(pageIndex);
                getMyOrderRequest.start(new ResponseListener(MyOrderActivity.this, true));
                break;
            case Unpaid:
                GetMyOrderUnpaidRequest getMyOrderUnpaidRequest = new GetMyOrderUnpaidRequest(this);
                getMyOrderUnpaidRequest.setStatus(status);
                getMyOrderUnpaidRequest.setType(isBuyer ? 0 : 1);
                getMyOrderUnpaidRequest.setpageIndex(pageIndex);
                getMyOrderUnpaidRequest.start(new ResponseListener(MyOrderActivity.this, true));
                break;
            case UnSend:
                GetMyOrderUnSendRequest getMyOrderUnSendRequest = new GetMyOrderUnSendRequest(this);
                getMyOrderUnSendRequest.setStatus(status);
                getMyOrderUnSendRequest.setType(isBuyer ? 0 : 1);
                getMyOrderUnSendRequest.setpageIndex(pageIndex);
                getMyOrderUnSendRequest.start(new ResponseListener(MyOrderActivity.this, true));
                break;
            case UnReceipt:
                GetMyOrderUnReceiptRequest getMyOrderUnReceiptRequest = new GetMyOrderUnReceiptRequest(this);
                getMyOrderUnReceiptRequest.setStatus(status);
                getMyOrderUnReceiptRequest.setType(isBuyer ? 0 : 1);
                getMyOrderUnReceiptRequest.setpageIndex(pageIndex);
                getMyOrderUnReceiptRequest.start(new ResponseListener(MyOrderActivity.this, true));
                break;
        }
    }

    /**
     * Inflates one tab label. mContentFL is passed only as the layout parent with attach set to
     * false, so the label stays detached until the indicator places it.
     */
    public TextView getTopTitle(String titleContext) {
        TextView title = (TextView) inflater.inflate(R.layout.tab_top1, mContentFL, false);
        title.setText(titleContext);
        return title;
    }

    /**
     * Each tab pairs a title view with its own inflated XListView. That list is bound to its
     * adapter and to this activity for refresh and load-more callbacks, so all four lists report
     * to the same onRefresh and onLoadMore. Those methods tell the lists apart only through
     * resentStatus.
     */
    public void initFragmentList() {

        TabView supplier = new TabView();
        supplier.setTitle(getTopTitle("全部"));
        View view1 = inflater.inflate(R.layout.layout_xlistview, null);
        allListView = (XListView) view1.findViewById(R.id.listview);
        allListView.setAdapter(allAdapter);
        allListView.setXListViewListener(this);
        supplier.setView(view1);

        TabView purchaser = new TabView();
        purchaser.setTitle(getTopTitle("未付款"));
        View view2 = inflater.inflate(R.layout.layout_xlistview, null);
        unpaidListView = (XListView) view2.findViewById(R.id.listview);
        unpaidListView.setAdapter(unpaidAdapter);
        unpaidListView.setXListViewListener(this);
        purchaser.setView(view2);

        TabView order1 = new TabView();
        order1.setTitle(getTopTitle("未发货"));
        View view3 = inflater.inflate(R.layout.layout_xlistview, null);
        unSendListView = (XListView) view3.findViewById(R.id.listview);
        unSendListView.setAdapter(unSendAdapter);
        unSendListView.setXListViewListener(this);
        order1.setView(view3);

        TabView order2 = new TabView();
        order2.setTitle(getTopTitle("未收货"));
        View view4 = inflater.inflate(R.layout.layout_xlistview, null);
        unReceiptListView = (XListView) view4.findViewById(R.id.listview);
        unReceiptListView.setAdapter(unReceiptAdapter);
        unReceiptListView.setXListViewListener(this);
        order2.setView(view4);

        // The order of these adds fixes positions 0 to 3, which must match AllStatus, Unpaid,
        // UnSend and UnReceipt for onIndicatorPageChange to map tabs correctly.
        fragmentList.add(supplier);
        fragmentList.add(purchaser);
        fragmentList.add(order1);
        fragmentList.add(order2);

        myAdapter = new ViewPagerAdapter(fragmentList);
        int selectColorId = R.color.text_tab_checked_color;
        int unSelectColorId = R.color.text_tab_color;
        indicator.setOnTransitionListener(new MyOnTransitionTextListener().setColorId(mActivity, selectColorId, unSelectColorId));
        // Keeps up to two pages on each side alive, so with four tabs the lists are mostly
        // retained while the user swipes.
        viewPager.setOffscreenPageLimit(2);
        // Binds the indicator and pager together; the page-change listener is registered before
        // the adapter is set.
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        indicatorViewPager.setOnIndicatorPageChangeListener(this);
        indicatorViewPager.setAdapter(myAdapter);
    }

    /**
     * Each return to this screen resets only the visible tab to page 1 and fetches it again. The
     * response then replaces that list instead of appending to it, so changes made in screens
     * opened from a row appear here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        switch (resentStatus) {
            case AllStatus:
                pageForAll = 1;
                break;
            case Unpaid:
                pageForUnpaid = 1;
                break;
            case UnSend:
                pageForUnSend = 1;
                break;
            case UnReceipt:
                pageForUnReceipt = 1;
                break;
        }
        getData(resentStatus, 1);
    }

    /**
     * maxPage is the page count rounded up. With totalCounts 25 and pageSize 10, 25 % 10 is 5, so
     * maxPage is 25 / 10 + 1 = 3; with 30 it is exactly 3. A total of 0 skips the division and
     * leaves maxPage at 0, so onLoad disables load-more because page 1 >= 0.
     */
    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        if (baseRes instanceof MyOrderResponse) {
            MyOrderResponse myOrderResponse = (MyOrderResponse) baseRes;
            int maxPage = 0;
            if (myOrderResponse.data.totalCounts != 0) {
                maxPage = myOrderResponse.data.totalCounts % myOrderResponse.data.pageSize == 0 ? myOrderResponse.data.totalCounts / myOrderResponse.data.pageSize : myOrderResponse.data.totalCounts / myOrderResponse.data.pageSize + 1;
            }
            // The response class, not the visible tab, decides which list is updated, so the four
            // requests sent by initData can finish in any order. A page counter of 1 replaces the
            // rows; any later page appends them.
            if (myOrderResponse instanceof MyOrderAllResponse) {
                maxPageForALL = maxPage;
                flush(AllStatus, allAdapter, myOrderResponse.data.models, pageForAll == 1 ? false : true);

            } else if (myOrderResponse instanceof MyOrderUnPaidResponse) {
                maxPageForUnpaid = maxPage;
                flush(Unpaid, unpaidAdapter, myOrderResponse.data.models, pageForUnpaid == 1 ? false : true);

            } else if (myOrderResponse instanceof MyOrderUnSendResponse) {
                maxPageForUnSend = maxPage;
                flush(UnSend, unSendAdapter, myOrderResponse.data.models, pageForUnSend == 1 ? false : true);

            } else if (myOrderResponse instanceof MyOrderUnReceiptResponse) {
                maxPageForUnReceipt = maxPage;
                flush(UnReceipt, unReceiptAdapter, myOrderResponse.data.models, pageForUnReceipt == 1 ? false : true);

            }
        } else if (baseRes.success) {
            Toast.makeText(this, "操作成功！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops both the refresh and the load-more animations, whichever one started the request, and
     * stamps the current time as the refresh time. Load-more stays enabled only while page <
     * maxPage: page 2 of 3 leaves it on, and page 3 of 3 turns it off.
     */
    private void onLoad(XListView listview, int page, int maxPage) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new java.util.Date());
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime(date);

        if (page >= maxPage) {
            listview.setPullLoadEnable(false);
        } else {
            listview.setPullLoadEnable(true);
        }
    }

    /**
     * Fills the adapter, then passes that tab's current page counter and maximum to onLoad, so the
     * counters must already hold the values for the page just received.
     */
    private void flush(int Status, MyOrderAdapter adapter, ArrayList<MyOrderDetailsEntity> orderDetailsEntities, boolean isAdd) {
        adapter.setData(orderDetailsEntities, isAdd);
        switch (Status) {
            case AllStatus:
                onLoad(allListView, pageForAll, maxPageForALL);
                break;
            case Unpaid:
                onLoad(unpaidListView, pageForUnpaid, maxPageForUnpaid);
                break;
            case UnSend:
                onLoad(unSendListView, pageForUnSend, maxPageForUnSend);
                break;
            case UnReceipt:
                onLoad(unReceiptListView, pageForUnReceipt, maxPageForUnReceipt);
                break;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Only the visible tab resets to page 1. The response for page 1 then replaces that tab's
        // rows instead of appending to them.
        switch (resentStatus) {
            case AllStatus:
                pageForAll = 1;
                break;
            case Unpaid:
                pageForUnpaid = 1;
                break;
            case UnSend:
                pageForUnSend = 1;
                break;
            case UnReceipt:
                pageForUnReceipt = 1;
                break;
        }
        getData(resentStatus, 1);
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // Moves to the next page only while it is below the known maximum. For example, page 1 of
        // 3 requests page 2. At or beyond the maximum the counter stays put and pull-load is
        // turned off for that list.
        int page = 0;
        switch (resentStatus) {
            case AllStatus:
                if (pageForAll >= maxPageForALL) {
                    allListView.setPullLoadEnable(false);
                } else {
                    pageForAll += 1;
                }
                page = pageForAll;
                break;
            case Unpaid:
                if (pageForUnpaid >= maxPageForUnpaid) {
                    unpaidListView.setPullLoadEnable(false);
                } else {
                    pageForUnpaid += 1;
                }
                page = pageForUnpaid;
                break;
            case UnSend:
                if (pageForUnSend >= maxPageForUnSend) {
                    unSendListView.setPullLoadEnable(false);
                } else {
                    pageForUnSend += 1;
                }
                page = pageForUnSend;
                break;
            case UnReceipt:
                if (pageForUnReceipt >= maxPageForUnReceipt) {
                    unReceiptListView.setPullLoadEnable(false);
                } else {
                    pageForUnReceipt += 1;
                }
                page = pageForUnReceipt;
                break;
        }

        // Sends the request for whichever page the selected case settled on.
        getData(resentStatus, page);
    }

    /**
     * Serves each TabView's title to the indicator and its list view to the pager. The views are
     * built once, so convertView is ignored and the same instance is returned for a position each
     * time.
     */
    private class ViewPagerAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter {

        List<TabView> mViews;

        ViewPagerAdapter(List<TabView> views) {
            this.mViews = views;
        }

        @Override
        public int getCount() {
            return mViews == null ? 0 : mViews.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            return mViews.get(position).getTitle();
        }

        @Override
        public View getViewForPage(int position, View convertView, ViewGroup container) {
            return mViews.get(position).getView();
        }
    }

    /**
     * 切换
     */
    @Override
    public void onIndicatorPageChange(int arg0, int arg1) {
        // arg1 is taken as the newly selected position and mapped to the matching tab status.
        // Switching tabs sends no request; a tab keeps whatever its last response loaded.
        LogUtil.i("MessageCenterFragment", "arg0:" + arg0 + "arg1:" + arg1);
        switch (arg1) {
            case 0:
                resentStatus = AllStatus;
                break;
            case 1:
                resentStatus = Unpaid;
                break;
            case 2:
                resentStatus = UnSend;
                break;
            case 3:
                resentStatus = UnReceipt;
                break;
        }
    }

    /**
     * Holds a row's child views after one lookup, stored as the row's tag so that recycled rows
     * skip findViewById.
     */
    class ViewHolder {
        RelativeLayout rl_product;
        TextView tv_shopTitle, tv_status, tv_productTitle, tv_productPrice, tv_productAmount, tv_total;
        NetworkImageView img_orderProduct;
        Button bt_red, bt_green, bt_gray;
        ImageView img_remark;
    }

    /**
     * One instance per tab. Every click handler in a row reads myOrderDetailsEntities at click
     * time, so it acts on the list as it stands when tapped.
     */
    class MyOrderAdapter extends BaseAdapter {
        ArrayList<MyOrderDetailsEntity> myOrderDetailsEntities = new ArrayList<MyOrderDetailsEntity>();

        /**
         * isAdd appends a further page to the current rows. Otherwise the current list is cleared
         * and the given list becomes the adapter's data. Either way the list view is told to
         * redraw.
         */
        public void setData(ArrayList<MyOrderDetailsEntity> myOrderDetailsEntities, boolean isAdd) {
            if (isAdd) {
                this.myOrderDetailsEntities.addAll(myOrderDetailsEntities);
            } else {
                this.myOrderDetailsEntities.clear();
                this.myOrderDetailsEntities = myOrderDetailsEntities;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return myOrderDetailsEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A recycled row keeps the previous row's button visibility, text and listeners, so each
         * status case below sets them again for the buttons it shows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Placeholder drawable that RequestManager.setImageUrl receives along with the product
            // thumbnail.
            int image = R.drawable.list_moren_200;
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MyOrderActivity.this).inflate(R.layout.listitem_order_info, null);

                holder = new ViewHolder();
                holder.tv_shopTitle = (TextView) convertView.findViewById(R.id.tv_shopTitle);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_productTitle = (TextView) convertView.findViewById(R.id.tv_productTitle);
                holder.rl_product = (RelativeLayout) convertView.findViewById(R.id.rl_product);
                holder.tv_productAmount = (TextView) convertView.findViewById(R.id.tv_productAmount);
                holder.tv_productPrice = (TextView) convertView.findViewById(R.id.tv_productPrice);
                holder.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
                holder.img_orderProduct = (NetworkImageView) convertView.findViewById(R.id.img_orderProduct);

                holder.bt_red = (Button) convertView.findViewById(R.id.bt_red);
                holder.bt_green = (Button) convertView.findViewById(R.id.bt_green);
                holder.bt_gray = (Button) convertView.findViewById(R.id.bt_gray);
                holder.img_remark = (ImageView) convertView.findViewById(R.id.img_remark);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final int index = position;

            // Sellers see the buyer's user name, which opens the purchaser screen with the user id
            // as a string, and the remark icon is hidden. Buyers see the shop name, which opens
            // the supplier screen; isUserId is true when the shop id equals the logged-in user's
            // id.
            if (!isBuyer) {
                holder.tv_shopTitle.setText(myOrderDetailsEntities.get(index).getUsername());
                holder.img_remark.setVisibility(View.GONE);

                holder.tv_shopTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MyOrderActivity.this, PurchaserInfoActivity.class)
                                .putExtra("purch_id", myOrderDetailsEntities.get(index).getUserid() + ""));
                    }
                });
            } else {
                holder.img_remark.setVisibility(View.VISIBLE);
                holder.tv_shopTitle.setText(myOrderDetailsEntities.get(index).getShopname() + "");
                holder.tv_shopTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MyOrderActivity.this, SupplierDetailActivity.class)
                                .putExtra("supplier_id", myOrderDetailsEntities.get(index).getShopid() + "")
                                .putExtra("isUserId", myOrderDetailsEntities.get(index).getShopid() == UserHelper.getUserid() ? true : false));
                    }
                });

            }
            // Tapping the product area opens the order details, passing the order id and the
            // current role.
            holder.rl_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MyOrderActivity.this, OrderDetailsActivity.class)
                            .putExtra("orderId", myOrderDetailsEntities.get(index).getId())
                            .putExtra("isBuyer", isBuyer));
                }
            });

            // Every row gets the cancel handler, but the gray button is visible only in the status
            // cases that set it visible. On confirmation the handler sends the order id, the
            // current user name and the role in the cancel request.
            holder.bt_gray.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOrderDialog("确定要取消订单吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CancelOrderRequest cancelOrderRequest = new CancelOrderRequest(MyOrderActivity.this);
                            cancelOrderRequest.setOrderId(myOrderDetailsEntities.get(index).getId());
                            cancelOrderRequest.setUserName(UserHelper.getUserName());
                            cancelOrderRequest.setPurchaser(isBuyer);
                            cancelOrderRequest.start(new ResponseListener(MyOrderActivity.this, true));
                            // The row is marked canceled locally right after the request is sent,
                            // without waiting for the response, so the list changes at once.
                            // An existing agreement is marked 8, so in the canceled case the
                            // contract button stays visible; a row without one keeps status 0.
                            myOrderDetailsEntities.get(index).setOrderstatus(TRADE_CANCEL);
                            if (myOrderDetailsEntities.get(index).getAgreementStatus() != 0) {
                                myOrderDetailsEntities.get(index).setAgreementStatus(8);
                            }
                            notifyDataSetChanged();
                            orderDialog.dismiss();
                        }
                    });
                }
            });

            // Each case sets which of the red, green and gray buttons show for this order status,
            // along with their labels, targets and the status text.
            switch (myOrderDetailsEntities.get(index).getOrderstatus()) {
                case WAIT_PAID:
                    // Unpaid orders show all three buttons: the green one opens the contract
                    // details and the gray one cancels.
                    holder.bt_red.setVisibility(View.VISIBLE);
                    holder.bt_gray.setVisibility(View.VISIBLE);
                    holder.bt_green.setVisibility(View.VISIBLE);
                    holder.bt_green.setText("查看合同");
                    holder.bt_green.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(MyOrderActivity.this, ContractDetailsActivity.class)
                                    .putExtra("agreementId", myOrderDetailsEntities.get(index).getAgreementId())
                                    .putExtra("agreementStatus", myOrderDetailsEntities.get(index).getAgreementStatus())
                                    .putExtra("isBuyer", isBuyer));
                        }
                    });
                    holder.bt_gray.setText("取消订单");
                    // For a buyer, pay checks the order's shipto value. When it is empty the order
                    // first goes to a confirmation screen: the small-order one for order type 6,
                    // otherwise the standard one. When shipto is set, the order opens the payment
                    // screen directly with the whole entity.
                    if (isBuyer) {
                        holder.bt_red.setText("立即付款");
                        holder.bt_red.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (TextUtils.isEmpty(myOrderDetailsEntities.get(index).getShipto())) {
                                    if (myOrderDetailsEntities.get(index).getOrdertype()==6){
                                        startActivity(new Intent(MyOrderActivity.this, SmallOrderMakeSureActivity.class)
                                                .putExtra("orderId", myOrderDetailsEntities.get(index).getId()));
                                    }else {
                                        startActivity(new Intent(MyOrderActivity.this, OrderMakeSureActivity.class)
                                                .putExtra("orderId", myOrderDetailsEntities.get(index).getId()));
                                    }
                                } else {
                                    startActivity(new Intent(MyOrderActivity.this, OrderPayActivity.class)
                                            .putExtra("data", myOrderDetailsEntities.get(index)));
                                }
                            }
                        });
                    } else {
                        // For sellers the red button gets the change-price label and listener but
                        // is kept hidden.
                        holder.bt_red.setText("修改价格");
                        holder.bt_red.setVisibility(View.GONE);
                        holder.bt_red.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(MyOrderActivity.this, OrderUpdatePriceActivity.class)
                                        .putExtra("orderId", myOrderDetailsEntities.get(index).getId()));
                            }
                        });
                    }
                    holder.tv_status.setText(getResources().getString(R.string.order_Unpaid));
                    break;
                // Awaiting shipment: the cancel button is hidden. Only sellers get the red button,
                // which opens the ship-out screen for this order.
                case WAIT_SEND:
                    holder.bt_green.setVisibility(View.VISIBLE);
                    holder.bt_gray.setVisibility(View.GONE);
                    holder.bt_green.setText("查看合同");
                    holder.bt_green.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(MyOrderActivity.this, ContractDetailsActivity.class)
                                    .putExtra("agreementId", myOrderDetailsEntities.get(index).getAgreementId())
                                    .putExtra("agreementStatus", myOrderDetailsEntities.get(index).getAgreementStatus())
                                    .putExtra("isBuyer", isBuyer));
                        }
                    });
                    if (isBuyer) {
                        holder.bt_red.setVisibility(View.GONE);
                    } else {
                        holder.bt_red.setVisibility(View.VISIBLE);
                        holder.bt_red.setText("立即发货");
                        holder.bt_red.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(MyOrderActivity.this, OrderSendOutActivity.class)
                                        .putExtra("orderId", myOrderDetailsEntities.get(index).getId()));
                            }
                        });
                    }
                    holder.tv_status.setText(getResources().getString(R.string.order_UnSend));
                    break;
                // Awaiting receipt: only buyers see the red button. After the dialog is confirmed
                // it sends the receipt request with the order id as a string, then marks the row
                // as TRADE_SUCCESS at once and redraws it without waiting for the response.
                case WAIT_RECEIPT:
                    holder.bt_gray.setVisibility(View.GONE);
                    holder.bt_green.setVisibility(View.VISIBLE);
                    holder.bt_green.setText("查看合同");
                    holder.bt_green.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(MyOrderActivity.this, ContractDetailsActivity.class)
                                    .putExtra("agreementId", myOrderDetailsEntities.get(index).getAgreementId())
                                    .putExtra("agreementStatus", myOrderDetailsEntities.get(index).getAgreementStatus())
                                    .putExtra("isBuyer", isBuyer));
                        }
                    });
                    if (isBuyer) {
                        holder.bt_red.setVisibility(View.VISIBLE);
                        holder.bt_red.setText("确认收货");
                        holder.bt_red.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showOrderDialog("确认收货吗?", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SureReceiptOrderRequest receiptOrderRequest = new SureReceiptOrderRequest(MyOrderActivity.this);
                                        receiptOrderRequest.setId(myOrderDetailsEntities.get(index).getId() + "");
                                        receiptOrderRequest.setUsername(UserHelper.getUserName());
                                        receiptOrderRequest.start(new ResponseListener(MyOrderActivity.this, true));
                                        myOrderDetailsEntities.get(index).setOrderstatus(TRADE_SUCCESS);
                                        notifyDataSetChanged();
                                        orderDialog.dismiss();
                                    }
                                });
                            }
                        });
                    } else {
                        holder.bt_red.setVisibility(View.GONE);
                    }
                    holder.tv_status.setText(getResources().getString(R.string.order_UnReceipt));
                    break;
                // Canceled orders show only the contract button. An agreementStatus of 0 hides it,
                // while the 8 written during a local cancel keeps it visible.
                case TRADE_CANCEL:
                    holder.bt_red.setVisibility(View.GONE);
                    holder.bt_gray.setVisibility(View.GONE);
                    holder.bt_green.setVisibility(View.VISIBLE);
                    holder.bt_green.setText("查看合同");
                    if (myOrderDetailsEntities.get(index).getAgreementStatus() == 0) {//没有合同不显示
                        holder.bt_green.setVisibility(View.GONE);
                    }
                    holder.bt_green.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(MyOrderActivity.this, ContractDetailsActivity.class)
                                    .putExtra("agreementId", myOrderDetailsEntities.get(index).getAgreementId())
                                    .putExtra("agreementStatus", myOrderDetailsEntities.get(index).getAgreementStatus())
                                    .putExtra("isBuyer", isBuyer));
                        }
                    });
                    holder.tv_status.setText(getResources().getString(R.string.order_cancel));
                    break;
                // Completed orders keep only the contract-details button.
                case TRADE_SUCCESS:
                    holder.bt_red.setVisibility(View.GONE);
                    holder.bt_gray.setVisibility(View.GONE);
                    holder.bt_green.setVisibility(View.VISIBLE);
                    holder.bt_green.setText("查看合同");
                    holder.bt_green.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(MyOrderActivity.this, ContractDetailsActivity.class)
                                    .putExtra("agreementId", myOrderDetailsEntities.get(index).getAgreementId())
                                    .putExtra("agreementStatus", myOrderDetailsEntities.get(index).getAgreementStatus())
                                    .putExtra("isBuyer", isBuyer));
                        }
                    });
                    holder.tv_status.setText(getResources().getString(R.string.order_success));
                    break;
                // Orders without a contract: buyers can start one, with the order id passed as a
                // string, or cancel; sellers can only cancel.
                case NO_CONTRACT:
                    if (isBuyer) {
                        holder.bt_red.setVisibility(View.GONE);
                        holder.bt_gray.setVisibility(View.VISIBLE);
                        holder.bt_green.setVisibility(View.VISIBLE);
                        holder.bt_green.setText("发起合同");
                        holder.bt_green.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(MyOrderActivity.this, CreateContractActivity.class)
                                        .putExtra("orderId", "" + myOrderDetailsEntities.get(index).getId()));
                            }
                        });
                        holder.bt_gray.setText("取消订单");
                    } else {
                        holder.bt_red.setVisibility(View.GONE);
                        holder.bt_gray.setVisibility(View.VISIBLE);
                        holder.bt_green.setVisibility(View.GONE);
                        holder.bt_gray.setText("取消订单");
                    }
                    holder.tv_status.setText(getResources().getString(R.string.order_status_UnSign));
                    break;
                // While the contract is being settled, the green button opens the editor when a
                // buyer's agreementStatus is 4 or a seller's is 2 or 3. Any other combination
                // opens the read-only details.
                case CONTRACTING:
                    holder.bt_red.setVisibility(View.GONE);
                    holder.bt_gray.setVisibility(View.VISIBLE);
                    holder.bt_green.setVisibility(View.VISIBLE);
                    holder.bt_green.setText("编辑合同");
                    holder.bt_green.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int status = myOrderDetailsEntities.get(index).getAgreementStatus();
                            if ((isBuyer && status == 4) || (!isBuyer && (status == 3 || status == 2))) {//编辑合同
                                startActivity(new Intent(MyOrderActivity.this, EditContractActivity.class)
                                        .putExtra("agreementId", myOrderDetailsEntities.get(index).getAgreementId())
                                        .putExtra("agreementStatus", myOrderDetailsEntities.get(index).getAgreementStatus())
                                        .putExtra("isBuyer", isBuyer));
                            } else {//合同详情
                                startActivity(new Intent(MyOrderActivity.this, ContractDetailsActivity.class)
                                        .putExtra("agreementId", myOrderDetailsEntities.get(index).getAgreementId())
                                        .putExtra("agreementStatus", myOrderDetailsEntities.get(index).getAgreementStatus())
                                        .putExtra("isBuyer", isBuyer));
                            }
                        }
                    });
                    holder.bt_gray.setText("取消订单");
                    holder.tv_status.setText(getResources().getString(R.string.order_status_communicate));
                    break;

            }
            // Runs after the switch, so order type 6 hides the green button whatever the status
            // case chose.
            if (myOrderDetailsEntities.get(index).getOrdertype()==6){//小单买买不显示按钮
                holder.bt_green.setVisibility(View.GONE);
            }

            // The row shows only the first entry of orderiteminfo, so every order must carry at
            // least one item; an empty list makes get(0) throw IndexOutOfBoundsException.
            holder.tv_productPrice.setText("￥" + myOrderDetailsEntities.get(index).getOrderiteminfo().get(0).getSaleprice());
            holder.tv_productTitle.setText(myOrderDetailsEntities.get(index).getOrderiteminfo().get(0).getProductname());
            holder.tv_productAmount.setText("x" + myOrderDetailsEntities.get(index).getOrderiteminfo().get(0).getQuantity());
            RequestManager.setImageUrl(myOrderDetailsEntities.get(index).getOrderiteminfo().get(0).getThumbnailsurl(), holder.img_orderProduct, image);

            // Combines the first item's quantity and unit with the order's product total amount.
            // For example, quantity 3, unit 件 and total 90 give "共3件，合计： ￥90".
            holder.tv_total.setText("共" + myOrderDetailsEntities.get(index).getOrderiteminfo().get(0).getQuantity()
                    + myOrderDetailsEntities.get(index).getOrderiteminfo().get(0).getUnit() + "，合计：" + " ￥" + myOrderDetailsEntities.get(index).getProducttotalamount());

            return convertView;
        }
    }

}
