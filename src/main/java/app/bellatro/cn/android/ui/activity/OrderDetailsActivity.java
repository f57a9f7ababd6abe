/*
 * Shows the details of one order and offers the actions allowed for its status and for the
 * viewer's role as buyer or seller. initViews binds the widgets, and initData reads the order id
 * and role from the launching intent and starts a details request. handleSuccessResponse hands the
 * returned entity to flushView. flushView fills the text fields and, by order status, sets the
 * text, visibility and click targets of the three action buttons. Cancel and confirm-receipt
 * actions start further requests, and a successful reply to those shows a toast and closes the
 * screen.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bellatro.cn.R;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.entity.MyOrderDetailsEntity;
import app.bellatro.cn.services.model.entity.ReceiptAddressEntity;
import app.bellatro.cn.services.model.response.GetReceiptAddressDetailsResponse;
import app.bellatro.cn.services.model.response.MyOrderDetailsResponse;
import app.bellatro.cn.services.myorder.CancelOrderRequest;
import app.bellatro.cn.services.myorder.GetOrderDetailsRequest;
import app.bellatro.cn.services.myorder.SureReceiptOrderRequest;
import app.bellatro.cn.services.user.UserHelper;

import com.android.volley.toolbox.NetworkImageView;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.RequestManager;

public class OrderDetailsActivity extends TitleBarActivity {
    /**
     * 收货地址
     */
    TextView tv_receiptAddress;
    /**
     * 收货人
     */
    TextView tv_receiptName;
    /**
     * 电话
     */
    TextView tv_receiptPhone;
    /**
     * 供货商名
     */
    TextView tv_shopTitle;
    /**
     * 订单状态
     */
    TextView tv_status;
    /**
     * 商品名
     */
    TextView tv_productTitle;
    /**
     * 商品图片
     */
    NetworkImageView img_orderProduct;
    /**
     * 商品数量
     */
    TextView tv_productAmount;
    /**
     * 商品价格
     */
    TextView tv_productPrice;
    /**
     * 合计
     */
    TextView tv_total;
    /**
     * The three action buttons are reused across statuses: flushView gives bt_red the role's main
     * action (such as pay, change price, ship or confirm receipt), bt_green the contract screens,
     * and bt_gray the cancel-order dialog for every status, with only its visibility changing.
     */
    Button bt_red, bt_green, bt_gray;
    /**
     * 地址图标
     */
    ImageView img_address;
    /**
     * 备注图标
     */
    ImageView img_remark;
    /**
     * tip 暂无收货地址
     */
    TextView tv_noAddressTip;
    /**
     * 收货信息
     */
    RelativeLayout rl_haveAddress;
    /**
     * 小额订单
     */
    LinearLayout ll_small;
    /**
     * 订单编号
     */
    TextView tv_orderId;
    /**
     * 辅助信息
     */
    EditText et_leaveWords;
    /**
     * 创建时间
     */
    TextView tv_createTime;
    /**
     * 发票信息
     */
    TextView tv_invoiceInfo;

    /**
     * Filled from intent extras in initData; if the intent carries no extras it stays 0 and the
     * details request is still sent with id 0.
     */
    private long orderId = 0;
    /*是否是买家*/
    boolean isBuyer = false;

    /**
     * Layout resource for this screen; every id looked up in initViews is expected to exist in it.
     */
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_order_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds every widget field; flushView reads these fields, so this must have run before a
     * details response arrives.
     */
    @Override
    protected void initViews() {
        super.initViews();
        setTitleBarText("订单详情");
        tv_orderId = (TextView) findViewById(R.id.tv_orderId);
        tv_createTime = (TextView) findViewById(R.id.tv_createTime);
        tv_noAddressTip = (TextView) findViewById(R.id.tv_noAddressTip);
        rl_haveAddress = (RelativeLayout) findViewById(R.id.rl_haveAddress);
        tv_receiptName = (TextView) findViewById(R.id.tv_receiptName);
        tv_receiptAddress = (TextView) findViewById(R.id.tv_receiptAddress);
        tv_receiptPhone = (TextView) findViewById(R.id.tv_receiptPhone);
        tv_shopTitle = (TextView) findViewById(R.id.tv_shopTitle);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_productTitle = (TextView) findViewById(R.id.tv_productTitle);
        tv_productAmount = (TextView) findViewById(R.id.tv_productAmount);
        tv_productPrice = (TextView) findViewById(R.id.tv_productPrice);
        tv_total = (TextView) findViewById(R.id.tv_total);
        img_address = (ImageView) findViewById(R.id.img_address);
        // INVISIBLE rather than GONE hides the address icon but keeps its space in the layout.
        img_address.setVisibility(View.INVISIBLE);
        img_remark = (ImageView) findViewById(R.id.img_remark);
        img_orderProduct = (NetworkImageView) findViewById(R.id.img_orderProduct);
        bt_red = (Button) findViewById(R.id.bt_red);
        bt_green = (Button) findViewById(R.id.bt_green);
        bt_gray = (Button) findViewById(R.id.bt_gray);
        ll_small = (LinearLayout) findViewById(R.id.ll_small);
        et_leaveWords = (EditText) findViewById(R.id.et_leaveWords);
        tv_invoiceInfo = (TextView) findViewById(R.id.tv_invoiceInfo);

        // The small-order block stays collapsed unless flushView finds order type 6.
        ll_small.setVisibility(View.GONE);
        // The remark box only displays the stored user remark and takes no input focus.
        et_leaveWords.setFocusable(false);
    }

    @Override
    protected void initData() {
        super.initData();

        // getLong yields 0 when the key is absent, and the isBuyer default of true applies only
        // when extras exist but omit that key.
        if (getIntent().getExtras() != null) {
            orderId = getIntent().getExtras().getLong("orderId");
            isBuyer = getIntent().getExtras().getBoolean("isBuyer", true);
        }

        // The reply is expected as a MyOrderDetailsResponse, which handleSuccessResponse passes on
        // to flushView.
        GetOrderDetailsRequest getOrderDetailsRequest = new GetOrderDetailsRequest(this);
        getOrderDetailsRequest.setId(orderId);
        getOrderDetailsRequest.start(new ResponseListener(this, true));
    }

    /**
     * Renders one order entity into the bound views and attaches click listeners that capture this
     * entity, so later clicks act on the data from this call.
     */
    private void flushView(final MyOrderDetailsEntity orderDetailsEntity) {
        tv_orderId.setText("订单编号:" + orderDetailsEntity.getId());
        tv_createTime.setText("创建时间:" + orderDetailsEntity.getOrderdate());
        // An empty recipient name is treated as no address. Both views switch only between VISIBLE
        // and INVISIBLE, so neither collapses the layout.
        if (TextUtils.isEmpty(orderDetailsEntity.getShipto())) {//没收货地址
            tv_noAddressTip.setVisibility(View.VISIBLE);
            rl_haveAddress.setVisibility(View.INVISIBLE);
        } else {//有收货地址
            tv_noAddressTip.setVisibility(View.INVISIBLE);
            rl_haveAddress.setVisibility(View.VISIBLE);

            tv_receiptName.setText(orderDetailsEntity.getShipto());
            tv_receiptPhone.setText(orderDetailsEntity.getCellphone());
            // Region and street are joined with no separator, e.g. region "AB" and address "12
            // Road" show as "AB12 Road".
            tv_receiptAddress.setText(orderDetailsEntity.getRegionfullname() + orderDetailsEntity.getAddress());
        }

        // A non-buyer sees the buyer's user name, linked to the purchaser screen with the user id
        // passed as a string. A buyer sees the shop name, linked to the supplier screen.
        if (!isBuyer) {
            tv_shopTitle.setText(orderDetailsEntity.getUsername());
            img_remark.setVisibility(View.GONE);
            tv_shopTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(OrderDetailsActivity.this, PurchaserInfoActivity.class)
                            .putExtra("purch_id", "" + orderDetailsEntity.getUserid()));
                }
            });
        } else {
            img_remark.setVisibility(View.VISIBLE);
            // Appending "" turns a null shop name into the text "null" instead of passing null to
            // setText.
            tv_shopTitle.setText(orderDetailsEntity.getShopname() + "");
            tv_shopTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isUserId is true only when the shop id equals the logged-in user's id from
                    // UserHelper; the shop id itself is sent as a string.
                    startActivity(
                            new Intent(OrderDetailsActivity.this, SupplierDetailActivity.class)
                                    .putExtra("supplier_id", orderDetailsEntity.getShopid() + "")
                                    .putExtra("isUserId", orderDetailsEntity.getShopid() == UserHelper.getUserid())
                    );
                }
            });
        }

        // Only the first order item is shown, so the item list must hold at least one entry;
        // get(0) on an empty list throws IndexOutOfBoundsException.
        tv_productPrice.setText("￥" + orderDetailsEntity.getOrderiteminfo().get(0).getSaleprice());
        tv_productTitle.setText(orderDetailsEntity.getOrderiteminfo().get(0).getProductname());
        tv_productAmount.setText("x" + orderDetailsEntity.getOrderiteminfo().get(0).getQuantity());
        RequestManager.setImageUrl(orderDetailsEntity.getOrderiteminfo().get(0).getThumbnailsurl(), img_orderProduct, R.drawable.list_moren_200);
        // Example: quantity 3, unit "箱" and product total 150 give "共3箱，合计： ￥150"; the total comes
        // from the order, not from price times quantity.
        tv_total.setText("共" + orderDetailsEntity.getOrderiteminfo().get(0).getQuantity()
                + orderDetailsEntity.getOrderiteminfo().get(0).getUnit()
                + "，合计： ￥" + orderDetailsEntity.getProducttotalamount());

        // A status not listed below matches no case, so buttons and status text keep whatever
        // state the layout or an earlier call left them in.
        int status = orderDetailsEntity.getOrderstatus();
        switch (status) {
            // Awaiting payment: all three buttons are shown first, and the non-buyer branch below
            // then hides bt_red again.
            case 1://待付款
                bt_red.setVisibility(View.VISIBLE);
                bt_gray.setVisibility(View.VISIBLE);
                bt_green.setVisibility(View.VISIBLE);

                bt_green.setText("查看合同");
                bt_green.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(
                                new Intent(OrderDetailsActivity.this, ContractDetailsActivity.class)
                                        .putExtra("agreementId", orderDetailsEntity.getAgreementId())
                                        .putExtra("agreementStatus", orderDetailsEntity.getAgreementStatus())
                                        .putExtra("isBuyer", isBuyer)
                        );
                    }
                });


                bt_gray.setText("取消订单");

                if (isBuyer) {
                    bt_red.setText("立即付款");
                    bt_red.setOnClickListener(new View.OnClickListener() {//立即付款或完善复订单信息
                        @Override
                        public void onClick(View v) {
                            // A missing recipient means the order still needs completing, so the
                            // buyer goes to the matching confirm screen (the small-order one for
                            // type 6). Otherwise the whole entity goes to the payment screen as
                            // "data", which requires it to be Serializable or Parcelable.
                            if (TextUtils.isEmpty(orderDetailsEntity.getShipto())) {//进入完善订单保存
                                if (orderDetailsEntity.getOrdertype() == 6) {
                                    startActivity(new Intent(OrderDetailsActivity.this, SmallOrderMakeSureActivity.class)
                                            .putExtra("orderId", orderDetailsEntity.getId()));
                                } else {
                                    startActivity(new Intent(OrderDetailsActivity.this, OrderMakeSureActivity.class)
                                            .putExtra("orderId", orderDetailsEntity.getId()));
                                }
                            } else {//进入付款
                                startActivity(new Intent(OrderDetailsActivity.this, OrderPayActivity.class)
                                        .putExtra("data", orderDetailsEntity));
                            }
                        }
                    });
                } else {
                    bt_red.setVisibility(View.GONE);
                    bt_red.setText("修改价格");
                    bt_red.setOnClickListener(new View.OnClickListener() {//修改报价
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(OrderDetailsActivity.this, OrderUpdatePriceActivity.class)
                                    .putExtra("orderId", orderDetailsEntity.getId()));
                        }
                    });
                }

                tv_status.setText(getResources().getString(R.string.order_Unpaid));

                break;
            // Awaiting shipment: cancel is hidden for both roles, and only the non-buyer gets the
            // ship action.
            case 2://待发货
                bt_green.setVisibility(View.VISIBLE);
                bt_gray.setVisibility(View.GONE);

                bt_green.setText("查看合同");
                bt_green.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(
                                new Intent(OrderDetailsActivity.this, ContractDetailsActivity.class)
                                        .putExtra("agreementId", orderDetailsEntity.getAgreementId())
                                        .putExtra("agreementStatus", orderDetailsEntity.getAgreementStatus())
                                        .putExtra("isBuyer", isBuyer)
                        );
                    }
                });

                if (isBuyer) {
                    bt_red.setVisibility(View.GONE);
                } else {
                    bt_red.setVisibility(View.VISIBLE);
                    bt_red.setText("立即发货");
                    bt_red.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(OrderDetailsActivity.this, OrderSendOutActivity.class)
                                    .putExtra("orderId", orderDetailsEntity.getId()));
                        }
                    });
                }

                tv_status.setText(getResources().getString(R.string.order_UnSend));

                break;
            // Awaiting receipt: only the buyer can confirm, and the confirm button asks first
            // through showOrderDialog.
            case 3://待收货
                bt_gray.setVisibility(View.GONE);
                bt_green.setVisibility(View.VISIBLE);

                bt_green.setText("查看合同");
                bt_green.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(
                                new Intent(OrderDetailsActivity.this, ContractDetailsActivity.class)
                                        .putExtra("agreementId", orderDetailsEntity.getAgreementId())
                                        .putExtra("agreementStatus", orderDetailsEntity.getAgreementStatus())
                                        .putExtra("isBuyer", isBuyer)
                        );
                    }
                });

                if (isBuyer) {
                    bt_red.setVisibility(View.VISIBLE);
                    bt_red.setText("确认收货");
                    bt_red.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showOrderDialog("确认收货吗?", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The confirm request sends the order id as a string plus the
                                    // current user name. The dialog is dismissed right after the
                                    // request starts, and a successful reply closes the screen
                                    // through handleSuccessResponse.
                                    SureReceiptOrderRequest receiptOrderRequest = new SureReceiptOrderRequest(OrderDetailsActivity.this);
                                    receiptOrderRequest.setId("" + orderDetailsEntity.getId());
                                    receiptOrderRequest.setUsername(UserHelper.getUserName());
                                    receiptOrderRequest.start(new ResponseListener(OrderDetailsActivity.this, true));

                                    orderDialog.dismiss();
                                }
                            });
                        }
                    });
                } else {
                    bt_red.setVisibility(View.GONE);
                }

                tv_status.setText(getResources().getString(R.string.order_UnReceipt));

                break;
            // Cancelled: only the contract button can remain, and it is hidden when
            // agreementStatus is 0.
            case 4://取消订单
                bt_red.setVisibility(View.GONE);
                bt_gray.setVisibility(View.GONE);
                bt_green.setVisibility(View.VISIBLE);

                bt_green.setText("查看合同");
                if (orderDetailsEntity.getAgreementStatus() == 0) {
                    bt_green.setVisibility(View.GONE);
                }
                bt_green.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(
                                new Intent(OrderDetailsActivity.this, ContractDetailsActivity.class)
                                        .putExtra("agreementId", orderDetailsEntity.getAgreementId())
                                        .putExtra("agreementStatus", orderDetailsEntity.getAgreementStatus())
                                        .putExtra("isBuyer", isBuyer)
                        );
                    }
                });

                tv_status.setText(getResources().getString(R.string.order_cancel));
                break;
            // Completed: only the contract view stays available.
            case 5://已完成
                bt_red.setVisibility(View.GONE);
                bt_gray.setVisibility(View.GONE);
                bt_green.setVisibility(View.VISIBLE);

                bt_green.setText("查看合同");
                bt_green.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(
                                new Intent(OrderDetailsActivity.this, ContractDetailsActivity.class)
                                        .putExtra("agreementId", orderDetailsEntity.getAgreementId())
                                        .putExtra("agreementStatus", orderDetailsEntity.getAgreementStatus())
                                        .putExtra("isBuyer", isBuyer)
                        );
                    }
                });
                tv_status.setText(getResources().getString(R.string.order_success));
                break;
            // Unsigned: a buyer may start a contract, with the order id passed as a string. A
            // non-buyer gets only the cancel button.
            case 10://未签约  发起合同
                if (isBuyer) {
                    bt_red.setVisibility(View.GONE);
                    bt_gray.setVisibility(View.VISIBLE);
                    bt_green.setVisibility(View.VISIBLE);

                    bt_green.setText("发起合同");
                    bt_green.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(OrderDetailsActivity.this, CreateContractActivity.class)
                                    .putExtra("orderId", orderDetailsEntity.getId() + ""));
                        }
                    });

                    bt_gray.setText("取消订单");

                } else {
                    bt_red.setVisibility(View.GONE);
                    bt_gray.setVisibility(View.VISIBLE);
                    bt_green.setVisibility(View.GONE);

                    bt_gray.setText("取消订单");
                }

                tv_status.setText(getResources().getString(R.string.order_status_UnSign));
                break;
            // Negotiating: both roles can cancel, and the green button opens either the contract
            // editor or the details screen, depending on who may edit.
            case 11://协商中
                bt_red.setVisibility(View.GONE);
                bt_gray.setVisibility(View.VISIBLE);
                bt_green.setVisibility(View.VISIBLE);

                bt_green.setText("编辑合同");
                bt_green.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Editing is allowed for a buyer at agreement status 4 and for a non-buyer
                        // at 2 or 3. For example, a non-buyer at status 3 gets
                        // EditContractActivity, while a buyer at status 3 gets
                        // ContractDetailsActivity.
                        int status = orderDetailsEntity.getAgreementStatus();
                        if ((isBuyer && status == 4)
                                || (!isBuyer && (status == 3 || status == 2))
                                ) {
                            startActivity(
                                    new Intent(OrderDetailsActivity.this, EditContractActivity.class)
                                            .putExtra("agreementId", orderDetailsEntity.getAgreementId())
                                            .putExtra("agreementStatus", orderDetailsEntity.getAgreementStatus())
                                            .putExtra("isBuyer", isBuyer)
                            );
                        } else {
                            startActivity(
                                    new Intent(OrderDetailsActivity.this, ContractDetailsActivity.class)
                                            .putExtra("agreementId", orderDetailsEntity.getAgreementId())
                                            .putExtra("agreementStatus", orderDetailsEntity.getAgreementStatus())
                                            .putExtra("isBuyer", isBuyer)
                            );
                        }
                    }
                });

                bt_gray.setText("取消订单");

                tv_status.setText(getResources().getString(R.string.order_status_communicate));
                break;
        }

        // Attached for every status, even where bt_gray is hidden. After confirmation the cancel
        // request carries the viewer's role, user name and order id, and a successful reply falls
        // to the generic branch of handleSuccessResponse.
        bt_gray.setOnClickListener(new View.OnClickListener() {//取消订单
            @Override
            public void onClick(View v) {
                showOrderDialog("确认取消订单吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CancelOrderRequest cancelOrderRequest = new CancelOrderRequest(this);
                        cancelOrderRequest.setPurchaser(isBuyer);
                        cancelOrderRequest.setUserName(UserHelper.getUserName());
                        cancelOrderRequest.setOrderId(orderDetailsEntity.getId());
                        cancelOrderRequest.start(new ResponseListener(OrderDetailsActivity.this, true));
                    }
                });
            }
        });


        // Order type 6 overrides the status branches: the contract button is hidden whatever the
        // status, and the remark and invoice block is shown.
        if (orderDetailsEntity.getOrdertype() == 6) {//小额订单
            bt_green.setVisibility(View.GONE);
            ll_small.setVisibility(View.VISIBLE);

            // An empty remark leaves the box with the text it already had.
            if (!TextUtils.isEmpty(orderDetailsEntity.getUserRemark())) {
                et_leaveWords.setText(orderDetailsEntity.getUserRemark());
            }
            // Invoice type 0 shows "no invoice", 1 a personal title and 2 the stored invoice
            // title; any other value leaves the field's text unchanged.
            if (orderDetailsEntity.getInvoicetype() == 0) {
                tv_invoiceInfo.setText("不开发票");
            } else if (orderDetailsEntity.getInvoicetype() == 1) {
                tv_invoiceInfo.setText("个人抬头");
            } else if (orderDetailsEntity.getInvoicetype() == 2) {
                tv_invoiceInfo.setText(orderDetailsEntity.getInvoicetitle());
            }
        }
    }


    /**
     * Dispatches on the response class. Order details refill the whole screen, and an
     * address-details response updates only the name and address text. Any other response that
     * reports success shows a toast and finishes the activity. Because the type checks come first,
     * a details response never triggers the finish branch.
     */
    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        if (baseRes instanceof MyOrderDetailsResponse) {
            MyOrderDetailsEntity myOrderDetailsEntity = ((MyOrderDetailsResponse) baseRes).data;
            flushView(myOrderDetailsEntity);

        } else if (baseRes instanceof GetReceiptAddressDetailsResponse) {
            // This branch leaves the phone field untouched, so it keeps the value set from the
            // order details.
            ReceiptAddressEntity addressEntity = ((GetReceiptAddressDetailsResponse) baseRes).data;
            tv_receiptName.setText(addressEntity.getShipTo());
            tv_receiptAddress.setText(addressEntity.getRegionFullName() + addressEntity.getAddress());

        } else if (baseRes.success) {
            Toast.makeText(this, "操作成功！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Bottom margin in pixels for the floating action button, read from a dimension resource.
     */
    @Override
    public int getFABMarginBottom() {
        return getResources().getDimensionPixelSize(R.dimen.action_button_margin_bottom);
    }
}
