/*
 * Shows the detail of one purchase request, identified by the id passed in the launch intent, and
 * lets the user start a quote chat about it. initData reads the id, hides the five goods rows and
 * requests the detail; every network result comes back through handleSuccessResponse, which
 * dispatches on the response type. A detail response fills the screen through setDataInView and
 * stores title and purchaserId. A click on the quote button, when logged in, sends an allow-quote
 * check. A non-zero result shows a tip dialog. A zero result opens the chat directly if chat_id is
 * already known; otherwise it sets go2Chat and runs an inquiry-quote check whose response stores
 * chat_id and then opens the chat.
 */
package app.bellatro.cn.android.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.message.AllowQuoteRequest;
import app.bellatro.cn.services.message.InquiryQuoteCheckRequest;
import app.bellatro.cn.services.model.entity.BaseTag;
import app.bellatro.cn.services.model.entity.PurchaseDetailBean;
import app.bellatro.cn.services.model.entity.PurchaseEntity;
import app.bellatro.cn.services.model.response.InquiryQuoteCheckResponse;
import app.bellatro.cn.services.model.response.PurchaseDetailResponse;
import app.bellatro.cn.services.purchase.PurchaseDetailRequest;
import app.bellatro.cn.services.user.UserHelper;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.android.ui.widget.AutoWrapViewGroup;
import org.hm.aloha.framework.network.AllowQuoteResponse;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.util.TimeUtil;
import org.hm.aloha.framework.web.AlohaWebView;

/**
 * 采购详情界面
 */
public class PurchaseDetailActivity extends TitleBarActivity {

    /**
     * The five name/count pairs belong to the rows goods1 to goods5, so one purchase can show at
     * most five goods.
     */
    private TextView start_time_tv, end_time_tv, baojia_tv, dianji_tv, yx_tv, person_name_tv, phone_tv,
            name_1_tv, name_2_tv, name_3_tv, name_4_tv, name_5_tv, count_5_tv, count_4_tv, count_3_tv, count_2_tv, count_1_tv;
    /**
     * Renders the purchase description as HTML, which is why it is a web view and not a TextView.
     */
    private AlohaWebView shuo_ming_tv;
    private View goods5, goods4, goods3, goods2, goods1;
    /**
     * Both groups get the same margins; tags_ll2 is also limited to a single row.
     */
    private AutoWrapViewGroup tags_ll, tags_ll2;
    private TextView address_tv;
    /**
     * my_baojia_tv is the quote button whose click is set in setListener; purchase_info opens the
     * purchaser's page.
     */
    private View my_baojia_tv, purchase_info;
    /**
     * title is filled from the detail response and passed as the chat title.
     */
    private String purchase_id, title;
    private Activity activity;
    /**
     * Set to true only just before the inquiry-quote check, so the check's response knows to open
     * the chat.
     */
    private boolean go2Chat;
    private LayoutInflater inflate;
    /**
     * chat_id stays 0 until an inquiry-quote response sets it; purchaserId comes from the detail
     * response, and both are passed to ChatActivity.
     */
    private int chat_id, purchaserId;
    /**
     * At most one tip dialog is kept; showTipDialog dismisses the old one before building a new
     * one.
     */
    protected Dialog tipDialog;

    /**
     * The page-start event here pairs with the page-end event in onPause, so the page time is
     * counted only while the screen is in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PurchaseDetailActivity"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PurchaseDetailActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * A null context is ignored without error.
     */
    public static void launch(Context context, String purchase_id) {
        if (context != null) {
            context.startActivity(buildIntent(context, purchase_id));
        }
    }

    /**
     * The extra key "purchase_id" must match the key that initData reads back.
     */
    public static Intent buildIntent(Context context, String purchase_id) {
        Intent intent = new Intent(context, PurchaseDetailActivity.class);
        intent.putExtra("purchase_id", purchase_id);
        return intent;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_purchase_detail;
    }

