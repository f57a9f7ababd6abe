/*
 * Lets one party of a purchase contract edit it, then save, preview or sign it. initData fetches
 * the contract and the list of term templates, and also the province list if it is not cached;
 * handleSuccessResponse fills the form from these replies and keeps the loaded ContractEntity as
 * the reference copy. isBuyer comes from the launching intent and decides which party's name,
 * phone, region and address stay editable and which side saveData writes back. Preview sends a
 * modified copy to ContractDetailsActivity and save posts the edited entity. Sign goes ahead only
 * while every form value still equals the loaded contract, and text watchers cap quantity and
 * price and keep the total current.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bellatro.cn.R;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.area.AreaHelper;
import app.bellatro.cn.services.area.ProvincesRequest;
import app.bellatro.cn.services.contract.CreateContractRequest;
import app.bellatro.cn.services.contract.GetContractDetailsRequest;
import app.bellatro.cn.services.contract.GetContractTermsRequest;
import app.bellatro.cn.services.model.entity.CityBean;
import app.bellatro.cn.services.model.entity.ContractEntity;
import app.bellatro.cn.services.model.entity.ContractTermsEntity;
import app.bellatro.cn.services.model.entity.Countybean;
import app.bellatro.cn.services.model.entity.ProvincesBean;
import app.bellatro.cn.services.model.response.ContractDetailsResponse;
import app.bellatro.cn.services.model.response.GetContractTermsResponse;
import app.bellatro.cn.services.model.response.ProvincesResponse;

import cn.qqtheme.framework.picker.CityPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.framework.mypost.MyHttpPostAsyncTask;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.util.HttpJsonAdapter;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑合同页
 */
public class EditContractActivity extends TitleBarActivity implements CityPicker.OnCityPickListener, TextWatcher {

    // 根据买方身份处理买方卖方信息 默认买方身份
    boolean isBuyer = true;

    /**
     * Quantity input; its own watcher keeps the value below Integer.MAX_VALUE, because total,
     * preview and save all read it with Integer.parseInt.
     */
    EditText et_productNum;

    /**
     * Unit price input, capped by its watcher at the same Integer.MAX_VALUE threshold even though
     * it is parsed as a double.
     */
    EditText et_productPrice;

    /**
     * Shows the title of the chosen term template; an empty text is treated as no term chosen,
     * both by the read-terms link and by saveData.
     */
    TextView tv_contractTerms;

    /**
     * Its selected state always mirrors isOther: it is toggled on click and set from the loaded
     * contract.
     */
    ImageView img_choose_additional;

    EditText et_additionalRemarks;

    /**
     * Recomputed by afterTextChanged as quantity times price; it shows "0.0" while either input is
     * empty or the price does not parse.
     */
    TextView tv_productTotalPrice;

    /**
     * Preview button: builds a copy of the contract from the form and opens it without saving.
     */
    Button bt_green;

    /**
     * Save button: sets method to UPDATE_CONTRACT and posts the edited contract through saveData.
     */
    Button bt_coffee;

    /**
     * Sign button: sets method to SIGN_CONTRACT; saveData then opens the signing page only if
     * nothing was changed.
     */
    Button bt_red;

    /**
     * Buyer region text, "province city county", set either by the city picker or from the loaded
     * contract.
     */
    TextView tv_buyArea;

    TextView tv_shopArea;

    TextView tv_unit;

    EditText et_buyName;

    EditText et_buyPhone;

    EditText et_buyAddress;

    EditText et_shopName;

    EditText et_shopPhone;

    EditText et_shopAddress;

    EditText et_productName;
    /**
     * This and the other warning rows below are made visible from the loaded contract's
     * lastEditDetail codes to flag fields the other party changed.
     */
    LinearLayout ll_productNameWarning;
    ImageView img_buyArea;
    ImageView img_shopArea;

    LinearLayout ll_unitAndPriceWarning;
    LinearLayout ll_productUnitWarning;
    LinearLayout ll_productPriceWarning;
    LinearLayout ll_contractTermsWarning;
    LinearLayout ll_additionalRemarksWarning;
    LinearLayout ll_otherRemarksWarning;
    ImageView img_help;

    TextView tv_readContract;

