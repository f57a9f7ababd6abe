/*
 * Confirms an order before payment. initData reads the order id extra and fetches the order
 * details. The details reply fills the screen through flushView and then starts a fetch of the
 * user's saved receipt addresses, whose reply picks the default address, or else the first one, as
 * chooseAddressEntity. The address row lets the user pick another address through
 * MyAddressActivity. On submit, an order with no ship-to first gets the chosen address attached by
 * request and opens OrderPayActivity when that reply succeeds; an order that already has a ship-to
 * opens it directly.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bellatro.cn.R;
import app.bellatro.cn.services.ReceiptAddress.MyReceiptAddressRequest;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.entity.MyOrderDetailsEntity;
import app.bellatro.cn.services.model.entity.ReceiptAddressEntity;
import app.bellatro.cn.services.model.response.MyOrderDetailsResponse;
import app.bellatro.cn.services.model.response.MyReceiptResponse;
import app.bellatro.cn.services.myorder.AddAddressToOrderRequest;
import app.bellatro.cn.services.myorder.GetOrderDetailsRequest;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.RequestManager;

/**
 * 确认订单
 */
public class OrderMakeSureActivity extends TitleBarActivity {

    /**
     * 订单编号：
     */
    TextView tv_orderId;
    /**
     * 创建时间：
     */
    TextView tv_createTime;
    /**
     * 您还没有收货地址，可能你需要先去设置地址
     */
    TextView tv_noAddressTip;
    /**
     * 界面部分，如果存在默认地址，则显示之
     */
    RelativeLayout rl_haveAddress;
    /**
     * 收货人姓名
     */
    TextView tv_receiptName;
    /**
     * 收货人电话
     */
    TextView tv_receiptPhone;
    /**
     * 收货地址
     */
    TextView tv_receiptAddress;
    /**
     * 店铺名称
     */
    TextView tv_shopTitle;
    /**
     * 发货状态
     */
    TextView tv_status;
    /**
     * 商品标题
     */
    TextView tv_productTitle;
    /**
     * 数量*1
     */
    TextView tv_productAmount;
    /**
     * 商品价格
     */
    TextView tv_productPrice;
    /**
     * 合计金额
     */
    TextView tv_total;
    /**
     * 商品图片
     */
    NetworkImageView img_orderProduct;
    /**
     * 确认提交
     */
    Button bt_sure;

    /**
     * 地址图标
     */
    ImageView img_address;
    /**
     * 共N件，合计：
     */
    TextView tv_unit;

    /**
     * 获取选择地址成功
     */
    public static final int GET_ADDRESS_SUCCESS = 1002;
    /**
     * 选择的地址数据
     */
    ReceiptAddressEntity chooseAddressEntity;

    /**
     * 商品订单
     */
    private long orderId=0;
    /**
     * 订单详情
     */
    MyOrderDetailsEntity myOrderDetailsEntity;

    /**
     * 地址项
     */

    RelativeLayout rl_address;

    /**
     * 收货地址列表
     */
    ArrayList<ReceiptAddressEntity> receiptAddressEntities = new ArrayList<>();

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_order_makesure;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Binds the views that flushView, onActivityResult and the address-list reply later write
     * into.
     */
    @Override
    protected void initViews() {
        super.initViews();
        setTitleBarText("确认订单");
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
        img_orderProduct = (NetworkImageView) findViewById(R.id.img_orderProduct);
        bt_sure = (Button) findViewById(R.id.bt_sure);

        img_address = (ImageView) findViewById(R.id.img_address);
        // Second binding of tv_total: this later lookup replaces the one a few lines above, so the
        // total written by flushView lands in the R.id.tv_totalPrice view.
        tv_total = (TextView) findViewById(R.id.tv_totalPrice);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        // The address icon is made visible whether or not an address exists.
        img_address.setVisibility(View.VISIBLE);

    }

