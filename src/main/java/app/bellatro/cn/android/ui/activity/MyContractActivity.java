/*
 * Shows the user's contracts in four swipeable tabs (all, signed, negotiating, cancelled), each
 * with its own XListView, adapter, entity list and page counters. initData reads the buyer/seller
 * flag from the intent and sends one paged request per tab. handleSuccessResponse routes each
 * response by its type to the matching adapter through flush, which also resets that list's
 * refresh and load-more state. onIndicatorPageChange records the visible tab in resentStatus, and
 * onRefresh, onLoadMore and onResume use it to pick which tab's counter to change and which
 * request to send. Row buttons open edit, detail or order screens, or send a close request and
 * mark the row cancelled locally.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.bellatro.cn.R;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.contract.CloseContactRequest;
import app.bellatro.cn.services.contract.GetMyContractAllRequest;
import app.bellatro.cn.services.contract.GetMyContractCancelRequest;
import app.bellatro.cn.services.contract.GetMyContractCommunicateRequest;
import app.bellatro.cn.services.contract.GetMyContractSignRequest;
import app.bellatro.cn.services.model.entity.ContractEntity;
import app.bellatro.cn.services.model.entity.TabView;
import app.bellatro.cn.services.model.response.MyContractAllResponse;
import app.bellatro.cn.services.model.response.MyContractCancelResponse;
import app.bellatro.cn.services.model.response.MyContractCommunicateResponse;
import app.bellatro.cn.services.model.response.MyContractResponse;
import app.bellatro.cn.services.model.response.MyContractSignResponse;

import com.android.volley.toolbox.NetworkImageView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.TextWidthColorBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.listener.MyOnTransitionTextListener;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.util.LogUtil;

import view.XListView;

/*
 * 合同列表：全部、已签约、协商中、已取消四个标签页，界面初次开启的时候同时加载这四项的数据，
 * 每一项分别向后台分页请求。
 */