    TextView tv_contractTip;
    LinearLayout ll_endTip;
    /**
     * Opens the region picker, but setListener attaches the click only to the address row of the
     * current user's own side.
     */
    RelativeLayout rl_buyAddress;
    RelativeLayout rl_shopAddress;
    TextView tv_contractValidity;
    /**
     * Province tree for the region picker, filled from AreaHelper's cache or from the province
     * reply.
     */
    private List<ProvincesBean> provincesBeanList = new ArrayList<>();
    /**
     * Id of the chosen term template; 0 until the contract loads or a term is picked. It is sent
     * as the contract's cid and compared before signing.
     */
    private int cid = 0;
    private boolean isOther = false; // 附加条款

    /**
     * The two values of method are compared with equals in saveData to choose between signing and
     * posting an update.
     */
    private String UPDATE_CONTRACT = "UPDATE_CONTRACT";
    private String SIGN_CONTRACT = "SIGN_CONTRACT";
    private String method = UPDATE_CONTRACT; //保存合同或者签约操作标识

    /**
     * Id of the newly picked region; 0 means no new pick, and the code then keeps the address id
     * already stored for that side.
     */
    private int shipaddressid = 0;// 收货地址id
    private int agreementId;// 合同id
    private int agreementStatus = 0;//合同状态
    /**
     * Replaced by the loaded contract when its details arrive; saving mutates it in place, and
     * signing compares the form against it.
     */
    ContractEntity contractEntity = new ContractEntity();
    /**
     * Index-aligned with terms: the popup shows terms, and position i is mapped back to
     * contractTermsEntities.get(i) to get the id.
     */
    ArrayList<ContractTermsEntity> contractTermsEntities = new ArrayList<>();
    //合同条款名词数组
    ArrayList<String> terms = new ArrayList<>();
    private String unit = "";
    private int num = 1;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_creat_contract;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls onDataLoadFinished from the base activity right after super.onCreate; the detail
        // requests in initData run independently of this call.
        onDataLoadFinished();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Looks up every view and decides from the intent whose fields are editable, so
        // setListener's choice of address row depends on this running first.
        setTitleBarText("编辑采购合同");

