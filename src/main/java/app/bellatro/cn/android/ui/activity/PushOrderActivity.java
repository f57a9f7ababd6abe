/*
 * Shows a queue of pushed purchase orders one at a time, taking the list from the intent extra
 * "data" and treating element 0 as the current order. flush() draws the head of the list, restarts
 * a countdown for it and asks for its purchase counts. Skipping through the dialog, opening a chat
 * or letting the countdown end removes the head and calls flush() again. Once the list is empty, a
 * button back to the home screen appears instead. The chat button first asks whether quoting is
 * allowed, and handleSuccessResponse chains that answer into the inquiry request and then into
 * ChatActivity. Leaving by the back key or the title-bar back goes through a confirmation dialog.
 */
package app.bellatro.cn.android.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bellatro.cn.R;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.message.CheckAllowQuoteRequest;
import app.bellatro.cn.services.message.InquiryQuoteCheckRequest;
import app.bellatro.cn.services.model.entity.GoodsEntity;
import app.bellatro.cn.services.model.entity.PushOrderEntity;
import app.bellatro.cn.services.model.response.CheckAllowQuoteResponse;
import app.bellatro.cn.services.model.response.InquiryQuoteCheckResponse;
import app.bellatro.cn.services.model.response.PurchaseQuotesResponse;
import app.bellatro.cn.services.myorder.GetPurchaseCountsRequest;
import app.bellatro.cn.services.myorder.InterestingRequest;
import app.bellatro.cn.services.user.UserHelper;

import java.util.ArrayList;

import org.hm.aloha.android.ui.HomeActivity;
import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.framework.network.BaseResponse;

public class PushOrderActivity extends TitleBarActivity {

    /**
     * Pending orders, head first. The list only shrinks, through remove(0) in the skip dialog,
     * after a chat is opened and when the countdown ends.
     */
    ArrayList<PushOrderEntity> pushOrderEntities = new ArrayList<PushOrderEntity>();
    private Dialog backDialog;
    TextView tv_orderNumber;
    TextView tv_title;
    TextView tv_limit;
    TextView tv_productNum;
    TextView tv_categoryName;
    TextView tv_persons;
    TextView tv_time;
    TextView tv_marginPrice;
    Button bt_uninteresting;
    Button bt_chat;
    Button bt_seeOthers;
    LinearLayout ll_content;
    TextView tv_number_tip;
    /**
     * The single countdown for the current order. flush() cancels it before starting a new one, so
     * only one timer at a time can remove the head.
     */
    TimeCount time;
    Dialog dialog;
    int chat_id = 0;
    /**
     * title, purchaserId and purchase_id are copied from the current order in flush() and passed
     * to the requests and to ChatActivity when the user chooses to chat.
     */
    String title;
    int purchaserId = 0;
    int purchase_id = 0;
    int purchaseNum = 0;
    long startTime = 0;
    long endTime = 0;
    /**
     * Size of the list at start, kept as the fixed total of the "current/total" tip while the list
     * shrinks.
     */
    int maxCount = 0;
    /**
     * Reused for every order: flush() overwrites its images, id and title with the current order's
     * product before it is handed to ChatActivity.
     */
    GoodsEntity goodsEntity = new GoodsEntity();

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_push_order;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content comes from the intent extras rather than from a request, so loading is reported
        // finished right away.
        onDataLoadFinished();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its onFinish cannot remove an order and redraw views after the
        // activity is gone.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }


