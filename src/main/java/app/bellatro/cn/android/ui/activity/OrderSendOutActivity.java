/*
 * Runs the order-shipping screen: initData sends two requests at once, one for the order's details
 * and one for the list of express companies. handleSuccessResponse tells them apart by response
 * type, putting the details into the receipt views through flush and adding the company names to
 * expressCompanies. The company row opens a popup built from that list, and the confirm button
 * checks that a company is picked and a tracking number is typed before it sends the ship request.
 * Any other successful response counts as the ship reply: it shows a toast and closes the page.
 */
package app.bellatro.cn.android.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bellatro.cn.R;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.entity.ExpressCompanyEntity;
import app.bellatro.cn.services.model.entity.MyOrderDetailsEntity;
import app.bellatro.cn.services.model.response.ExpressCompanyResponse;
import app.bellatro.cn.services.model.response.MyOrderDetailsResponse;
import app.bellatro.cn.services.myorder.GetExpressCompaniesRequest;
import app.bellatro.cn.services.myorder.GetOrderDetailsRequest;
import app.bellatro.cn.services.myorder.SureSendRequest;

import java.util.ArrayList;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.framework.network.BaseResponse;

/**
 *订单发货页面
 */
public class OrderSendOutActivity extends TitleBarActivity {
    /**
     * Starts as an empty entity and is replaced when the details response arrives, so the confirm
     * handler always has an object to read the shop name from, even if that response has not come
     * yet.
     */
    MyOrderDetailsEntity orderDetailsEntity=new MyOrderDetailsEntity();
    /**
     * Stays 0 when the launching intent carries no extras; the same id goes into both the details
     * request and the ship request.
     */
    private long orderId=0;
    String sellname="";
    String companyname="";
    String shipordernumber="";
    /**
     * Each express-company response adds to this list without clearing it, so a second response
     * would repeat the names; the popup shows this list and its positions index back into it.
     */
    ArrayList<String> expressCompanies=new ArrayList<String>();

    TextView tv_orderId,tv_createTime,tv_noAddressTip;
    RelativeLayout rl_haveAddress;
    TextView tv_receiptName,tv_receiptAddress,tv_receiptPhone,tv_expressCompany;//已选地址
    LinearLayout ll_expressCompany;
    EditText et_expressNo;
    Button bt_sure;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_order_sendout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onDataLoadFinished();
    }
    @Override
    protected void initData() {
        super.initData();
        if (getIntent().getExtras()!=null){
            orderId=getIntent().getExtras().getLong("orderId");
        }
        GetOrderDetailsRequest getOrderDetailsRequest=new GetOrderDetailsRequest(this);
        getOrderDetailsRequest.setId(orderId);
        // Neither request waits for the other, so either response may arrive first;
        // handleSuccessResponse routes each one by its type.
        getOrderDetailsRequest.start(new ResponseListener(this,true));
        GetExpressCompaniesRequest myReceiptAddressRequest=new GetExpressCompaniesRequest(this);
        myReceiptAddressRequest.start(new ResponseListener(this,true));

    }


    @Override
    protected void initViews() {
        super.initViews();
        setTitleBarText("订单发货");
        tv_orderId= (TextView) findViewById(R.id.tv_orderId);
        tv_createTime= (TextView) findViewById(R.id.tv_createTime);
        tv_noAddressTip= (TextView) findViewById(R.id.tv_noAddressTip);
        rl_haveAddress= (RelativeLayout) findViewById(R.id.rl_haveAddress);
        tv_receiptName= (TextView) findViewById(R.id.tv_receiptName);
        tv_receiptAddress= (TextView) findViewById(R.id.tv_receiptAddress);
        tv_receiptPhone= (TextView) findViewById(R.id.tv_receiptPhone);
        ll_expressCompany= (LinearLayout) findViewById(R.id.ll_expressCompany);
        tv_expressCompany= (TextView) findViewById(R.id.tv_expressCompany);
        et_expressNo= (EditText) findViewById(R.id.et_expressNo);
        bt_sure= (Button) findViewById(R.id.bt_sure);

        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a company must first be picked from the popup, then the
                // typed tracking number must be non-empty, and only then is the request built.
                if (TextUtils.isEmpty(companyname)){
                    Toast.makeText(OrderSendOutActivity.this,"请选择物流公司",Toast.LENGTH_SHORT).show();
                }else {
                    if (TextUtils.isEmpty(et_expressNo.getText().toString())){
                        Toast.makeText(OrderSendOutActivity.this,"请填写物流单号",Toast.LENGTH_SHORT).show();
                    }else{
                        shipordernumber=et_expressNo.getText().toString();
                        SureSendRequest sureSendRequest=new SureSendRequest(OrderSendOutActivity.this);
                        sureSendRequest.setId(orderId);
                        sureSendRequest.setCompanyname(companyname);
                        sureSendRequest.setShipordernumber(shipordernumber);
                        // The seller name sent is the shop name from the loaded order details, or
                        // whatever the empty entity returns if they have not loaded.
                        sureSendRequest.setSellname(orderDetailsEntity.getShopname());
                        sureSendRequest.start(new ResponseListener(OrderSendOutActivity.this,true));

                    }
                }
            }
        });
        ll_expressCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(tv_expressCompany, expressCompanies, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The popup is fed expressCompanies itself, so the clicked position maps
                        // straight to the shown name; picking again overwrites the earlier choice.
                        companyname= expressCompanies.get(position);
                        tv_expressCompany.setText(companyname);
                        mPopupWindow.dismiss();
                    }
                });
            }
        });
    }


    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        if (baseRes instanceof MyOrderDetailsResponse){
            orderDetailsEntity=((MyOrderDetailsResponse) baseRes).data;
            flush(orderDetailsEntity);
        }else if (baseRes instanceof ExpressCompanyResponse){
            ArrayList<ExpressCompanyEntity> expressCompanyEntities=((ExpressCompanyResponse) baseRes).data;
            for (ExpressCompanyEntity entity:expressCompanyEntities){
                expressCompanies.add(entity.getName());
            }
        }else  if (baseRes.success){
            Toast.makeText(OrderSendOutActivity.this,"发货成功！",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Copies order fields into the views; the address line joins the region's full name and the
     * street address with no separator between them.
     */
    private void flush(MyOrderDetailsEntity entity){
        tv_orderId.setText("订单编号:"+entity.getId());
        tv_createTime.setText("创建时间:"+entity.getOrderdate());
        tv_receiptName.setText(entity.getShipto());
        tv_receiptPhone.setText(entity.getCellphone());
        tv_receiptAddress.setText(entity.getRegionfullname()+entity.getAddress());

    }
}