        img_help = (ImageView) findViewById(R.id.img_help);
        img_help.setVisibility(View.VISIBLE);
        img_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(EditContractActivity.this, ExampleContractDetailsActivity.class));
            }
        });

        tv_contractTip = (TextView) findViewById(R.id.tv_contractTip);
        // Must run after tv_contractTip is found, because it rewrites that view's own text into a
        // spannable with click regions.
        setTv_contractTip();
        et_buyName = (EditText) findViewById(R.id.et_buyName);
        et_buyPhone = (EditText) findViewById(R.id.et_buyPhone);
        tv_buyArea = (TextView) findViewById(R.id.tv_buyArea);
        et_buyAddress = (EditText) findViewById(R.id.et_buyAddress);
        et_shopName = (EditText) findViewById(R.id.et_shopName);
        et_shopPhone = (EditText) findViewById(R.id.et_shopPhone);
        tv_shopArea = (TextView) findViewById(R.id.tv_shopArea);
        et_shopAddress = (EditText) findViewById(R.id.et_shopAddress);
        et_productName = (EditText) findViewById(R.id.et_productName);
        et_productNum = (EditText) findViewById(R.id.et_productNum);
        et_productPrice = (EditText) findViewById(R.id.et_productPrice);
        tv_productTotalPrice = (TextView) findViewById(R.id.tv_productTotalPrice);
        tv_contractTerms = (TextView) findViewById(R.id.tv_contractTerms);
        tv_readContract = (TextView) findViewById(R.id.tv_readContract);
        et_additionalRemarks = (EditText) findViewById(R.id.et_additionalRemarks);
        img_choose_additional = (ImageView) findViewById(R.id.img_choose_additional);
        tv_contractValidity = (TextView) findViewById(R.id.tv_contractValidity);
        bt_green = (Button) findViewById(R.id.bt_green);
        bt_coffee = (Button) findViewById(R.id.bt_coffee);
        bt_red = (Button) findViewById(R.id.bt_red);
        img_buyArea = (ImageView) findViewById(R.id.img_buyArea);
        img_shopArea = (ImageView) findViewById(R.id.img_shopArea);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        ll_productNameWarning = (LinearLayout) findViewById(R.id.ll_productNameWarning);
        ll_unitAndPriceWarning = (LinearLayout) findViewById(R.id.ll_unitAndPriceWarning);
        ll_productUnitWarning = (LinearLayout) findViewById(R.id.ll_productUnitWarning);
        ll_productPriceWarning = (LinearLayout) findViewById(R.id.ll_productPriceWarning);
        ll_contractTermsWarning = (LinearLayout) findViewById(R.id.ll_contractTermsWarning);
        ll_additionalRemarksWarning = (LinearLayout) findViewById(R.id.ll_additionalRemarksWarning);
        ll_otherRemarksWarning = (LinearLayout) findViewById(R.id.ll_otherRemarksWarning);
        ll_endTip = (LinearLayout) findViewById(R.id.ll_endTip);
        rl_buyAddress = (RelativeLayout) findViewById(R.id.rl_buyAddress);
        rl_shopAddress = (RelativeLayout) findViewById(R.id.rl_shopAddress);

        bt_green.setText("预览合同");
        bt_coffee.setText("确认修改");
        bt_red.setText("签约");

        tv_readContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The terms detail page is opened with cid, so it is blocked until some term title
                // is shown.
                if (TextUtils.isEmpty(tv_contractTerms.getText())) {
                    Toast.makeText(EditContractActivity.this, getResources().getString(R.string.edit_contract_termsTip), Toast.LENGTH_SHORT).show();
                } else {
                    //TODO 通过这里进入 说明进入到查看合同条件详情
                    startActivity(new Intent(EditContractActivity.this, ContractTermsDetailsActivity.class)
                            .putExtra("cid", cid)
                    );
                }
            }
        });
        bt_coffee.setVisibility(View.VISIBLE);
        bt_green.setVisibility(View.VISIBLE);
        bt_red.setVisibility(View.VISIBLE);
        // With no extras the default buyer role stays; with extras but no "isBuyer" key,
        // Bundle.getBoolean returns false and the page runs in seller mode.
        if (getIntent().getExtras() != null) {
            isBuyer = getIntent().getExtras().getBoolean("isBuyer");
        }
        // The other party's fields lose focusability and their region arrow is hidden; the same
        // flag also picks the side saveData validates and writes.
        if (isBuyer) {
            img_shopArea.setVisibility(View.GONE);
            et_shopName.setFocusable(false);
            et_shopAddress.setFocusable(false);
            et_shopPhone.setFocusable(false);
        } else {
            img_buyArea.setVisibility(View.GONE);
            et_buyName.setFocusable(false);
            et_buyAddress.setFocusable(false);
            et_buyPhone.setFocusable(false);
        }

        et_productNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


                // Reads the whole field after each edit; a value of Integer.MAX_VALUE or more has
                // the character before the cursor removed. For example, typing 8 after 214748364
                // gives 2147483648, so that 8 is deleted again.
                if (!TextUtils.isEmpty(et_productNum.getText())) {
                    String productNumber = et_productNum.getText().toString().trim();
                    long number = Long.parseLong(productNumber);
                    if (number >= Integer.MAX_VALUE) {
                        int index = et_productNum.getSelectionStart();
                        // Deleting from the editable fires this watcher again, so the shortened
                        // value is re-checked until it fits.
                        editable.delete(index - 1, index);
                    }
                }

            }
        });
        et_productPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


                if (!TextUtils.isEmpty(et_productPrice.getText())) {
                    String productNumber = et_productPrice.getText().toString().trim();
                    double number;
                    // An unparseable partial entry such as "." alone is left as typed, so the user
                    // can keep typing "0.5".
                    try {
                        number = Double.parseDouble(productNumber);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // The same cap as quantity: for example, a value reaching 2147483647.0 loses
                    // the character just before the cursor.
                    if (number >= Integer.MAX_VALUE) {
                        int index = et_productPrice.getSelectionStart();
                        editable.delete(index - 1, index);
                    }
                }

            }
        });

    }

    private void setTv_contractTip() {
        // Builds a SpannableString from the plain text, so any spans the view held before are
        // dropped, and then adds the clickable ones.
        tv_contractTip.setMovementMethod(LinkMovementMethod.getInstance()); //如果这行代码漏写，点击事件不生效
        SpannableString sp = new SpannableString(tv_contractTip.getText().toString());
        filterText(sp); //给特定的textview中某些文字设置点击事件
        tv_contractTip.setText(sp);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Shared watcher that setListener adds to both the quantity and the price field. For example,
     * 3 and 2.5 give total 7.5, shown as "7.5".
     */
    @Override
    public void afterTextChanged(Editable editable) {

        if (TextUtils.isEmpty(et_productNum.getText()) || TextUtils.isEmpty(et_productPrice.getText())) {
            tv_productTotalPrice.setText("0.0");
        } else {
            // Integer.parseInt holds here only because the quantity watcher keeps the value below
            // Integer.MAX_VALUE.
            int number = Integer.parseInt(et_productNum.getText().toString());
            double price;
            try {
                price = Double.parseDouble(et_productPrice.getText().toString());
            } catch (NumberFormatException e) {
                tv_productTotalPrice.setText("0.0");
                return;
            }
            // The int is widened to double before multiplying, so the product is computed in
            // double.
            double total = number * price;
            tv_productTotalPrice.setText("" + total);
        }
    }


    /**
     * 给TextView中某些文字设置点击事件
     *
     * @param style
     */
    private void filterText(Spannable style) {
        // 按指定模式在字符串查找
        String patternStr = getString(R.string.contract_tip_click);

        // The pattern comes from a string resource and is compiled as a regular expression, so its
        // special characters act as regex syntax.
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(style.toString());
        // 查找字符串中是否有匹配正则表达式的字符/字符串
        while (matcher.find()) {
            String clickString = matcher.group();
            TextClickableSpan clickableSpan = new TextClickableSpan(clickString);
            // A new colour span is created per match because one span object can be attached to a
            // single range only.
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.btn_contract_green));
            //给匹配到的文字设置点击事件和颜色
            style.setSpan(clickableSpan, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // SPAN_INCLUSIVE_EXCLUSIVE means text inserted at the start of a match joins the span,
            // while text inserted at its end does not.
            style.setSpan(foregroundColorSpan, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

    }


    @Override
    protected void setListener() {
        super.setListener();

        // Only the current user's own address row opens the picker, so shipaddressid and the area
        // text always refer to that side.
        if (isBuyer) {
            rl_buyAddress.setOnClickListener(this);
        } else {
            rl_shopAddress.setOnClickListener(this);
        }

        img_choose_additional.setOnClickListener(this);
        tv_contractTerms.setOnClickListener(this);
        bt_red.setOnClickListener(this);
        bt_coffee.setOnClickListener(this);
        bt_green.setOnClickListener(this);
        // These are second watchers on the same fields, after the capping ones from initViews, and
        // they keep tv_productTotalPrice in step.
        et_productNum.addTextChangedListener(this);
        et_productPrice.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_buyAddress:
            case R.id.rl_shopAddress:
                //TODO 选择收货地址
                showArea(provincesBeanList);
                break;
            case R.id.bt_green:
                //TODO 预览合同 应该获取全部采购信息
                // A copy of the loaded contractEntity, so the setters below leave the loaded
                // contract untouched. The sign check in saveData compares the form against that
                // loaded object.
                ContractEntity newContractEntity = HttpJsonAdapter.getInstance().get(
                        HttpJsonAdapter.getInstance().getJsonString(contractEntity), ContractEntity.class);
                // Both parties' names and phones are copied from the form, but the address id and
                // region path are set only for the current user's side.
                newContractEntity.setA_name(et_buyName.getText().toString());
                newContractEntity.setA_phone(et_buyPhone.getText().toString());
                String number = et_productNum.getText().toString();
                String price = et_productPrice.getText().toString();
                if (isBuyer) {
                    newContractEntity.setA_address(shipaddressid == 0 ? contractEntity.getA_address() : shipaddressid);
                    newContractEntity.setA_regionpath(tv_buyArea.getText().toString());
                } else {
                    newContractEntity.setB_address(shipaddressid == 0 ? contractEntity.getB_address() : shipaddressid);
                    newContractEntity.setB_regionpath(tv_shopArea.getText().toString());
                }
                // The setters above have already run on the copy when this check fails; break
                // leaves the switch without starting the preview, so the copy is discarded.
                if (TextUtils.isEmpty(number)) {
                    Toast.makeText(EditContractActivity.this, "请输入产品数量", Toast.LENGTH_SHORT).show();
                    break;
                }
                // A lone "." would make Double.parseDouble throw below, so it is rejected like an
                // empty price.
                if (TextUtils.isEmpty(price) || ".".equals(price.trim())) {
                    Toast.makeText(EditContractActivity.this, "请输入产品价格", Toast.LENGTH_SHORT).show();
                    break;
                }
                newContractEntity.setA_addressdesc(et_buyAddress.getText().toString());
                newContractEntity.setB_addressdesc(et_shopAddress.getText().toString());

                newContractEntity.setB_name(et_shopName.getText().toString());
                newContractEntity.setB_phone(et_shopPhone.getText().toString());


                newContractEntity.setProductName(et_productName.getText().toString());
                newContractEntity.setNum(Integer.parseInt(et_productNum.getText().toString().trim()));
                newContractEntity.setPrice(Double.parseDouble(et_productPrice.getText().toString().trim()));

                newContractEntity.setAgreementdesc(et_additionalRemarks.getText().toString().trim());
                // The copy is handed to ContractDetailsActivity together with the id and status,
                // and marked as coming from "green", meaning preview.
                newContractEntity.setAgreementprove(isOther);
                startActivity(new Intent(EditContractActivity.this, ContractDetailsActivity.class)
                        .putExtra("from", "green")
                        .putExtra("data", newContractEntity)
                        .putExtra("isBuyer", isBuyer)
                        .putExtra("agreementId", agreementId)
                        .putExtra("agreementStatus", agreementStatus));

                break;
            case R.id.bt_coffee:
                //TODO 确认修改
                method = UPDATE_CONTRACT;
                saveData();

                break;
            case R.id.bt_red:
                //TODO 签约
                method = SIGN_CONTRACT;
                saveData();

                break;
            case R.id.img_choose_additional:

                // Flips isOther between true and false; the image's selected state shows the new
                // value.
                isOther = !isOther ? true : false;
                img_choose_additional.setSelected(isOther);
                break;
            case R.id.tv_contractTerms:

                // Lists the template titles in a popup; the chosen position gives both the id
                // stored in cid and the title shown.
                showPopupWindow(tv_contractTerms, terms, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Assumes terms and contractTermsEntities are still the same length and
                        // order, as handleSuccessResponse builds them.
                        cid = contractTermsEntities.get(i).getId();
                        tv_contractTerms.setText(contractTermsEntities.get(i).getTitle());
                        mPopupWindow.dismiss();
                    }
                });
                break;
        }

    }

    @Override
    protected void initData() {
        super.initData();

        // The province list is fetched once and cached by AreaHelper; later opens of this page
        // reuse the cache.
        if (AreaHelper.getProvincesResponse() == null) {
            requestData();
        } else {
            provincesBeanList = AreaHelper.getProvincesResponse().data;
        }

        // Unlike initViews, this reads the extras without a null check, so the page must be
        // launched with agreementId and agreementStatus.
        agreementId = getIntent().getExtras().getInt("agreementId");
        agreementStatus = getIntent().getExtras().getInt("agreementStatus");

        GetContractDetailsRequest getContractDetailsRequest = new GetContractDetailsRequest(this);
        getContractDetailsRequest.setAgreementId(agreementId);
        // Each reply has its own instanceof branch in handleSuccessResponse, so the detail and
        // term requests may arrive in either order.
        getContractDetailsRequest.start(new ResponseListener(this, true));


        GetContractTermsRequest getContractTermsRequest = new GetContractTermsRequest(this);
        getContractTermsRequest.start(new ResponseListener(this, true));

    }


    private void requestData() {
        ProvincesRequest request = new ProvincesRequest(this);
        request.start(new ResponseListener(this, true));
    }

    /**
     * 提交数据
     */
    private void saveData() {

        // Takes the current user's side only: a buyer is checked on the buyer fields and a seller
        // on the shop fields.
        String name = "";
        String phone = "";
        String address = "";
        String area = "";
        if (isBuyer) {
            name = et_buyName.getText().toString().trim();
            phone = et_buyPhone.getText().toString().trim();
            address = et_buyAddress.getText().toString().trim();
            area = tv_buyArea.getText().toString().trim();
        } else {
            name = et_shopName.getText().toString().trim();
            phone = et_shopPhone.getText().toString().trim();
            address = et_shopAddress.getText().toString().trim();
            area = tv_shopArea.getText().toString().trim();
        }
        String productName = et_productName.getText().toString();
        String termsTip = tv_contractTerms.getText().toString().trim();
        String productNum = et_productNum.getText().toString().trim();
        String productPrice = et_productPrice.getText().toString().trim();

        // Checks run in order and the first failing one shows a single toast; nothing is sent or
        // opened until all of them pass.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(EditContractActivity.this, getResources().getString(R.string.edit_contract_addressNameTip), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phone)) {
            Toast.makeText(EditContractActivity.this, getResources().getString(R.string.edit_contract_addressPhoneTip), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(area)) {
            Toast.makeText(EditContractActivity.this, getResources().getString(R.string.edit_contract_addressAreaTip), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(address)) {
            Toast.makeText(EditContractActivity.this, getResources().getString(R.string.edit_contract_addressDetailsTip), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(termsTip)) {
            Toast.makeText(EditContractActivity.this, getResources().getString(R.string.edit_contract_termsTip), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(productNum)) {
            Toast.makeText(EditContractActivity.this, getResources().getString(R.string.edit_contract_numberTip), Toast.LENGTH_SHORT).show();
        } else if (Double.parseDouble(productNum) > Integer.MAX_VALUE) {
            Toast.makeText(EditContractActivity.this, "输入数量过大，请重新输入！", Toast.LENGTH_SHORT).show();
        } else if (Double.parseDouble(productNum) < 0) {
            Toast.makeText(EditContractActivity.this, "输入数量有误，请重新输入！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(productPrice) || ".".equals(productPrice)) {
            Toast.makeText(EditContractActivity.this, getResources().getString(R.string.edit_contract_priceTip), Toast.LENGTH_SHORT).show();
        } else if (Double.parseDouble(productPrice) > Double.MAX_VALUE) {
            Toast.makeText(EditContractActivity.this, "输入价格过大，请重新输入！", Toast.LENGTH_SHORT).show();
        } else if (Double.parseDouble(productPrice) < 0) {
            Toast.makeText(EditContractActivity.this, "输入价格有误，请重新输入！", Toast.LENGTH_SHORT).show();
        } else {
            String additional = et_additionalRemarks.getText().toString();
            // The product name is checked last, after the numeric checks, even though its field
            // comes first on the form.
            if (TextUtils.isEmpty(productName)) {
                Toast.makeText(EditContractActivity.this, getResources().getString(R.string.edit_contract_productNameTip), Toast.LENGTH_SHORT).show();
            } else if (method.equals(SIGN_CONTRACT)) {

                //TODO 签约之前需要判断继续直接呢个否和之前合同一致，则签约成功，不一致则提示需要先修改
                if (et_shopAddress.getText().toString().equals(contractEntity.getB_addressdesc())
                        && et_shopPhone.getText().toString().equals(contractEntity.getB_phone())
                        && tv_shopArea.getText().toString().equals(contractEntity.getB_regionpath())
                        && et_shopName.getText().toString().equals(contractEntity.getB_name())
                        && et_buyAddress.getText().toString().equals(contractEntity.getA_addressdesc())
                        && et_buyPhone.getText().toString().equals(contractEntity.getA_phone())
                        && tv_buyArea.getText().toString().equals(contractEntity.getA_regionpath())
                        && et_buyName.getText().toString().equals(contractEntity.getA_name())

                        && productName.equals(contractEntity.getAgreementtitle())
                        && productNum.equals("" + contractEntity.getNum())
                        && productPrice.equals("" + contractEntity.getPrice())
                        && cid == contractEntity.getCid()
                        && additional.equals(contractEntity.getAgreementdesc())
                        && isOther == contractEntity.getAgreementprove()
                        ) {
                    //TODO 表示可签约，跳转签约页

                    startActivityForResult((new Intent(EditContractActivity.this, ContractDetailsActivity.class)
                                    .putExtra("from", "red")
                                    .putExtra("data", contractEntity)
                                    .putExtra("isBuyer", isBuyer)
                                    .putExtra("agreementStatus", agreementStatus)
                                    .putExtra("agreementId", agreementId))
                            , 1001);
                } else {
                    // Signing is refused whenever any compared value differs; the user must first
                    // save the change with the confirm button.
                    Toast.makeText(EditContractActivity.this, getResources().getString(R.string.edit_contract_signExceptionTip), Toast.LENGTH_SHORT).show();

                }
            } else {
                // Writes into the loaded contractEntity itself, so a later sign check compares
                // against these saved values.
                if (isBuyer) {
                    contractEntity.setA_name(name);
                    contractEntity.setA_phone(phone);
                    // With no new region pick (shipaddressid 0), the address id already stored for
                    // that side is kept.
                    contractEntity.setA_address(shipaddressid == 0 ? contractEntity.getA_address() : shipaddressid);
                    contractEntity.setA_addressdesc(address);
                } else {
                    contractEntity.setB_name(name);
                    contractEntity.setB_phone(phone);
                    contractEntity.setB_address(shipaddressid == 0 ? contractEntity.getB_address() : shipaddressid);
                    contractEntity.setB_addressdesc(address);
                }


                contractEntity.setAgreementdesc(additional);
                contractEntity.setNum(Integer.parseInt(productNum));
                contractEntity.setPrice(Double.parseDouble(productPrice));
                contractEntity.setCid(cid);
                // Content is cleared before sending, and only the fields set above come from the
                // form.
                contractEntity.setContent("");
                contractEntity.setAgreementprove(isOther);

                contractEntity.setAgreementtitle(productName);

                // The whole entity is serialized to a JSON string and then stored as a string
                // value under the "agreement" key, not as a nested object.
                String jsonDetails = HttpJsonAdapter.getInstance().getJsonString(contractEntity);
                String url = new CreateContractRequest(this).generateUrl();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("agreement", jsonDetails);
                    // Built with BaseResponse.class, so its reply is none of the three typed
                    // responses and falls to the last branch of handleSuccessResponse.
                    MyHttpPostAsyncTask myHttpPostAsyncTask = new MyHttpPostAsyncTask(url, jsonObject, BaseResponse.class, this);
                    myHttpPostAsyncTask.execute(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tests resultCode, not requestCode: the page started with request 1001 must finish with
        // result code 1001 for this editor to close.
        if (resultCode == 1001) {
            EditContractActivity.this.finish();
        }
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        // Caches the province reply for the whole app and also keeps it locally for the picker.
        if (baseRes instanceof ProvincesResponse) {
            AreaHelper.cacheProvincesResponse((ProvincesResponse) baseRes);
            provincesBeanList = ((ProvincesResponse) baseRes).data;
        } else if (baseRes instanceof ContractDetailsResponse) {

            ContractDetailsResponse contractDetailsResponse = (ContractDetailsResponse) baseRes;
            // From here on this object is the reference the sign check compares against.
            contractEntity = contractDetailsResponse.data;

            et_productName.setText(contractEntity.getAgreementtitle());
            // Setting these texts fires both watchers on each field, so the total is also
            // recomputed there.
            et_productNum.setText(contractEntity.getNum() + "");
            et_productPrice.setText(contractEntity.getPrice() + "");
            tv_productTotalPrice.setText(contractEntity.getNum() * contractEntity.getPrice() + "");
            // Each text field is overwritten only when the server value is non-empty, so blank
            // fields keep whatever the layout or user already had.
            if (!TextUtils.isEmpty(contractEntity.getA_name())) {
                et_buyName.setText(contractEntity.getA_name());
            }
            if (!TextUtils.isEmpty(contractEntity.getA_phone())) {
                et_buyPhone.setText(contractEntity.getA_phone());
            }
            if (!TextUtils.isEmpty(contractEntity.getA_regionpath())) {
                tv_buyArea.setText(contractEntity.getA_regionpath());
            }
            if (!TextUtils.isEmpty(contractEntity.getA_addressdesc())) {
                et_buyAddress.setText(contractEntity.getA_addressdesc());
            }
            if (!TextUtils.isEmpty(contractEntity.getB_name())) {
                et_shopName.setText(contractEntity.getB_name());
            }
            if (!TextUtils.isEmpty(contractEntity.getB_phone())) {
                et_shopPhone.setText(contractEntity.getB_phone());
            }
            if (!TextUtils.isEmpty(contractEntity.getB_regionpath())) {
                tv_shopArea.setText(contractEntity.getB_regionpath());
            }
            if (!TextUtils.isEmpty(contractEntity.getB_addressdesc())) {
                et_shopAddress.setText(contractEntity.getB_addressdesc());
            }
            if (!TextUtils.isEmpty(contractEntity.getcName())) {
                tv_contractTerms.setText(contractEntity.getcName());
            }
            if (!TextUtils.isEmpty(contractEntity.getAgreementdesc())) {
                et_additionalRemarks.setText(contractEntity.getAgreementdesc());
            }
            isOther = contractEntity.getAgreementprove();
            img_choose_additional.setSelected(isOther);
            // cid is taken from the contract even when the terms reply has not arrived yet, so
            // signing can match without reopening the popup.
            cid = contractEntity.getCid();
            tv_unit.setText(contractEntity.getUnit());

            // 根据上次修改的字段编号显示对应的提示
            if (!TextUtils.isEmpty(contractEntity.getLastEditDetail())) {
                String lastEdit = contractEntity.getLastEditDetail();
                if (lastEdit.indexOf("9") >= 0) {
                    ll_additionalRemarksWarning.setVisibility(View.VISIBLE);
                }

                if (lastEdit.indexOf("10") >= 0) {
                    ll_productNameWarning.setVisibility(View.VISIBLE);
                }

                if (lastEdit.indexOf("11") >= 0) {
                    ll_otherRemarksWarning.setVisibility(View.VISIBLE);
                }
                if (lastEdit.indexOf("12") >= 0) {
                    ll_contractTermsWarning.setVisibility(View.VISIBLE);
                }

                // Code 13 shows the unit and price row with its unit warning. For example, "13,14"
                // shows both unit and price warnings.
                if (lastEdit.indexOf("13") >= 0) {
                    ll_unitAndPriceWarning.setVisibility(View.VISIBLE);
                    ll_productUnitWarning.setVisibility(View.VISIBLE);
                }
                if (lastEdit.indexOf("14") >= 0) {
                    ll_unitAndPriceWarning.setVisibility(View.VISIBLE);
                    // With 14 but no 13, the unit warning is made INVISIBLE rather than GONE, so
                    // it still takes up its space and the price warning stays in position.
                    if (lastEdit.indexOf("13") < 0) {
                        ll_productUnitWarning.setVisibility(View.INVISIBLE);
                    }
                    ll_productPriceWarning.setVisibility(View.VISIBLE);
                }
            }
        } else if (baseRes instanceof GetContractTermsResponse) {
            GetContractTermsResponse response = (GetContractTermsResponse) baseRes;
            contractTermsEntities = response.data;
            // Titles are appended in the same order as the entities, which keeps the popup
            // positions aligned with contractTermsEntities.
            for (ContractTermsEntity contractTermsEntity : contractTermsEntities) {
                terms.add(contractTermsEntity.getTitle());
            }
        } else if (baseRes.success) {
            //提交合同
            Toast.makeText(EditContractActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();

            // After saving, the details page is opened with status 3 for a buyer and 4 for a
            // seller, and this editor closes.
            int status = 4;
            if (isBuyer) {
                status = 3;
            } else {
                status = 4;
            }

            startActivity(new Intent(EditContractActivity.this, ContractDetailsActivity.class)
                    .putExtra("agreementId", contractEntity.getId())
                    .putExtra("agreementStatus", status)
                    .putExtra("isBuyer", isBuyer)

            );

            EditContractActivity.this.finish();

        }

    }

    /**
     * Reads the province list from AreaHelper's cache, so a tap before the province request has
     * been answered and cached opens nothing.
     */
    public void showArea(List<ProvincesBean> data) {

        if (AreaHelper.getProvincesResponse() != null) {
            AreaHelper.showArea(this, this, AreaHelper.getProvincesResponse().data, true, false);
        }

    }

    @Override
    public void onCityPicked(String province, String city, String county, int id) {
        // The picked region id replaces shipaddressid and is used on the next save or preview; the
        // text goes to the current user's own side.
        shipaddressid = id;
        if (isBuyer) {
            tv_buyArea.setText(province + " " + city + " " + county);
        } else {
            tv_shopArea.setText(province + " " + city + " " + county);
        }
    }

    @Override
    public void onCityPickedByBean(ProvincesBean province, CityBean city, Countybean county, int id) {
        // Joins the names that are present with single spaces. For example, province and city
        // alone give "P C" with no trailing space, while a missing province with a present city
        // gives a leading space.
        String re = "";
        if (null != province) {
            re = province.getName();
        }
        if (null != city) {
            re = re + " " + city.getName();
        }
        if (null != county) {
            re = re + " " + county.getName();
        }
        shipaddressid = id;
        if (isBuyer) {
            tv_buyArea.setText(re);
        } else {
            tv_shopArea.setText(re);
        }
    }

    /**
     * 合同备注文字的点击事件处理
     */
    public class TextClickableSpan extends ClickableSpan {
        /**
         * The matched text from filterText; a click shows it in a toast.
         */
        private String text;

        /**
         * 带参构造
         */
        public TextClickableSpan(String text) {
            super();
            this.text = text;
        }

        @Override
        public void onClick(View widget) {
            //点击事件处理
            Toast.makeText(EditContractActivity.this, text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getFABMarginBottom() {
        // Returns the bottom margin for the floating action button from a dimension resource,
        // already converted to pixels.
        return getResources().getDimensionPixelSize(R.dimen.action_button_margin_bottom);
    }
}