    /**
     * Starts the request chain: the order details reply handled in handleSuccessResponse is what
     * triggers the address-list request.
     */
    @Override
    protected void initData() {
        super.initData();
        // Without extras orderId keeps its initial 0, and that 0 is still sent in the details
        // request.
        if(getIntent().getExtras()!=null)
        {
            orderId=getIntent().getExtras().getLong("orderId");
        }
        GetOrderDetailsRequest getOrderDetailsRequest = new GetOrderDetailsRequest(this);
        getOrderDetailsRequest.setId(orderId);
        getOrderDetailsRequest.start(new ResponseListener(this,true));

    }

    @Override
    protected void setListener() {
        super.setListener();
        rl_address.setOnClickListener(this);
        bt_sure.setOnClickListener(this);
    }

    /**
     * The address row opens the address picker; the submit button checks that an address is shown
     * and then either attaches the chosen address to the order or goes straight to payment.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_address:
                // The picked address is read back in onActivityResult from the data extra when the
                // child returns result code 1002.
                startActivityForResult(new Intent(this,MyAddressActivity.class).putExtra("isChoose",true),GET_ADDRESS_SUCCESS);
                break;
            case R.id.bt_sure:
                // The receiver-name label is the only check that an address is present; it holds
                // text only after flushView, the address-list reply or onActivityResult has shown
                // an address.
                if(TextUtils.isEmpty(tv_receiptName.getText().toString()))
                {
                    Toast.makeText(this,"请先添加收获地址！",Toast.LENGTH_SHORT).show();
                }else {
                    // The branch follows the ship-to of the order as loaded from the server, not
                    // the label: an order with no ship-to gets chooseAddressEntity attached first,
                    // and payment opens only when that request succeeds, in the last branch of
                    // handleSuccessResponse.
                    if(TextUtils.isEmpty(myOrderDetailsEntity.getShipto())) {
                        AddAddressToOrderRequest addAddressToOrderRequest = new AddAddressToOrderRequest(this);
                        addAddressToOrderRequest.setOrderId(orderId);
                        addAddressToOrderRequest.setAddressId(chooseAddressEntity.getId());
                        addAddressToOrderRequest.setUserName(chooseAddressEntity.getShipTo());
                        addAddressToOrderRequest.start(new ResponseListener(this, true));
                    }else
                    {
                        // The order already has a ship-to, so the details entity goes on unchanged
                        // as the data extra OrderPayActivity reads; an address picked on this
                        // screen is not sent.
                        startActivity(new Intent(this,OrderPayActivity.class).putExtra("data",myOrderDetailsEntity));
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the address section from the picked entry and makes that entry the one attached on
     * submit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check is on resultCode alone, so any child returning 1002 is treated as an address
        // pick whatever the requestCode.
        if (resultCode == 1002) {
            chooseAddressEntity = (ReceiptAddressEntity) data.getExtras().get("data");
            tv_noAddressTip.setVisibility(View.INVISIBLE);
            rl_haveAddress.setVisibility(View.VISIBLE);
            tv_receiptName.setText(chooseAddressEntity.getShipTo());
            tv_receiptPhone.setText(chooseAddressEntity.getPhone());
            tv_receiptAddress.setText(chooseAddressEntity.getRegionFullName()
                    + chooseAddressEntity.getAddress());
        }
    }

    /**
     * Writes the order details into the views; only the first entry of the order item list is
     * shown, so the list needs at least one item.
     */
    private void flushView(MyOrderDetailsEntity data)
    {
        tv_orderId.setText("订单编号:"+data.getId());
        tv_createTime.setText("创建时间:"+data.getOrderdate());
        // Quantity and unit are joined with no space: quantity 2 and unit 件 give 共2件,合计:.
        tv_unit.setText("共"+data.getOrderiteminfo().get(0).getQuantity()+data.getOrderiteminfo().get(0).getUnit()+",合计:");
        // An empty ship-to shows the no-address tip; otherwise the order's own receiver name,
        // phone, and region name followed by address are shown.
        if(TextUtils.isEmpty(data.getShipto()))
        {
            tv_noAddressTip.setVisibility(View.VISIBLE);
            rl_haveAddress.setVisibility(View.INVISIBLE);
        }else{
            tv_noAddressTip.setVisibility(View.INVISIBLE);
            rl_haveAddress.setVisibility(View.VISIBLE);
            tv_receiptName.setText(data.getShipto());
            tv_receiptPhone.setText(data.getCellphone());
            tv_receiptAddress.setText(data.getRegionfullname()+data.getAddress());
        }

        tv_shopTitle.setText(data.getShopname());
        tv_productPrice.setText("￥"+data.getOrderiteminfo().get(0).getSaleprice());
        tv_productTitle.setText(data.getOrderiteminfo().get(0).getProductname());
        tv_productAmount.setText("x"+data.getOrderiteminfo().get(0).getQuantity());
        RequestManager.setImageUrl(data.getOrderiteminfo().get(0).getThumbnailsurl(),img_orderProduct,R.drawable.list_moren_200);
        // Shows the product total amount carried by the order rather than a value computed from
        // price and quantity.
        tv_total.setText("￥"+data.getProducttotalamount());
    }