public class MyContractActivity extends TitleBarActivity implements
        IndicatorViewPager.OnIndicatorPageChangeListener, XListView.IXListViewListener {

    /**
     * Defaults to buyer; replaced by the "isBuyer" extra whenever the intent has extras, and
     * Bundle.getBoolean yields false if extras exist without that key. It is sent with every list
     * request and decides which party's name, status wording and red-button target each row gets.
     */
    private boolean isBuyer = true;
    private ViewPager viewPager;
    private ScrollIndicatorView indicator;
    private IndicatorViewPager indicatorViewPager;
    private LayoutInflater inflater;
    private ViewPagerAdapter myAdapter;
    // 界面
    private XListView allListView, communicateListView, signContractListView, cancelListView;
    // 常量
    // 全部
    private final int AllStatus = -1;
    // 合同状态
    public static final int COMMUNICATE_NEW1 = 1;
    /**
     * State 2 is the only early negotiating state whose row shows all three buttons and whose red
     * button can open the editor, and then only for the seller.
     */
    public static final int COMMUNICATE_NEW2 = 2;
    // 协商中
    private final int IsCommunicate = 1;
    /**
     * States 3–8 are compared with ContractEntity.getAgreementstate() in getView to choose status
     * text and buttons; state 8 is also written locally right after a close request is sent.
     */
    public static final int BUY_UPDATE = 3;
    public static final int SHOP_UPDATE = 4;
    public static final int BUY_SIGN = 5;
    public static final int SHOP_SIGN = 6;
    public static final int CONTRACT_SUCCESS = 7;
    public static final int CONTRACT_CANCEL = 8;
    // 已签约
    private final int IsSign = 3;
    public static final int CONTRACT_SUCCESS_CODE = 1001;
    // 已取消
    private final int Cancel = 9;

    // 当前选中的标签对应的状态
    private int resentStatus = AllStatus;
    // 当前页与总页数
    private int pageForAll = 1, maxPageForALL = 1, pageForSignContract = 1,
            maxPageForSignContract = 1, pageForCommunicate = 1, maxPageForCommunicate = 1,
            pageForCancel = 1, maxPageForCancel = 1;

    /**
     * The first format parses a row's createTime as year-month-day; the second re-renders the
     * parsed date as month-day only, dropping the year.
     */
    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd"),
            simpleDateFormat2 = new SimpleDateFormat("MM-dd");

    /**
     * Each list holds the latest page received for its tab; handleSuccessResponse replaces the
     * field with the response's models, while the tab's adapter keeps the accumulated rows.
     */
    ArrayList<ContractEntity> AllContractEntities = new ArrayList<>();
    ArrayList<ContractEntity> BeingContractEntities = new ArrayList<>();
    ArrayList<ContractEntity> SignContractEntities = new ArrayList<>();
    ArrayList<ContractEntity> CancelContractEntities = new ArrayList<>();

    /**
     * One adapter per tab, so appending a page to one tab never touches the rows of another.
     */
    MyContractAdapter allAdapter = new MyContractAdapter(),
            beingAdapter = new MyContractAdapter(),
            signAdapter = new MyContractAdapter(),
            cancelAdapter = new MyContractAdapter();

    /**
     * Entries are added as All, Signed, Negotiating, Cancelled; onIndicatorPageChange maps
     * positions 0–3 to statuses in that same order, so both must change together.
     */
    private List<TabView> fragmentList = new ArrayList<>();

    @Override
    protected int getContentLayoutId() {
        // The layout must contain moretab_viewPager and moretab_indicator, which initViews looks
        // up by id.
        return R.layout.activity_my_order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onDataLoadFinished();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the visible tab is reset to page 1 and re-requested, so coming back from a screen
        // opened by a row reloads that tab from the top while the other tabs keep their rows.
        switch (resentStatus) {
            case AllStatus:
                pageForAll = 1;
                break;
            case COMMUNICATE_NEW1:
                pageForCommunicate = 1;
                break;
            case IsSign:
                pageForSignContract = 1;
                break;
            case Cancel:
                pageForCancel = 1;
                break;
            default:
                break;
        }
        getData(resentStatus, 1);
    }

    @Override
    protected void initViews() {
        super.initViews();
        inflater = LayoutInflater.from(mApplication);
        Resources res = getResources();
        viewPager = (ViewPager) findViewById(R.id.moretab_viewPager);// 取到对象
        indicator = (ScrollIndicatorView) findViewById(R.id.moretab_indicator);
        // Draws a colored bar under the selected tab title, sized to the title's text width.
        indicator.setScrollBar(new TextWidthColorBar(mActivity, indicator, res
                .getColor(R.color.text_green_color), 5));// 设置滚动条样式
        setTitleBarText("我的合同");
    }

    @Override
    protected void initData() {
        // Relies on inflater and indicator from initViews, and must run before any list response
        // arrives because flush uses the list views created here.
        initFragmentList();
        if (getIntent().getExtras() != null)
            isBuyer = getIntent().getExtras().getBoolean("isBuyer");
        // All four tabs are requested at once, each at its initial page of 1; resentStatus is
        // still AllStatus here.
        getData(resentStatus, pageForAll);
        getData(COMMUNICATE_NEW1, pageForCommunicate);
        getData(IsSign, pageForSignContract);
        getData(Cancel, pageForCancel);
    }

    /**
     * Maps a status to its own request class and sends the status value itself (-1, 1, 3 or 9)
     * along with the page and party flag. IsCommunicate and COMMUNICATE_NEW1 are both 1, so
     * callers that pass COMMUNICATE_NEW1 reach the negotiating case. Any other value sends
     * nothing. The four request types produce the four response classes that handleSuccessResponse
     * tells apart.
     */
    private void getData(int state, int page) {
        switch (state) {
            case AllStatus:
                GetMyContractAllRequest getMyContractAllRequest = new GetMyContractAllRequest(this);
                getMyContractAllRequest.setPurchaser(isBuyer);
                getMyContractAllRequest.setPageIndex(page);
                getMyContractAllRequest.setStatus(state);
                getMyContractAllRequest.start(new ResponseListener(this, true));
                break;
            case IsCommunicate:
                GetMyContractCommunicateRequest getMyContractCommunicateRequest = new GetMyContractCommunicateRequest(this);
                getMyContractCommunicateRequest.setPurchaser(isBuyer);
                getMyContractCommunicateRequest.setPageIndex(page);
                getMyContractCommunicateRequest.setStatus(state);
                getMyContractCommunicateRequest.start(new ResponseListener(this, true));
                break;
            case IsSign:
                GetMyContractSignRequest getMyContractSignRequest = new GetMyContractSignRequest(this);
                getMyContractSignRequest.setPurchaser(isBuyer);
                getMyContractSignRequest.setPageIndex(page);
                getMyContractSignRequest.setStatus(state);
                getMyContractSignRequest.start(new ResponseListener(this, true));
                break;
            case Cancel:
                GetMyContractCancelRequest getMyContractCancelRequest = new GetMyContractCancelRequest(this);
                getMyContractCancelRequest.setPurchaser(isBuyer);
                getMyContractCancelRequest.setPageIndex(page);
                getMyContractCancelRequest.setStatus(state);
                getMyContractCancelRequest.start(new ResponseListener(this, true));
                break;
            default:
                break;
        }
    }

    /**
     * Inflated with the content frame as parent but not attached, so it gets layout params and the
     * indicator can take ownership of the view.
     */
    public TextView getTopTitle(String titleContext) {
        // 设置顶部滚动bar的文字
        TextView title = (TextView) inflater.inflate(R.layout.tab_top1, mContentFL, false);
        title.setText(titleContext);
        return title;
    }

    /**
     * Each tab gets its own title view and its own XListView inflated from the same layout, and
     * the activity listens to all four lists. Because of that, onRefresh and onLoadMore cannot
     * tell which list fired and rely on resentStatus instead.
     */
    public void initFragmentList() {
        // 全部
        TabView supplier = new TabView();
        supplier.setTitle(getTopTitle("全部"));
        View view1 = inflater.inflate(R.layout.layout_xlistview, null);
        allListView = (XListView) view1.findViewById(R.id.listview);
        allListView.setAdapter(allAdapter);
        allListView.setXListViewListener(this);
        supplier.setView(view1);
        // 已签约
        TabView purchaser = new TabView();
        purchaser.setTitle(getTopTitle("已签约"));
        View view2 = inflater.inflate(R.layout.layout_xlistview, null);
        signContractListView = (XListView) view2.findViewById(R.id.listview);
        signContractListView.setAdapter(signAdapter);
        signContractListView.setXListViewListener(this);
        purchaser.setView(view2);
        // 协商中
        TabView order1 = new TabView();
        order1.setTitle(getTopTitle("协商中"));
        View view3 = inflater.inflate(R.layout.layout_xlistview, null);
        communicateListView = (XListView) view3.findViewById(R.id.listview);
        communicateListView.setAdapter(beingAdapter);
        communicateListView.setXListViewListener(this);
        order1.setView(view3);
        // 已取消
        TabView order2 = new TabView();
        order2.setTitle(getTopTitle("已取消"));
        View view4 = inflater.inflate(R.layout.layout_xlistview, null);
        cancelListView = (XListView) view4.findViewById(R.id.listview);
        cancelListView.setAdapter(cancelAdapter);
        cancelListView.setXListViewListener(this);
        order2.setView(view4);

        // Insertion order fixes the tab positions used by onIndicatorPageChange.
        fragmentList.add(supplier);
        fragmentList.add(purchaser);
        fragmentList.add(order1);
        fragmentList.add(order2);

        myAdapter = new ViewPagerAdapter(fragmentList);
        int selectColorId = R.color.text_tab_checked_color;
        int unSelectColorId = R.color.text_tab_color;
        indicator.setOnTransitionListener(new MyOnTransitionTextListener()
                .setColorId(mActivity, selectColorId, unSelectColorId));
        // With four pages, keeping two off-screen pages on each side means the farthest tab may be
        // torn down; getViewForPage then hands back the same stored view, so its rows survive.
        viewPager.setOffscreenPageLimit(2);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        indicatorViewPager.setOnIndicatorPageChangeListener(this);
        indicatorViewPager.setAdapter(myAdapter);
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        // All four list responses share MyContractResponse. The page count is totalCounts divided
        // by pageSize, rounded up: 23 items with pageSize 10 gives 23 % 10 = 3, so 23 / 10 + 1 = 3
        // pages, while exactly 20 gives 2. A totalCounts of 0 skips the division and leaves 1.
        if (baseRes instanceof MyContractResponse) {
            MyContractResponse myContractResponse = (MyContractResponse) baseRes;
            // 得到合同列表
            int maxPage = 1;
            if (myContractResponse.data.totalCounts != 0) {
                if (myContractResponse.data.totalCounts % myContractResponse.data.pageSize == 0) {
                    maxPage = myContractResponse.data.totalCounts / myContractResponse.data.pageSize;
                } else {
                    maxPage = myContractResponse.data.totalCounts
                            / myContractResponse.data.pageSize + 1;
                }
            }
            boolean loadMore;
            if (baseRes instanceof MyContractAllResponse) {
                AllContractEntities = myContractResponse.data.models;
                maxPageForALL = maxPage;
                // The tab's counter is read when the response arrives. A value above 1 means the
                // request came from onLoadMore and the rows are appended; page 1 replaces them.
                loadMore = pageForAll != 1;
                flush(AllStatus, allAdapter, AllContractEntities, loadMore);
            } else if (baseRes instanceof MyContractSignResponse) {
                SignContractEntities = myContractResponse.data.models;
                maxPageForSignContract = maxPage;
                loadMore = pageForSignContract != 1;
                flush(IsSign, signAdapter, SignContractEntities, loadMore);
            } else if (baseRes instanceof MyContractCommunicateResponse) {
                BeingContractEntities = myContractResponse.data.models;
                maxPageForCommunicate = maxPage;
                loadMore = pageForCommunicate != 1;
                flush(COMMUNICATE_NEW1, beingAdapter, BeingContractEntities, loadMore);
            } else if (baseRes instanceof MyContractCancelResponse) {
                CancelContractEntities = myContractResponse.data.models;
                maxPageForCancel = maxPage;
                loadMore = pageForCancel != 1;
                flush(Cancel, cancelAdapter, CancelContractEntities, loadMore);
            }
        } else {
            // Any other response, such as the reply to a close request, only gets a toast when it
            // reports success.
            if (baseRes.success) {
                Toast.makeText(this, "操作成功！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Ends both the pull-refresh and load-more animations and stamps the current time as the
     * refresh time. Load-more stays enabled only while page < maxPage, so page 3 of 3 turns it off
     * and page 2 of 3 keeps it on.
     */
    private void onLoad(XListView listview, int page, int maxPage) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date());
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
     * Hands the new rows to the adapter first, then updates the footer of the list that belongs to
     * Status using that tab's own counters.
     */
    private void flush(int Status, MyContractAdapter adapter,
                       ArrayList<ContractEntity> contractEntities, boolean loadMore) {
        adapter.setData(contractEntities, loadMore);
        switch (Status) {
            case AllStatus:
                onLoad(allListView, pageForAll, maxPageForALL);
                break;
            case COMMUNICATE_NEW1:
                onLoad(communicateListView, pageForCommunicate, maxPageForCommunicate);
                break;
            case IsSign:
                onLoad(signContractListView, pageForSignContract, maxPageForSignContract);
                break;
            case Cancel:
                onLoad(cancelListView, pageForCancel, maxPageForCancel);
                break;
            default:
                break;
        }
    }

    // XListView 下拉刷新与加载更多

    @Override
    public void onRefresh() {
        // Only the visible tab's counter goes back to 1; the page-1 response then makes
        // handleSuccessResponse replace rather than append.
        switch (resentStatus) {
            case AllStatus:
                pageForAll = 1;
                break;
            case COMMUNICATE_NEW1:
                pageForCommunicate = 1;
                break;
            case IsSign:
                pageForSignContract = 1;
                break;
            case Cancel:
                pageForCancel = 1;
                break;
            default:
                break;
        }
        getData(resentStatus, 1);
    }

    @Override
    public void onLoadMore() {
        // Advances the visible tab's counter unless it has reached its maximum. At the maximum the
        // counter stays, pull-load is switched off, and getData still runs with that page. With
        // counter 2 and maximum 3, page 3 is requested.
        int page = 1;
        switch (resentStatus) {
            case AllStatus:
                if (pageForAll >= maxPageForALL) {
                    allListView.setPullLoadEnable(false);
                } else {
                    pageForAll++;
                }
                page = pageForAll;
                break;
            case COMMUNICATE_NEW1:
                if (pageForCommunicate >= maxPageForCommunicate) {
                    communicateListView.setPullLoadEnable(false);
                } else {
                    pageForCommunicate++;
                }
                page = pageForCommunicate;
                break;
            case IsSign:
                if (pageForSignContract >= maxPageForSignContract)
                    signContractListView.setPullLoadEnable(false);
                else
                    pageForSignContract++;
                page = pageForSignContract;
                break;
            case Cancel:
                if (pageForCancel >= maxPageForCancel)
                    cancelListView.setPullLoadEnable(false);
                else
                    pageForCancel++;
                page = pageForCancel;
                break;
            default:
                break;
        }
        getData(resentStatus, page);
    }

    @Override
    public void onIndicatorPageChange(int arg0, int arg1) {
        LogUtil.i("MessageCenterFragment", "arg0:" + arg0 + "arg1:" + arg1);
        // arg1 is used as the newly selected position. Switching tabs only updates resentStatus
        // and sends no request, because every tab was already loaded in initData.
        switch (arg1) {
            case 0:
                resentStatus = AllStatus;
                break;
            case 1:
                resentStatus = IsSign;
                break;
            case 2:
                resentStatus = COMMUNICATE_NEW1;
                break;
            case 3:
                resentStatus = Cancel;
                break;
            default:
                break;
        }
    }

    /**
     * Serves the prebuilt title and page views from the TabView list and ignores convertView, so
     * each position always shows the same view objects.
     */
    private class ViewPagerAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter {

        List<TabView> mViews;

        ViewPagerAdapter(List<TabView> views) {
            mViews = views;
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

    class MyContractAdapter extends BaseAdapter {

        ArrayList<ContractEntity> contractEntities = new ArrayList<>();

        /**
         * A null list is ignored and nothing is redrawn. When loadMore is true the rows are
         * appended. Otherwise the old list is cleared and the passed list object itself is
         * adopted, so the adapter and the activity field share one list until the next response
         * replaces that field.
         */
        public void setData(ArrayList<ContractEntity> contractEntities, boolean loadMore) {
            if (contractEntities != null) {
                if (loadMore)
                    this.contractEntities.addAll(contractEntities);
                else {
                    this.contractEntities.clear();
                    this.contractEntities = contractEntities;
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // The row count comes straight from the accumulated list.
            return contractEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int index = position;
            ViewHolder holder;
            // Standard view-holder reuse: a new row is inflated without a parent and its child
            // views are cached in the tag, so recycled rows skip the findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(MyContractActivity.this).inflate(
                        R.layout.listitem_contract, null);
                holder = new ViewHolder();
                holder.tv_shopTitle = (TextView) convertView.findViewById(R.id.tv_shopTitle);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_productTitle = (TextView) convertView.findViewById(R.id.tv_productTitle);
                holder.tv_contractTitle = (TextView) convertView.findViewById(R.id.tv_contractTitle);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.img_orderProduct =
                        (NetworkImageView) convertView.findViewById(R.id.img_orderProduct);
                holder.bt_red = (Button) convertView.findViewById(R.id.bt_red);
                holder.bt_green = (Button) convertView.findViewById(R.id.bt_green);
                holder.bt_gray = (Button) convertView.findViewById(R.id.bt_gray);
                holder.img_vip = (ImageView) convertView.findViewById(R.id.img_vip);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 商店名
            if (!isBuyer) {
                // A seller sees the A-side name with no badge; a buyer sees the B-side name with
                // the VIP image shown.
                holder.tv_shopTitle.setText(contractEntities.get(index).getA_name());
                holder.img_vip.setVisibility(View.GONE);
            } else {// VIP图片
                holder.img_vip.setVisibility(View.VISIBLE);
                holder.tv_shopTitle.setText(contractEntities.get(index).getB_name());
            }
            // 合同标题
            holder.tv_contractTitle.setText(contractEntities.get(index).getAgreementtitle());
            // 商品标题
            holder.tv_productTitle.setText(contractEntities.get(index).getProductName());
            // 获取时间
            try {
                // Converts the year-month-day creation time to month-day. If parsing fails, the
                // stack trace is printed and the time view keeps whatever a recycled row last
                // showed.
                holder.tv_time.setText(simpleDateFormat2.format(simpleDateFormat1
                        .parse(contractEntities.get(index).getCreateTime())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Listeners are rebuilt on every bind and capture this row's index, so a recycled view
            // always acts on the contract it currently shows.
            holder.bt_red.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing is offered only when the other party made the last change: a buyer
                    // with state 4, or a seller with state 3 or 2. A buyer looking at state 4
                    // opens EditContractActivity; a buyer at state 3 or 5 opens
                    // ContractDetailsActivity.
                    int status = contractEntities.get(index).getAgreementstate();
                    if ((isBuyer && status == SHOP_UPDATE)
                            || (!isBuyer && (status == BUY_UPDATE || status == COMMUNICATE_NEW2))) {
                        // 可以去编辑界面
                        startActivity(new Intent(MyContractActivity.this,
                                EditContractActivity.class)
                                .putExtra("agreementId", contractEntities.get(index).getId())
                                .putExtra("agreementStatus", contractEntities.get(index).getAgreementstate())
                                .putExtra("isBuyer", isBuyer));
                    } else {// 查看界面
                        startActivity(new Intent(MyContractActivity.this,
                                ContractDetailsActivity.class)
                                .putExtra("agreementId", contractEntities.get(index).getId())
                                .putExtra("agreementStatus", contractEntities.get(index).getAgreementstate())
                                .putExtra("isBuyer", isBuyer));
                    }
                }
            });
            holder.bt_green.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the order behind this contract, identified by the row's orderId.
                    startActivity(new Intent(MyContractActivity.this,
                            OrderDetailsActivity.class)
                            .putExtra("orderId", contractEntities.get(index).getOrderId())
                            .putExtra("isBuyer", isBuyer));
                }
            });
            holder.bt_gray.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOrderDialog("确定要终止合同吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 去后台终止该合同
                            CloseContactRequest closeContactRequest = new CloseContactRequest(this);
                            // The row is marked cancelled and redrawn as soon as the request is
                            // sent, without waiting for the reply. It stays in its current tab
                            // until that tab is reloaded.
                            closeContactRequest.setAgreementId(contractEntities.get(index).getId());
                            closeContactRequest.start(new ResponseListener(MyContractActivity.this, true));
                            contractEntities.get(index).setAgreementstate(CONTRACT_CANCEL);
                            notifyDataSetChanged();
                            orderDialog.dismiss();
                        }
                    });
                }
            });
            // 状态
            switch (contractEntities.get(index).getAgreementstate()) {
                // Every case except state 1 and unknown states sets all three button visibilities.
                // Those two leave the visibility and labels a recycled view had before.
                case COMMUNICATE_NEW1:
                    holder.tv_status.setText(contractEntities.get(index).getStateName() + "(" + getResources().getString(R.string.contract_status_1) + ")");
                    break;
                // The status reads the state name followed by the contract_status_2 text, and all
                // three buttons are shown for edit, order and termination.
                case COMMUNICATE_NEW2:
                    holder.tv_status.setText(contractEntities.get(index).getStateName() + "(" + getResources().getString(R.string.contract_status_2) + ")");

                    holder.bt_red.setVisibility(View.VISIBLE);
                    holder.bt_gray.setVisibility(View.VISIBLE);
                    holder.bt_green.setVisibility(View.VISIBLE);

                    holder.bt_red.setText("编辑合同");
                    holder.bt_green.setText("查看订单");
                    holder.bt_gray.setText("终止合同");
                    break;
                // The contract_me_update text is used when the viewer is the party named by the
                // state (buyer for 3, seller for 4); the other party gets contract_you_update.
                // State 4 is handled the same way with the roles swapped.
                case BUY_UPDATE:
                    if (isBuyer)
                        holder.tv_status.setText(contractEntities.get(index).getStateName() + "(" + getResources().getString(R.string.contract_me_update) + ")");
                    else
                        holder.tv_status.setText(contractEntities.get(index).getStateName() + "(" + getResources().getString(R.string.contract_you_update) + ")");

                    holder.bt_red.setVisibility(View.VISIBLE);
                    holder.bt_gray.setVisibility(View.VISIBLE);
                    holder.bt_green.setVisibility(View.VISIBLE);

                    holder.bt_red.setText("编辑合同");
                    holder.bt_green.setText("查看订单");
                    holder.bt_gray.setText("终止合同");
                    break;
                case SHOP_UPDATE:
                    if (!isBuyer)
                        holder.tv_status.setText(contractEntities.get(index).getStateName() + "(" + getResources().getString(R.string.contract_me_update) + ")");
                    else
                        holder.tv_status.setText(contractEntities.get(index).getStateName() + "(" + getResources().getString(R.string.contract_you_update) + ")");

                    holder.bt_red.setVisibility(View.VISIBLE);
                    holder.bt_gray.setVisibility(View.VISIBLE);
                    holder.bt_green.setVisibility(View.VISIBLE);

                    holder.bt_red.setText("编辑合同");
                    holder.bt_green.setText("查看订单");
                    holder.bt_gray.setText("终止合同");
                    break;
                // For the party named in the state the red button is labelled to view the
                // contract, and for the other party to sign now. Because the click handler only
                // allows editing in states 2–4, either label opens ContractDetailsActivity for
                // states 5 and 6.
                case BUY_SIGN:// 买方签约
                    holder.bt_red.setVisibility(View.VISIBLE);
                    holder.bt_gray.setVisibility(View.VISIBLE);
                    holder.bt_green.setVisibility(View.VISIBLE);

                    if (isBuyer) {
                        holder.tv_status.setText("协商中(" + getResources().getString(R.string.contract_me_sign) + ")");
                        holder.bt_red.setText("查看合同");
                    } else {
                        holder.tv_status.setText("协商中(" + getResources().getString(R.string.contract_you_sign) + ")");
                        holder.bt_red.setText("立即签约");
                    }

                    holder.bt_green.setText("查看订单");
                    holder.bt_gray.setText("终止合同");
                    break;
                case SHOP_SIGN:// 商家签约
                    holder.bt_red.setVisibility(View.VISIBLE);
                    holder.bt_gray.setVisibility(View.VISIBLE);
                    holder.bt_green.setVisibility(View.VISIBLE);

                    if (!isBuyer) {
                        holder.tv_status.setText("协商中(" + getResources().getString(R.string.contract_me_sign) + ")");
                        holder.bt_red.setText("查看合同");
                    } else {
                        holder.tv_status.setText("协商中(" + getResources().getString(R.string.contract_you_sign) + ")");
                        holder.bt_red.setText("立即签约");
                    }

                    holder.bt_green.setText("查看订单");
                    holder.bt_gray.setText("终止合同");
                    break;
                // Finished and cancelled contracts hide the gray button, so they can no longer be
                // terminated; both remaining buttons only open detail screens.
                case CONTRACT_SUCCESS:
                    holder.tv_status.setText(contractEntities.get(index).getStateName());
                    holder.bt_red.setVisibility(View.VISIBLE);
                    holder.bt_gray.setVisibility(View.GONE);
                    holder.bt_green.setVisibility(View.VISIBLE);
                    holder.bt_red.setText("查看合同");
                    holder.bt_green.setText("查看订单");
                    break;
                case CONTRACT_CANCEL:
                    holder.tv_status.setText(contractEntities.get(index).getStateName());
                    holder.bt_red.setVisibility(View.VISIBLE);
                    holder.bt_gray.setVisibility(View.GONE);
                    holder.bt_green.setVisibility(View.VISIBLE);
                    holder.bt_red.setText("查看合同");
                    holder.bt_green.setText("查看订单");
                    break;
                default:
                    break;
            }
            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView can rebind them without looking them up again.
     */
    class ViewHolder {
        TextView tv_shopTitle, tv_status, tv_productTitle, tv_contractTitle, tv_time;
        NetworkImageView img_orderProduct;
        ImageView img_vip;
        Button bt_red, bt_green, bt_gray;
    }
}