    /**
     * Binds every view that initData and setDataInView use, so it must run before them.
     */
    @Override
    protected void initViews() {
        super.initViews();
        start_time_tv = (TextView) findViewById(R.id.start_time_tv);
        end_time_tv = (TextView) findViewById(R.id.end_time_tv);
        shuo_ming_tv = (AlohaWebView) findViewById(R.id.shuo_ming_tv);
        baojia_tv = (TextView) findViewById(R.id.baojia_tv);
        dianji_tv = (TextView) findViewById(R.id.dianji_tv);
        yx_tv = (TextView) findViewById(R.id.yx_tv);
        person_name_tv = (TextView) findViewById(R.id.person_name_tv);
        phone_tv = (TextView) findViewById(R.id.phone_tv);
        address_tv = (TextView) findViewById(R.id.address_tv);
        my_baojia_tv = findViewById(R.id.my_baojia_tv);
        name_1_tv = (TextView) findViewById(R.id.name_1_tv);
        name_2_tv = (TextView) findViewById(R.id.name_2_tv);
        name_3_tv = (TextView) findViewById(R.id.name_3_tv);
        name_4_tv = (TextView) findViewById(R.id.name_4_tv);
        name_5_tv = (TextView) findViewById(R.id.name_5_tv);
        count_5_tv = (TextView) findViewById(R.id.count_5_tv);
        count_4_tv = (TextView) findViewById(R.id.count_4_tv);
        count_3_tv = (TextView) findViewById(R.id.count_3_tv);
        count_2_tv = (TextView) findViewById(R.id.count_2_tv);
        count_1_tv = (TextView) findViewById(R.id.count_1_tv);
        goods5 = findViewById(R.id.goods5);
        goods4 = findViewById(R.id.goods4);
        goods3 = findViewById(R.id.goods3);
        goods2 = findViewById(R.id.goods2);
        goods1 = findViewById(R.id.goods1);

        tags_ll = (AutoWrapViewGroup) findViewById(R.id.tags_ll);
        tags_ll.setView_h_margin(getResources().getDimensionPixelSize(R.dimen.padding_tab_drawable));
        tags_ll.setView_v_margin(getResources().getDimensionPixelSize(R.dimen.padding_tab_drawable));
        tags_ll2 = (AutoWrapViewGroup) findViewById(R.id.tags_ll2);
        tags_ll2.setView_h_margin(getResources().getDimensionPixelSize(R.dimen.padding_tab_drawable));
        tags_ll2.setView_v_margin(getResources().getDimensionPixelSize(R.dimen.padding_tab_drawable));
        // Keeps the second tag group to one row, unlike tags_ll, which has no row limit set.
        tags_ll2.setRow_num(1);
        purchase_info = findViewById(R.id.purchase_info_rl);
    }

    /**
     * Stores the activity and an inflater for later callbacks, then starts the detail request; the
     * reply arrives in handleSuccessResponse.
     */
    @Override
    protected void initData() {
        super.initData();
        activity = this;
        inflate = LayoutInflater.from(mApplication);
        purchase_id = getIntent().getStringExtra("purchase_id");
        setTitleBarText("采购详情");
        // When the intent carries no id, a fixed id is used so the request still has one.
        if (purchase_id == null) {
            purchase_id = "500";
        }
        // Rows stay hidden until the detail response shows one per item.
        goods5.setVisibility(View.GONE);
        goods4.setVisibility(View.GONE);
        goods3.setVisibility(View.GONE);
        goods2.setVisibility(View.GONE);
        goods1.setVisibility(View.GONE);
        requestPurchaseDetail();
    }

