/*
 * Shows a confirmation screen for one order and submits the user's address, invoice and remark
 * choices for it. initData sends a details request for the order id from the intent. The details
 * reply fills the views through flushView and only then starts the receipt-address request, whose
 * reply picks the default address, or else the first one. The address and invoice child screens
 * report back through onActivityResult, which writes the shared fields chooseAddressEntity,
 * isChooseNo, isChoosePersonal and companyName. The confirm button reads those fields to post the
 * order, and on a later successful plain reply handleSuccessResponse opens the payment screen with
 * the stored details.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bellatro.cn.R;
import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.ReceiptAddress.MyReceiptAddressRequest;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.entity.MyOrderDetailsEntity;
import app.bellatro.cn.services.model.entity.OrderProductEntity;
import app.bellatro.cn.services.model.entity.ReceiptAddressEntity;
import app.bellatro.cn.services.model.response.MyOrderDetailsResponse;
import app.bellatro.cn.services.model.response.MyReceiptResponse;
import app.bellatro.cn.services.myorder.GetOrderDetailsRequest;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.framework.mypost.MyHttpPostAsyncTask;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.RequestManager;
import org.hm.aloha.framework.network.UrlDecorator;
import org.json.JSONException;
import org.json.JSONObject;

public class SmallOrderMakeSureActivity extends TitleBarActivity {


    /**
     * Used both as the request codes that start the child screens and as the result codes that
     * onActivityResult tests, so each child screen must return this value as its result code; a
     * plain RESULT_OK is ignored.
     */
    public static final int GET_ADDRESS_SUCCESS = 1002;
    public static final int GET_INVOICE_SUCCESS = 1003;
    /**
     * Stays 0 if the intent has no extras, and getLong also gives 0 if the extras lack "orderId";
     * that 0 is still sent in the details request.
     */
    private long orderId = 0;
    TextView tv_orderId,tv_createTime, tv_noAddressTip,tv_receiptName, tv_receiptAddress, tv_receiptPhone,tv_shopTitle,
            tv_status,tv_productTitle,tv_productAmount,tv_productPrice,tv_total,tv_unit,tv_invoiceInfo;
    RelativeLayout rl_haveAddress,rl_address,rl_chooseInvoice;
    ImageView img_address;
    NetworkImageView img_orderProduct;
    EditText et_leaveWords;
    Button bt_sure;
    MyOrderDetailsEntity myOrderDetailsEntity;
    ArrayList<ReceiptAddressEntity> receiptAddressEntities = new ArrayList<ReceiptAddressEntity>();
    ReceiptAddressEntity chooseAddressEntity;
    /**
     * Invoice choice kept as two flags, with isChooseNo taking precedence; with both flags false
     * the invoice goes to a company named by companyName.
     */
    boolean isChooseNo = true;
    boolean isChoosePersonal = true;
    String companyName = "";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_small_order_makesure;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.setTitleBarText("确认订单");
        tv_orderId = (TextView)findViewById(R.id.tv_orderId);
        tv_createTime = (TextView)findViewById(R.id.tv_createTime);
        tv_noAddressTip = (TextView)findViewById(R.id.tv_noAddressTip);
        rl_haveAddress = (RelativeLayout)findViewById(R.id.rl_haveAddress);
        tv_receiptName = (TextView)findViewById(R.id.tv_receiptName);
        tv_receiptAddress = (TextView)findViewById(R.id.tv_receiptAddress);
        tv_receiptPhone = (TextView)findViewById(R.id.tv_receiptPhone);
        tv_shopTitle = (TextView)findViewById(R.id.tv_shopTitle);
        tv_status = (TextView)findViewById(R.id.tv_status);
        tv_productTitle = (TextView)findViewById(R.id.tv_productTitle);
        tv_productAmount = (TextView)findViewById(R.id.tv_productAmount);
        tv_productPrice = (TextView)findViewById(R.id.tv_productPrice);
        tv_total = (TextView)findViewById(R.id.tv_total);
        img_orderProduct = (NetworkImageView) findViewById(R.id.img_orderProduct);
        bt_sure = (Button)findViewById(R.id.bt_sure);
        img_address = (ImageView)findViewById(R.id.img_address);
        tv_total = (TextView)findViewById(R.id.tv_totalPrice);
        tv_unit = (TextView)findViewById(R.id.tv_unit);
        rl_address = (RelativeLayout)findViewById(R.id.rl_address);
        et_leaveWords = (EditText)findViewById(R.id.et_leaveWords);
        rl_chooseInvoice = (RelativeLayout)findViewById(R.id.rl_chooseInvoice);
        tv_invoiceInfo = (TextView)findViewById(R.id.tv_invoiceInfo);
        img_address.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    protected void initData() {
        super.initData();
        if(getIntent().getExtras()!=null)
            orderId = getIntent().getExtras().getLong("orderId");
        GetOrderDetailsRequest getOrderDetailsRequest = new GetOrderDetailsRequest(this);
        getOrderDetailsRequest.setId(orderId);
        // The reply is handled in handleSuccessResponse's MyOrderDetailsResponse branch, which
        // chains the address-list request.
        getOrderDetailsRequest.start(new ResponseListener(this, true));
    }

    @Override
    protected void setListener() {
        super.setListener();
        rl_address.setOnClickListener(this);
        bt_sure.setOnClickListener(this);
        rl_chooseInvoice.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rl_address:
                // Opens the address list in choose mode; the picked entity comes back under "data"
                // when the result code equals GET_ADDRESS_SUCCESS.
                startActivityForResult(new Intent(this, MyAddressActivity.class).putExtra("isChoose", true), GET_ADDRESS_SUCCESS);
                break;
            case R.id.bt_sure:
                // A blank receiver name counts as "no address", and so does a label showing only the
                // order's own address, as no chooseAddressEntity gives it an id to send.
                if(TextUtils.isEmpty(tv_receiptName.getText().toString()) || chooseAddressEntity == null){
                    Toast.makeText(this,"请先添加收获地址！",android.widget.Toast.LENGTH_SHORT).show();
                    return;
                }
                // The order id and the payment screen need the details reply.
                if(myOrderDetailsEntity == null)
                    return;
                String invoiceTitle = "";
                String remark= "";
                // The id comes from the chosen address entity and never from the address in the
                // order details; for example, id 57 is sent as "57".
                String shipId = chooseAddressEntity.getId()+"";
                String invoiceType ="";
                // Flags map to a type code. Both flags true gives "0" with an empty title,
                // isChooseNo false with isChoosePersonal true gives "1", and both false gives "2"
                // with the title set to companyName.
                if(isChooseNo)
                    invoiceType = "0";
                else if(isChoosePersonal)
                    invoiceType = "1";
                else{
                    invoiceType = "2";
                    invoiceTitle = companyName;
                }
                // The remark stays an empty string, not null, when the box is empty.
                if(!TextUtils.isEmpty(et_leaveWords.getText()))
                    remark = et_leaveWords.getText().toString();


                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("orderId", myOrderDetailsEntity.getId());
                    jsonObject.put("shipId", shipId);//收获地址
                    jsonObject.put("invoiceType", invoiceType);
                    jsonObject.put("invoiceTitle", invoiceTitle);
                    jsonObject.put("remark", remark);

                    UrlDecorator action = new UrlDecorator(NetworkConstants.REST_URL_PREFIX);
                    action.append("order/SaveOrder");

                    // Posts the order as a plain BaseResponse, so a reply reaching
                    // handleSuccessResponse matches neither typed branch and falls through to the
                    // payment-screen step.
                    MyHttpPostAsyncTask postAsyncTask = new MyHttpPostAsyncTask(
                            action.toString(), jsonObject, BaseResponse.class, this);
                    postAsyncTask
                            .execute(new Integer[] { 0 });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.rl_chooseInvoice:
                Intent intent = new Intent(SmallOrderMakeSureActivity.this,InvoiceChooseActivity.class);
                // Passes the current choice so the invoice screen can start from it.
                intent.putExtra("isChooseNo",isChooseNo);
                intent.putExtra("isChoosePersonal",isChoosePersonal);
                intent.putExtra("companyName",companyName);
                startActivityForResult(intent, GET_INVOICE_SUCCESS);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Branches on the result code, not the request code. A cancelled child returns
        // RESULT_CANCELED (0), which matches neither branch, so state and views stay unchanged.
        if (resultCode == GET_ADDRESS_SUCCESS) {
            // Replaces any address chosen from the list reply; the next submit sends this entity's
            // id.
            chooseAddressEntity = (ReceiptAddressEntity)intent.getExtras().get("data");
            tv_noAddressTip.setVisibility(android.view.View.INVISIBLE);
            rl_haveAddress.setVisibility(android.view.View.VISIBLE);
            tv_receiptName.setText(chooseAddressEntity.getShipTo());
            tv_receiptPhone.setText(chooseAddressEntity.getPhone());
            tv_receiptAddress.setText(chooseAddressEntity.getRegionFullName() + chooseAddressEntity.getAddress());
        }else if(resultCode == GET_INVOICE_SUCCESS) {
            // Flags that are not returned keep their old values. If isChooseNo comes back true,
            // isChoosePersonal and companyName stay as they were, but submit ignores them.
            isChooseNo = intent.getExtras().getBoolean("isChooseNo");
            if(!isChooseNo) {
                isChoosePersonal = intent.getExtras().getBoolean("isChoosePersonal");
                if(!isChoosePersonal){
                    companyName = intent.getExtras().getString("companyName");
                    tv_invoiceInfo.setText(companyName);
                }else{
                    tv_invoiceInfo.setText("个人抬头");
                }
            }else{
                tv_invoiceInfo.setText("不开发票");
            }

        }
    }

    /**
     * Needs at least one order item, because every item label reads index 0 of getOrderiteminfo;
     * only that first item is shown.
     */
    private void  flushView(MyOrderDetailsEntity myOrderDetailsEntity){
        tv_orderId.setText("订单编号:" + myOrderDetailsEntity.getId());
        tv_createTime.setText("创建时间:" + myOrderDetailsEntity.getOrderdate());
        // With quantity 2 and unit "box" this reads "共2box,合计:".
        tv_unit.setText("共" + myOrderDetailsEntity.getOrderiteminfo().get(0).getQuantity() + myOrderDetailsEntity.getOrderiteminfo().get(0).getUnit() + ",合计:");

        // The order's own address is only shown as text, and chooseAddressEntity stays unset, so
        // submit stays blocked until the address reply or the address screen supplies an entity.
        if(TextUtils.isEmpty(myOrderDetailsEntity.getShipto())) {
            tv_noAddressTip.setVisibility(android.view.View.VISIBLE);
            rl_haveAddress.setVisibility(android.view.View.INVISIBLE);
        }else {
            tv_noAddressTip.setVisibility(android.view.View.INVISIBLE);
            rl_haveAddress.setVisibility(android.view.View.VISIBLE);
            tv_receiptName.setText(myOrderDetailsEntity.getShipto());
            tv_receiptPhone.setText(myOrderDetailsEntity.getCellphone());
            tv_receiptAddress.setText(myOrderDetailsEntity.getRegionfullname() + myOrderDetailsEntity.getAddress());
        }
        tv_shopTitle.setText(myOrderDetailsEntity.getShopname());
        tv_productPrice.setText("￥" + myOrderDetailsEntity.getOrderiteminfo().get(0).getSaleprice());
        tv_productTitle.setText(myOrderDetailsEntity.getOrderiteminfo().get(0).getProductname());
        tv_productAmount.setText("x" + myOrderDetailsEntity.getOrderiteminfo().get(0).getQuantity());
        // A null remark is shown as an empty box, and whatever the box holds at submit time is
        // sent back as the remark.
        et_leaveWords.setText(myOrderDetailsEntity.getUserRemark() == null?"":myOrderDetailsEntity.getUserRemark());
        // The label and the flags, which decide what is submitted, follow the order's invoice type.
        // Values other than 0–2 leave both unchanged.
        int invoiceType = myOrderDetailsEntity.getInvoicetype() ;
        switch (invoiceType) {
            case 0:
                tv_invoiceInfo.setText("不开发票");
                break;
            case 1:
                isChooseNo = false;
                tv_invoiceInfo.setText("个人抬头");
                break;
            case 2:
                isChooseNo = false;
                isChoosePersonal = false;
                companyName = myOrderDetailsEntity.getInvoicetitle();
                tv_invoiceInfo.setText(myOrderDetailsEntity.getInvoicetitle());
                break;
        }
        RequestManager.setImageUrl(myOrderDetailsEntity.getOrderiteminfo().get(0).getThumbnailsurl(), img_orderProduct, R.drawable.list_moren_200);
        tv_total.setText("￥" + myOrderDetailsEntity.getProducttotalamount());

    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        // Stores the details, which submit and the payment screen need, before requesting
        // addresses. The chosen address from the list reply then overwrites the order's own
        // address in the labels.
        if (baseRes instanceof MyOrderDetailsResponse) {
            myOrderDetailsEntity= ((MyOrderDetailsResponse) baseRes).data;
            flushView(myOrderDetailsEntity);
            MyReceiptAddressRequest myReceiptAddressRequest = new MyReceiptAddressRequest(this);
            myReceiptAddressRequest.start(new ResponseListener(SmallOrderMakeSureActivity.this, true));
            return;
        }else if(baseRes instanceof MyReceiptResponse){
            receiptAddressEntities = ((MyReceiptResponse)baseRes).data;
            boolean hasDefault = false;
            // The first address marked default is used, and the loop stops there.
            for(ReceiptAddressEntity item : receiptAddressEntities) {
                if(item.isDefault()) {
                    chooseAddressEntity = item;
                    hasDefault = true;
                    tv_noAddressTip.setVisibility(android.view.View.INVISIBLE);
                    rl_haveAddress.setVisibility(android.view.View.VISIBLE);
                    tv_receiptName.setText(chooseAddressEntity.getShipTo());
                    tv_receiptPhone.setText(chooseAddressEntity.getPhone());
                    tv_receiptAddress.setText(chooseAddressEntity.getRegionFullName() + chooseAddressEntity.getAddress());
                    break;
                }
            }
            // With no default, the first address is used; for example, three addresses with none
            // marked default picks index 0. An empty list leaves chooseAddressEntity unchanged, so
            // the submit check still applies.
            if(receiptAddressEntities == null || receiptAddressEntities.size() == 0 || hasDefault) {
            }else{
                chooseAddressEntity = receiptAddressEntities.get(0);
                tv_noAddressTip.setVisibility(android.view.View.INVISIBLE);
                rl_haveAddress.setVisibility(android.view.View.VISIBLE);
                tv_receiptName.setText(chooseAddressEntity.getShipTo());
                tv_receiptPhone.setText(chooseAddressEntity.getPhone());
                tv_receiptAddress.setText(chooseAddressEntity.getRegionFullName() + chooseAddressEntity.getAddress());
            }
            return;
        }
        // This step is reached only by replies that are neither typed response. It opens payment
        // on success and passes the details loaded earlier, not data from this reply.
        if(baseRes.success==true){
            startActivity(new Intent(SmallOrderMakeSureActivity.this, OrderPayActivity.class).putExtra("data", myOrderDetailsEntity));
        }
    }

    @Override
    public int getFABMarginBottom() {
        return getResources().getDimensionPixelSize(R.dimen.action_button_margin_bottom);
    }
}
