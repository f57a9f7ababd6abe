/*
 * Creates or edits a shipping address. initData takes a ReceiptAddressEntity from the "address"
 * extra, or starts a new one, fills the form from it, and loads the province list from the
 * AreaHelper cache or by request. Tapping the area row opens the region picker, whose callbacks
 * set the shown label and shipaddressid. The default image toggles isDefault. Save checks four
 * fields, copies them into the entity and posts it as JSON. handleSuccessResponse tells the
 * province reply apart from the save reply by type. The save button is disabled while posting and
 * enabled again on failure.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bellatro.cn.R;
import app.bellatro.cn.services.ReceiptAddress.EditReceiptAddressRequest;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.area.AreaHelper;
import app.bellatro.cn.services.area.ProvincesRequest;
import app.bellatro.cn.services.model.entity.CityBean;
import app.bellatro.cn.services.model.entity.Countybean;
import app.bellatro.cn.services.model.entity.ProvincesBean;
import app.bellatro.cn.services.model.entity.ReceiptAddressEntity;
import app.bellatro.cn.services.model.response.ProvincesResponse;
import app.bellatro.cn.services.user.UserHelper;

import cn.qqtheme.framework.picker.CityPicker;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.framework.mypost.MyHttpPostAsyncTask;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.util.HttpJsonAdapter;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:新增收货地址或编辑收货地址页面
 */
public class EditAddressActivity extends TitleBarActivity implements CityPicker.OnCityPickListener {

    EditText et_addressName;
    EditText et_Phone;
    EditText et_addressDetails;
    LinearLayout ll_default;
    ReceiptAddressEntity receiptAddressEntity;
    TextView tv_address;
    LinearLayout ll_address;
    ImageView img_choose;
    Button bt_save;
    boolean isDefault = false;
    /**
     * Stays 0 until a region is picked in this session; submitAddress treats 0 as keeping the
     * entity's existing region.
     */
    private int shipaddressid;  //所选地区id
    /**
     * Starts empty and is replaced by the cached or fetched province list.
     */
    private List<ProvincesBean> provincesBeanList = new ArrayList<ProvincesBean>();

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_editaddress;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        onDataLoadFinished();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The title is set the same way whether a new address is being added or an existing one
        // edited.
        setTitleBarText("新增地址");

        et_addressName = (EditText) findViewById(R.id.et_addressName);
        et_Phone = (EditText) findViewById(R.id.et_Phone);
        et_addressDetails = (EditText) findViewById(R.id.et_addressDetails);