    /**
     * The cancel button only closes the dialog; the confirm button runs the given listener, and
     * the callers shown here dismiss the dialog inside that listener themselves.
     */
    public void showTipDialog(String tip, String buttonText, View.OnClickListener onClickListener) {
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
        bt_sure.setText(buttonText);
        bt_cancel.setText("我知道了");
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
            }
        });
        bt_sure.setOnClickListener(onClickListener);
        tipDialog.show();
    }

    /**
     * Login is checked before the request: without a stored login response the user gets a toast
     * and the login screen, and no request is sent.
     */
    @Override
    protected void setListener() {
        my_baojia_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(activity, "10702,");
                if (UserHelper.getUserLoginResponse() == null) {
                    ToastHelper.toastShort(R.string.no_login_tip);
                    LoginActivity.launch(activity);
                    return;
                }
                AllowQuoteRequest allowQuoteRequest = new AllowQuoteRequest(this);
                allowQuoteRequest.setPurchaseid(purchase_id);
                // The result arrives in handleSuccessResponse as an AllowQuoteResponse.
                allowQuoteRequest.start(new ResponseListener(PurchaseDetailActivity.this, true));
            }
        });


    }

    /**
     * The int id is sent as a string, and the request type is always 1 here.
     */
    private void requestInquiryQuoteStat(int purchase_id) {
        InquiryQuoteCheckRequest inquiryQuoteCheckRequest = new InquiryQuoteCheckRequest(this);
        inquiryQuoteCheckRequest.setId(purchase_id + "");
        inquiryQuoteCheckRequest.setType(1);
        inquiryQuoteCheckRequest.start(new ResponseListener(this, true));
    }

    private void requestPurchaseDetail() {
        PurchaseDetailRequest request = new PurchaseDetailRequest(this);
        request.setPurchase_id(purchase_id);
        request.start(new ResponseListener(this, true));

    }

    /**
     * Dispatches on the concrete response class; a response of any other type is ignored.
     */
    @Override
    public void handleSuccessResponse(BaseResponse baseResponse) {
        if (baseResponse instanceof PurchaseDetailResponse) {
            PurchaseDetailResponse baseRes = (PurchaseDetailResponse) baseResponse;
            // A missing data body skips the view update, but onDataLoadFinished is still called.
            if (baseRes.data != null) {
                PurchaseEntity data = baseRes.data;
                setDataInView(data);
            }
            onDataLoadFinished();
        } else if (baseResponse instanceof InquiryQuoteCheckResponse) {
            InquiryQuoteCheckResponse baseRes = (InquiryQuoteCheckResponse) baseResponse;
            // Storing chat_id lets later quote clicks open the chat without another check.
            chat_id = baseRes.data;
            // purchase_id must parse as an int here and in the zero-result branch below.
            int purchaseid = Integer.valueOf(purchase_id);
            // The chat opens only when the check came from the quote-button path that set go2Chat.
            if (go2Chat) {
                ChatActivity.launch(activity, chat_id, "",
                        1, title, 0L, purchaseid, UserHelper.getUserid(), 0, purchaserId);
            }
        } else if (baseResponse instanceof AllowQuoteResponse) {
            AllowQuoteResponse response = (AllowQuoteResponse)baseResponse;

            // Any non-zero code blocks the chat. Codes 101 and 102 share the button and its target
            // and differ only in the tip text; 103 and 104 each lead to their own screen; any
            // other non-zero code shows nothing.
            if (response.data != 0) {
                String tip;
                if (response.data == 101 || response.data == 102) {
                    if (response.data == 101) tip = getResources().getString(R.string.allow_quote_tip1);
                    else  tip = getResources().getString(R.string.allow_quote_tip2);
                    showTipDialog(tip, "了解农采通", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    NongCaiTongActivity.launch(mActivity);
                                    tipDialog.dismiss();
                                }
                            });
                }
                else if (response.data == 103) {
                    tip = getResources().getString(R.string.allow_quote_tip3);
                    showTipDialog(tip, "立即开通", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MyBasicSettingActivity.launch(mActivity);
                            tipDialog.dismiss();
                        }
                    });
                } else if (response.data == 104) {
                    tip = getResources().getString(R.string.allow_quote_tip4);
                    showTipDialog(tip, "我的产品", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MyGoodsListActivity.launch(mActivity, false);
                            tipDialog.dismiss();
                        }
                    });
                }
            }
            else {
                // Code 0 allows the quote: the chat opens at once if chat_id is known, otherwise
                // the inquiry-quote check fetches it first.
                int purchaseid = Integer.valueOf(purchase_id);
                if (chat_id != 0) {
                    ChatActivity.launch(activity, chat_id, "",
                            1, title, 0L, purchaseid, UserHelper.getUserid(), 0, purchaserId);
                } else {
                    go2Chat = true;
                    requestInquiryQuoteStat(purchaseid);
                }
            }
        }
    }

    /**
     * All rows are hidden first, so a response with fewer items than an earlier one does not leave
     * stale rows visible.
     */
    private void setDataInView(final PurchaseEntity data) {
        goods5.setVisibility(View.GONE);
        goods4.setVisibility(View.GONE);
        goods3.setVisibility(View.GONE);
        goods2.setVisibility(View.GONE);
        goods1.setVisibility(View.GONE);
        if (data.title != null) {
            title = data.title;
            setTitleBarText(data.title);
        }

        List<PurchaseDetailBean> purchaseDetailList = data.purchaseDetail;
        // i is a 1-based item counter. For example, 2 items make rows 1 and 2 visible and rows 3
        // to 5 stay hidden; with 7 items the sixth and seventh are counted but not shown.
        int i = 1;
        for (PurchaseDetailBean purchaseDetailBean : purchaseDetailList) {
            if (i == 1) {
                goods1.setVisibility(View.VISIBLE);
                name_1_tv.setText(purchaseDetailBean.productName);
                // The count text is the number followed by the unit, e.g. "20" and "kg" give
                // "20kg"; when num is null the count view keeps its previous text.
                if (purchaseDetailBean.num != null) {
                    count_1_tv.setText(purchaseDetailBean.num + purchaseDetailBean.unit);
                }

            }
            if (i == 2) {
                goods2.setVisibility(View.VISIBLE);
                name_2_tv.setText(purchaseDetailBean.productName);
                if (purchaseDetailBean.num != null) {
                    count_2_tv.setText(purchaseDetailBean.num + purchaseDetailBean.unit);
                }

            }
            if (i == 3) {
                goods3.setVisibility(View.VISIBLE);
                name_3_tv.setText(purchaseDetailBean.productName);
                if (purchaseDetailBean.num != null) {
                    count_3_tv.setText(purchaseDetailBean.num + purchaseDetailBean.unit);
                }

            }
            if (i == 4) {
                goods4.setVisibility(View.VISIBLE);
                name_4_tv.setText(purchaseDetailBean.productName);
                if (purchaseDetailBean.num != null) {
                    count_4_tv.setText(purchaseDetailBean.num + purchaseDetailBean.unit);

                }

            }
            if (i == 5) {
                goods5.setVisibility(View.VISIBLE);
                name_5_tv.setText(purchaseDetailBean.productName);
                if (purchaseDetailBean.num != null) {
                    count_5_tv.setText(purchaseDetailBean.num + purchaseDetailBean.unit);
                }
            }
            i++;
        }


        // Drops the time of day, keeping only year, month and day in the same order.
        String beginTime = TimeUtil.transformTimeFormat(data.beginTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        String endTime = TimeUtil.transformTimeFormat(data.endTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        start_time_tv.setText(beginTime);
        end_time_tv.setText(endTime);

        shuo_ming_tv.getSettings().setDefaultTextEncodingName("UTF-8");
        // Wraps the description in a left-aligned, black, 14px div so the web view matches the
        // page style.
        StringBuffer re = new StringBuffer();
        re.append("<div style='color: #000000;  font-size: 14px; text-align: left; '> ");
        re.append(data.description);
        re.append("\t</div>");
        String htmlCode = re.toString();
        // loadData treats its content as URL-encoded, so "%" and "#" are escaped. "%" must be
        // replaced first: in the other order, the "%23" made from "#" would become "%2523".
        shuo_ming_tv.loadData(htmlCode.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);

        phone_tv.setText(data.linkTelephone);
        address_tv.setText(data.address);
        person_name_tv.setText(data.linkman);
        // Each tag is inflated with tags_ll as parent but not attached, then added explicitly; a
        // null or empty list shows one placeholder tag.
        List<BaseTag> tags = data.tags;
        if (tags != null && tags.size() > 0) {
            for (BaseTag tag : tags) {
                TextView title = (TextView) inflate.inflate(R.layout.text_tag, tags_ll, false);
                title.setText(tag.name);
                tags_ll.addView(title);
            }
        } else {
            TextView title = (TextView) inflate.inflate(R.layout.text_tag, tags_ll, false);
            title.setText("暂无标签");
            tags_ll.addView(title);
        }

        // Only the number is coloured orange, e.g. a quoteCounts of 3 shows an orange "3" before
        // the fixed label; the visit and intent-order counts below follow the same pattern.
        String bjhtmlcode = "<font color='#f06600'>";
        bjhtmlcode += data.quoteCounts;
        bjhtmlcode += "</font>次报价";

        String vistiCountshtmlcode = "<font color='#f06600'>";
        vistiCountshtmlcode += data.vistiCounts;
        vistiCountshtmlcode += "</font>次点击";

        String purposeOrderhtmlcode = "<font color='#f06600'>";
        purposeOrderhtmlcode += data.purposeOrderCounts;
        purposeOrderhtmlcode += "</font>个意向单";

        baojia_tv.setText(Html.fromHtml(bjhtmlcode));
        dianji_tv.setText(Html.fromHtml(vistiCountshtmlcode));
        yx_tv.setText(Html.fromHtml(purposeOrderhtmlcode));
        // Kept in a field because the chat launches in handleSuccessResponse need it after this
        // method returns.
        purchaserId = data.purchaserId;
        // The click logs an analytics event, then opens the purchaser page with the id converted
        // to a string.
        purchase_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(activity, "10701,,");
                PurchaserInfoActivity.launch(activity, data.purchaserId + "");
            }
        });


        // The empty listener replaces the one from setListener, so no login check or allow-quote
        // request runs for the user's own purchase.
        if (data.isMyself) {
            my_baojia_tv.setBackgroundResource(R.color.text_hint_color);
            // 自己发布的采购不能报价，点击无响应
            my_baojia_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });
        }
    }

    /**
     * Sets the floating button's bottom margin from a dimension resource.
     */
    @Override
    public int getFABMarginBottom() {
        return getResources().getDimensionPixelSize(R.dimen.action_button_margin_bottom);
    }
}