    @Override
    protected void initViews() {
        super.initViews();
        setTitleBarText("委托采购订单");
        if (getIntent().getExtras() != null) {
            // Without extras the list stays empty, and the flush() at the end of this method shows
            // the empty state directly.
            pushOrderEntities = (ArrayList<PushOrderEntity>) getIntent().getExtras().get("data");
        }
        maxCount = pushOrderEntities.size();
        startTime = System.currentTimeMillis();
        tv_orderNumber = (TextView) findViewById(R.id.tv_orderNumber);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_limit = (TextView) findViewById(R.id.tv_limit);
        tv_productNum = (TextView) findViewById(R.id.tv_productNum);
        tv_categoryName = (TextView) findViewById(R.id.tv_categoryName);
        tv_persons = (TextView) findViewById(R.id.tv_persons);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_marginPrice = (TextView) findViewById(R.id.tv_marginPrice);
        bt_uninteresting = (Button) findViewById(R.id.bt_uninteresting);
        bt_chat = (Button) findViewById(R.id.bt_chat);
        bt_seeOthers = (Button) findViewById(R.id.bt_seeOthers);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        tv_number_tip = (TextView) findViewById(R.id.tv_number_tip);
        bt_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quote-permission check and the interest mark are started together. Only the
                // permission answer is acted on, in handleSuccessResponse, where an allowed quote
                // leads to the inquiry request and then to the chat.
                CheckAllowQuoteRequest request = new CheckAllowQuoteRequest(PushOrderActivity.this);
                request.setPurchseId(pushOrderEntities.get(0).getPurchaseId());
                request.start(new ResponseListener(PushOrderActivity.this, true));
                InterestingRequest interestingRequest = new InterestingRequest(PushOrderActivity.this);
                interestingRequest.setPurchase_id(purchase_id);
                interestingRequest.start(new ResponseListener(PushOrderActivity.this, true));
            }
        });

        bt_uninteresting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The head is removed only when the user confirms in the dialog; dismissing it any
                // other way keeps the current order.
                showOrderDialog("点击下一个后，当前订单将被关闭！", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pushOrderEntities.remove(0);
                        flush();
                        orderDialog.dismiss();
                    }
                });
            }
        });


        // Draws the first order, or the empty state, once all views and listeners are bound.
        flush();
    }

    private void queryPurchaseNum(long purchase_id) {
        GetPurchaseCountsRequest request = new GetPurchaseCountsRequest(this);
        request.setPurchase_id(purchase_id);
        request.start(new ResponseListener(this, true));
    }

    /**
     * Renders the head of pushOrderEntities, or the empty state when none are left. Callers remove
     * the head before calling, so each call shows the next order.
     */
    private void flush() {

        if (pushOrderEntities.size() == 0) {
            if (time != null) {
                time.cancel();
            }
            // In the empty state the counter shows 0 and the tip shows total/total, e.g. 5/5 when
            // five orders were pushed.
            tv_orderNumber.setText(pushOrderEntities.size() + "");
            tv_number_tip.setText("当前订单" + maxCount + "/" + maxCount + ",剩余");
            tv_title.setText("没有更多订单了");
            ll_content.setVisibility(View.GONE);
            bt_seeOthers.setVisibility(View.VISIBLE);
            bt_seeOthers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.launch(PushOrderActivity.this, 1);
                    finish();
                }
            });
        } else {
            ll_content.setVisibility(View.VISIBLE);
            bt_seeOthers.setVisibility(View.GONE);
            // The counter shows how many orders follow the current one. Example: maxCount 5 with 5
            // entries gives counter 4 and tip 1/5; with one entry left it gives 0 and 5/5.
            tv_orderNumber.setText((pushOrderEntities.size() - 1) + "");
            if (pushOrderEntities.size() - 1 == 0) {
                // With only the current order left there is nothing to skip to, so the skip button
                // is hidden. It is never made visible again, because the list cannot grow.
                bt_uninteresting.setVisibility(View.GONE);
            }
            tv_number_tip.setText("当前订单" + (maxCount - (pushOrderEntities.size() - 1)) + "/" + maxCount + ",剩余");
            tv_title.setText(pushOrderEntities.get(0).getPurchaseTitle());
            tv_categoryName.setText(pushOrderEntities.get(0).getProductName());
            tv_productNum.setText(pushOrderEntities.get(0).getNum() + pushOrderEntities.get(0).getUnit());
            tv_marginPrice.setText(pushOrderEntities.get(0).getPurchasingGold() + "元");
            tv_limit.setText("（限制" + pushOrderEntities.get(0).getLimitNum() + "人）");
            if (time != null) {
                time.cancel();
            }
            endTime = System.currentTimeMillis();
            // The order's remaining seconds are turned into milliseconds with a one-second tick;
            // e.g. "90" gives 90000 ms and about 90 ticks.
            time = new TimeCount(Integer.parseInt(pushOrderEntities.get(0).getSurplusSeconds()) * 1000, 1000);
            time.start();
            // Shows the limit number until a PurchaseQuotesResponse replaces it with a quote
            // count.
            tv_persons.setText(pushOrderEntities.get(0).getLimitNum());
            purchaserId = Integer.parseInt(pushOrderEntities.get(0).getBuyerId());
            purchase_id = Integer.parseInt(pushOrderEntities.get(0).getPurchaseId());
            title = pushOrderEntities.get(0).getPurchaseTitle();
            // Asks for this order's purchase counts; the answer arrives through
            // handleSuccessResponse.
            queryPurchaseNum(Long.parseLong(pushOrderEntities.get(0).getPurchaseId()));
            goodsEntity.images = pushOrderEntities.get(0).getProductImages();
            goodsEntity.id = Integer.parseInt(pushOrderEntities.get(0).getProductId());
            goodsEntity.title = pushOrderEntities.get(0).getSellProductName();
        }


    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        // Every request started here reports to this one method, so it branches on the response
        // type.
        if (baseRes instanceof InquiryQuoteCheckResponse) {
            InquiryQuoteCheckResponse baseRess = (InquiryQuoteCheckResponse) baseRes;
            chat_id = baseRess.data;
            // Opens the chat with the current order's data, then advances, so returning from the
            // chat shows the next order.
            ChatActivity.launchFromPush(PushOrderActivity.this, chat_id, "", 1, title, 0, purchase_id, UserHelper.getUserid(), 0, purchaserId, goodsEntity);
            pushOrderEntities.remove(0);
            flush();
        } else if (baseRes instanceof PurchaseQuotesResponse) {
            PurchaseQuotesResponse response = (PurchaseQuotesResponse) baseRes;
            // Only the first data element's quote count is shown.
            tv_persons.setText("" + response.data.get(0).getQuoteNum());
        } else if (baseRes instanceof CheckAllowQuoteResponse) {
            CheckAllowQuoteResponse response = (CheckAllowQuoteResponse) baseRes;
            // If quoting is allowed, the inquiry check continues for the current purchase_id. If
            // not, the server message is shown: code 1 makes the confirm button open
            // NongCaiTongActivity, and any other code makes it only dismiss the dialog.
            if (response.data.isAllowQuote()) {
                requestInquiryQuoteStat(purchase_id);
            } else {
                if (response.data.getCode() == 1) {
                    showOrderDialog(response.data.getMessage(), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(PushOrderActivity.this, NongCaiTongActivity.class));
                            orderDialog.dismiss();
                        }
                    });
                } else {
                    showOrderDialog(response.data.getMessage(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderDialog.dismiss();
                        }
                    });
                }

            }
        }
    }

    private void requestInquiryQuoteStat(int purchase_id) {
        InquiryQuoteCheckRequest inquiryQuoteCheckRequest = new InquiryQuoteCheckRequest(this);
        inquiryQuoteCheckRequest.setId(purchase_id + "");
        // The type is fixed to 1, and the id is sent as a decimal string.
        inquiryQuoteCheckRequest.setType(1);
        inquiryQuoteCheckRequest.start(new ResponseListener(this, true));
    }


    /**
     * Countdown for the current order: each tick rewrites the remaining-time text, and finishing
     * drops the order and advances.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Expiry removes the head just as a skip would, and flush() then starts the next
            // order's countdown.
            pushOrderEntities.remove(0);
            flush();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining whole seconds into days, hours, minutes and seconds. Example:
            // 3725000 ms gives 3725 s, which is 0 days, 1 hour, 2 minutes and 5 seconds, shown
            // with no day part.
            long countSecond = millisUntilFinished / 1000;
            long day = countSecond / 24 / 3600;
            long hour = countSecond % (24 * 3600) / 3600;
            long minute = countSecond % 3600 / 60;
            long second = countSecond % 60;
            String time = "";
            time += (day == 0 ? "" : day + "天");
            // A zero unit is left out only while the total is below that unit. For example, 59 s
            // shows seconds only, but 3600 s shows 1 hour, 0 minutes and 0 seconds.
            time += (hour == 0 && countSecond < 3600 ? "" : hour + "小时");
            time += (minute == 0 && countSecond < 60 ? "" : minute + "分钟");
            time += second + "秒后订单失效，请立即报价！";
            tv_time.setText(time);
            // When a tick reports under one second left, both buttons are switched to a toast
            // saying the order has expired.
            if (countSecond == 0) {
                bt_uninteresting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(PushOrderActivity.this, "订单已失效", Toast.LENGTH_SHORT).show();
                    }
                });
                bt_chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(PushOrderActivity.this, "订单已失效", Toast.LENGTH_SHORT).show();
                    }
                });
            }


        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back-key press (ACTION_DOWN) is intercepted. Returning true keeps the system
        // from closing the activity, which then closes only through the dialog's confirm button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Ask for confirmation before leaving the page
            backDialog = new Dialog(this, R.style.dialog);
            backDialog.setContentView(R.layout.dialog_order);
            final TextView tv_tip = (TextView) backDialog.findViewById(R.id.tv_tip);
            final Button bt_cancel = (Button) backDialog.findViewById(R.id.bt_cancel);
            final Button bt_sure = (Button) backDialog.findViewById(R.id.bt_sure);
            tv_tip.setText("确定退出吗？");
            bt_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    backDialog.dismiss();
                }
            });
            bt_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    backDialog.dismiss();
                }
            });
            backDialog.show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The title-bar back button gets the same confirmation dialog as the back key.
     */
    @Override
    public void onBackClick(View view) {
        // Ask for confirmation before leaving the page
        backDialog = new Dialog(this, R.style.dialog);
        backDialog.setContentView(R.layout.dialog_order);
        final TextView tv_tip = (TextView) backDialog.findViewById(R.id.tv_tip);
        final Button bt_cancel = (Button) backDialog.findViewById(R.id.bt_cancel);
        final Button bt_sure = (Button) backDialog.findViewById(R.id.bt_sure);
        tv_tip.setText("确定退出吗？");
        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                backDialog.dismiss();
            }
        });
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                backDialog.dismiss();
            }
        });
        backDialog.show();
    }

}