        tv_address = (TextView) findViewById(R.id.tv_address);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);

        img_choose = (ImageView) findViewById(R.id.img_choose);

        bt_save = (Button) findViewById(R.id.bt_save);
        ll_default = (LinearLayout) findViewById(R.id.ll_default);
    }

    @Override
    protected void setListener() {
        super.setListener();
        ll_address.setOnClickListener(this);
        ll_default.setOnClickListener(this);
        bt_save.setOnClickListener(this);
        img_choose.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().getExtras() != null) {
            // The extra is read as a Serializable under the key "address".
            receiptAddressEntity = (ReceiptAddressEntity) getIntent().getExtras().getSerializable("address");
        }
        // The provinces request goes out only when AreaHelper has nothing cached.
        if (AreaHelper.getProvincesResponse() == null) {
            requestData();
        } else {
            provincesBeanList = AreaHelper.getProvincesResponse().data;
        }

        if (receiptAddressEntity != null) {
            et_addressName.setText(receiptAddressEntity.getShipTo());
            et_Phone.setText(receiptAddressEntity.getPhone());
            et_addressDetails.setText(receiptAddressEntity.getAddress());
            tv_address.setText(receiptAddressEntity.getRegionFullName());
            // isDefault takes the stored flag, so the first toggle flips the saved value.
            isDefault = receiptAddressEntity.isDefault();
            img_choose.setSelected(receiptAddressEntity.isDefault());

        } else {
            // A fresh entity lets submitAddress fill it in the same way as an edited one.
            receiptAddressEntity = new ReceiptAddressEntity();
        }
    }


    private void requestData() {
        ProvincesRequest request = new ProvincesRequest(this);
        request.start(new ResponseListener(this, true));
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        // Province replies are matched by type; any other reply is taken as the save result, where
        // errorCode 0 means success and closes the screen.
        if (baseRes instanceof ProvincesResponse) {
            // Caching the reply lets showArea and later screens skip the request.
            AreaHelper.cacheProvincesResponse((ProvincesResponse) baseRes);
            provincesBeanList = ((ProvincesResponse) baseRes).data;
        } else if (baseRes.errorCode == 0) {
            Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else {
            // Re-enabled after an error code so the user can retry the save.
            bt_save.setClickable(true);
            Toast.makeText(this, "保存失败！", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void handleFailureResponse(String errMsg) {
        super.handleFailureResponse(errMsg);

        // Also re-enabled when the request itself fails, for the same retry reason.
        bt_save.setClickable(true);
    }


    public void showArea(List<ProvincesBean> data) {
        // The picker reads only the AreaHelper cache, so a tap does nothing until a provinces
        // reply has been cached.
        if (AreaHelper.getProvincesResponse() != null)
            AreaHelper.showArea(this, this, AreaHelper.getProvincesResponse().data, true, false);
    }

    @Override
    public void onCityPicked(String province, String city, String county, int id) {

        // Joins the names with spaces and stores the picked region id for the save.
        tv_address.setText(province + " " + city + " " + county);
        shipaddressid = id;
    }

    @Override
    public void onCityPickedByBean(ProvincesBean province, CityBean city, Countybean county, int id) {

        // Joins the non-null levels with dashes. A province and city without a county give "A-B".
        // A missing province gives a leading dash, e.g. "-B-C".
        String re = "";
        if (province != null)
            re = province.getName();
        if (city != null)
            re += "-" + city.getName();
        if (county != null)
            re += "-" + county.getName();
        tv_address.setText(re);
        shipaddressid = id;
    }

    private void submitAddress() {
        String name, phone, address, area;
        // Values are trimmed, so a field holding only spaces counts as empty below.
        name = et_addressName.getText().toString().trim();
        phone = et_Phone.getText().toString().trim();
        address = et_addressDetails.getText().toString().trim();
        area = tv_address.getText().toString().trim();

        // Checks run in the order name, phone, area, details; the first empty one shows its tip
        // and stops the save.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, getResources().getString(R.string.edit_receipt_addressNameTip), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, getResources().getString(R.string.edit_receipt_addressPhoneTip), Toast.LENGTH_SHORT).show();
            return;
        }
        // The area check uses the label text, so an edited address keeps passing with its loaded
        // region name even without a new pick.
        if (TextUtils.isEmpty(area)) {
            Toast.makeText(this, getResources().getString(R.string.edit_receipt_addressAreaTip), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(this, getResources().getString(R.string.edit_receipt_addressDetailsTip), Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled before posting so a second tap can't send a duplicate save.
        bt_save.setClickable(false);
        receiptAddressEntity.setShipTo(name);
        receiptAddressEntity.setPhone(phone);
        // keep the existing region when no new one was picked
        receiptAddressEntity.setRegionId(shipaddressid == 0 ? receiptAddressEntity.getRegionId() : shipaddressid);
        receiptAddressEntity.setAddress(address);
        receiptAddressEntity.setUserId(UserHelper.getUserid());
        receiptAddressEntity.setDefault(isDefault);
        // The entity is turned into a JSON string, which is then put as a string value under
        // "shippingAddress", so the body holds JSON inside a string.
        String jsonString = HttpJsonAdapter.getInstance().getJsonString(receiptAddressEntity);


        // The request object only builds the URL; the POST itself goes through
        // MyHttpPostAsyncTask, with this activity passed to it and BaseResponse as the reply
        // class.
        String url = new EditReceiptAddressRequest(EditAddressActivity.this).generateUrl();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("shippingAddress", jsonString);
            MyHttpPostAsyncTask myHttpPostAsyncTask = new MyHttpPostAsyncTask(url, jsonObject, BaseResponse.class, this);
            myHttpPostAsyncTask.execute(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_address:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard through the phone field's window token before the picker
                // opens.
                imm.hideSoftInputFromWindow(et_Phone.getWindowToken(), 0);
                showArea(provincesBeanList);
                break;
            case R.id.img_choose:
                isDefault = isDefault ? false : true;
                img_choose.setSelected(isDefault);
                break;
            case R.id.bt_save:
                submitAddress();
                break;
            default:
                break;
        }
    }

}