    /**
     * Dispatches on the reply type: order details first, then the address list, and any other
     * successful reply is taken as the add-address result and opens payment.
     */
    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);

        if(baseRes instanceof MyOrderDetailsResponse)
        {
            this.myOrderDetailsEntity = ((MyOrderDetailsResponse) baseRes).data;
            flushView(this.myOrderDetailsEntity);
            // The address list is requested only after the details arrive, so its reply lands
            // after flushView and its labels overwrite the ones flushView set from the order's
            // ship-to.
            MyReceiptAddressRequest myReceiptAddressRequest = new MyReceiptAddressRequest(this);
            myReceiptAddressRequest.start(new ResponseListener(this,true));
        }else if(baseRes instanceof MyReceiptResponse)
        {
            // Picks the first entry flagged as default and returns at once; that entry becomes
            // chooseAddressEntity, which the submit button attaches to the order.
            receiptAddressEntities = ((MyReceiptResponse) baseRes).data;
            boolean flag = false;
            for (ReceiptAddressEntity entity : receiptAddressEntities) {
                if (entity.isDefault()) {
                    chooseAddressEntity = entity;
                    tv_noAddressTip.setVisibility(View.INVISIBLE);
                    rl_haveAddress.setVisibility(View.VISIBLE);
                    tv_receiptName.setText(chooseAddressEntity.getShipTo());
                    tv_receiptPhone.setText(chooseAddressEntity.getPhone());
                    tv_receiptAddress.setText(chooseAddressEntity.getRegionFullName()
                            + chooseAddressEntity.getAddress());
                    flag = true;
                    return;
                }
            }

            // Reached only when no entry is default, so flag is still false; a non-empty list
            // falls back to its first entry, and an empty list leaves whatever flushView showed.
            if(receiptAddressEntities!=null&&receiptAddressEntities.size()!=0
                    &&!flag)
            {
                chooseAddressEntity = receiptAddressEntities.get(0);
                tv_noAddressTip.setVisibility(View.INVISIBLE);
                rl_haveAddress.setVisibility(View.VISIBLE);
                tv_receiptName.setText(chooseAddressEntity.getShipTo());
                tv_receiptPhone.setText(chooseAddressEntity.getPhone());
                tv_receiptAddress.setText(chooseAddressEntity.getRegionFullName()
                        + chooseAddressEntity.getAddress());
            }
        }else if(baseRes.success)
        {
            // Opens payment with the details loaded at start; the entity is not reloaded after the
            // address is attached.
            startActivity(new Intent(this,OrderPayActivity.class).putExtra("data",myOrderDetailsEntity));
        }
    }

    /**
     * Bottom margin for the floating action button, read from the action_button_margin_bottom
     * dimension.
     */
    @Override
    public int getFABMarginBottom() {
        return getResources()
                .getDimensionPixelSize(R.dimen.action_button_margin_bottom);
    }
}
