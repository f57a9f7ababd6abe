/*
 * Runs the screen where the buyer fills in a purchase contract: buyer, seller, product, terms and
 * an optional supplementary agreement. On start it starts an order request and a contract-terms
 * request, and takes province data from the AreaHelper cache or asks the network for it. Every
 * response comes back through handleSuccessResponse, which tells them apart by type and fills the
 * shared contractEntity draft, the form and the terms lists. Area picks, the terms popup and the
 * agreement toggle also write into that draft. The green button hands the draft to a details
 * screen, while the red button validates the form and posts the draft as JSON.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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
import app.bellatro.cn.services.contract.CreateOrderRequest;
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
 * Implements OnCityPickListener so the area picker can report the chosen region back here. The
 * activity-level TextWatcher callbacks are empty; the quantity and price fields use their own
 * anonymous watchers instead.
 */
public class CreateContractActivity extends TitleBarActivity implements CityPicker.OnCityPickListener, TextWatcher {
    ImageView img_help;
    TextView tv_contractTip;
    EditText et_buyName;
    EditText et_buyPhone;
    TextView tv_buyArea;
    EditText et_buyAddress;
    EditText et_shopName;
    EditText et_shopPhone;
    TextView tv_shopArea;
    EditText et_shopAddress;
    EditText et_productName;
    EditText et_productNum;
    EditText et_productPrice;
    TextView tv_productTotalPrice;
    TextView tv_contractTerms;
    TextView tv_readContract;
    EditText et_additionalRemarks;
    ImageView img_choose_additional;
    TextView tv_contractValidity;
    Button bt_green;
    Button bt_coffee;
    Button bt_red;
    ImageView img_buyArea;
    ImageView img_shopArea;
    //当前用户身份标记 是否是产品买方
    boolean isBuyer = true;
    /**
     * Region id from the most recent area pick. Zero means no pick has been made on this screen,
     * and the green button then keeps the draft's existing A_address.
     */
    private int shipaddressid;
    //地区选择相关的
    private List<ProvincesBean> provincesBeanList = new ArrayList<>();
    /**
     * The draft that every handler reads and writes. When a ContractDetailsResponse arrives, the
     * response's entity replaces this object.
     */
    ContractEntity contractEntity = new ContractEntity();
    /**
     * Parallel to terms below: a popup position is used as an index into this list to get the
     * chosen term's id. The two lists line up because handleSuccessResponse fills them in the same
     * loop order.
     */
    ArrayList<ContractTermsEntity> contractTermsEntities = new ArrayList<>();
    /**
     * Titles shown in the terms popup, one per entry in contractTermsEntities and in the same
     * order.
     */
    ArrayList<String> terms = new ArrayList<>();
    TextView tv_unit;
    LinearLayout ll_productNameWarning;
    LinearLayout ll_unitAndPriceWarning;
    LinearLayout ll_productUnitWarning;
    LinearLayout ll_productPriceWarning;
    LinearLayout ll_contractTermsWarning;
    LinearLayout ll_additionalRemarksWarning;
    LinearLayout ll_otherRemarksWarning;
    LinearLayout ll_endTip;
    RelativeLayout rl_buyAddress;
    RelativeLayout rl_shopAddress;
    //    保存草稿时防止暴力点击，创建多订单
    long clickTime = 0;
    private String productId = "";
    private String orderId = "";
    private String unit = "";
    /**
     * Default quantity from the launching intent. getInt returns 0 when the extra is absent.
     */
    private int num = 0;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_creat_contract;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onDataLoadFinished();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleBarText("发起采购合同");
        img_help = (ImageView) findViewById(R.id.img_help);
        img_help.setVisibility(View.VISIBLE);
        img_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
//        进入合同示例和教程页面

                Intent intent = new Intent(CreateContractActivity.this, ExampleContractDetailsActivity.class);
                startActivity(intent);
            }
        });

        tv_contractTip = (TextView) findViewById(R.id.tv_contractTip);
        // Must run after tv_contractTip is found, because the span setup reads the text the layout
        // already put in the view.
        setTv_contractTip();
        //        买方信息
        et_buyName = (EditText) findViewById(R.id.et_buyName);
        et_buyPhone = (EditText) findViewById(R.id.et_buyPhone);
        tv_buyArea = (TextView) findViewById(R.id.tv_buyArea);
        et_buyAddress = (EditText) findViewById(R.id.et_buyAddress);
        //        卖方信息
        et_shopName = (EditText) findViewById(R.id.et_shopName);
        et_shopPhone = (EditText) findViewById(R.id.et_shopPhone);
        tv_shopArea = (TextView) findViewById(R.id.tv_shopArea);
        et_shopAddress = (EditText) findViewById(R.id.et_shopAddress);
        //        产品信息
        et_productName = (EditText) findViewById(R.id.et_productName);
        et_productNum = (EditText) findViewById(R.id.et_productNum);
        et_productPrice = (EditText) findViewById(R.id.et_productPrice);
        tv_productTotalPrice = (TextView) findViewById(R.id.tv_productTotalPrice);
        tv_contractTerms = (TextView) findViewById(R.id.tv_contractTerms);
        tv_readContract = (TextView) findViewById(R.id.tv_readContract);
        //        合同协议
        et_additionalRemarks = (EditText) findViewById(R.id.et_additionalRemarks);
        img_choose_additional = (ImageView) findViewById(R.id.img_choose_additional);
        tv_contractValidity = (TextView) findViewById(R.id.tv_contractValidity);
        //        功能按钮
        bt_green = (Button) findViewById(R.id.bt_green);
        bt_coffee = (Button) findViewById(R.id.bt_coffee);
        bt_red = (Button) findViewById(R.id.bt_red);
        img_buyArea = (ImageView) findViewById(R.id.img_buyArea);
        img_shopArea = (ImageView) findViewById(R.id.img_shopArea);
        tv_unit = (TextView) findViewById(R.id.tv_unit);

//警告文字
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


        //卖方信息不可编辑，咖啡色按钮隐藏
        bt_coffee.setVisibility(View.GONE);
        img_shopArea.setVisibility(View.GONE);
        // Without focus these fields cannot take typing. They only show hints that
        // handleSuccessResponse fills from the server's seller data.
        et_shopName.setFocusable(false);
        et_shopAddress.setFocusable(false);
        et_shopPhone.setFocusable(false);

//        限制输入不超过整数上限，并计算总价
        et_productNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is parsed as a long so that a value just above int range can be
                // detected instead of failing in Integer.parseInt. For example, typing
                // "2147483647" reaches Integer.MAX_VALUE, so the character before the cursor is
                // deleted, leaving "214748364". Deleting from the Editable inside afterTextChanged
                // calls this watcher again on the shorter text.
                if (!TextUtils.isEmpty(et_productNum.getText())) {
                    String str = et_productNum.getText().toString().trim();
                    long inputNum = Long.parseLong(str);
                    if (inputNum >= Integer.MAX_VALUE) {
                        int index = et_productNum.getSelectionStart();
                        s.delete(index - 1, index);
                    }
                }
                // A lone "." is excluded because Double.parseDouble(".") throws. With quantity 3
                // and price 2.5 the total reads 7.5; if either field is empty, the total is reset
                // to 0.0.
                if (!TextUtils.isEmpty(et_productNum.getText()) && !TextUtils.isEmpty(et_productPrice.getText())
                        && !".".equals(et_productPrice.getText().toString().trim())) {
                    int num = Integer.parseInt(et_productNum.getText().toString());
                    double price = Double.parseDouble(et_productPrice.getText().toString());
                    double totalPrice = num * price;
                    // Concatenating a double uses Java's default formatting, so 10000000.0 shows
                    // as "1.0E7" and whole values keep a trailing ".0".
                    tv_productTotalPrice.setText(totalPrice + "");
                } else {
                    tv_productTotalPrice.setText("0.0");
                }
            }
        });
        et_productPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the quantity watcher, the price cap is checked only when the quantity
                // field is non-empty as well. With an empty quantity the total simply shows 0.0
                // and the price is not limited.
                if (!TextUtils.isEmpty(et_productNum.getText()) && !TextUtils.isEmpty(et_productPrice.getText())
                        && !".".equals(et_productPrice.getText().toString().trim())) {
                    String str = et_productPrice.getText().toString().trim();
                    double inputPrice = Double.parseDouble(str);
                    // A price of 2147483647 or more loses the character before the cursor. The
                    // deletion calls this watcher again, which re-checks and recomputes the total
                    // on the shorter text.
                    if (inputPrice >= Integer.MAX_VALUE) {
                        int index = et_productPrice.getSelectionStart();
                        s.delete(index - 1, index);
                    }
                    // The fields are read again rather than reusing inputPrice, so any character
                    // deleted just above is already reflected in the total.
                    int num = Integer.parseInt(et_productNum.getText().toString());
                    double price = Double.parseDouble(et_productPrice.getText().toString());
                    double totalPrice = num * price;
                    tv_productTotalPrice.setText(totalPrice + "");
                } else {
                    tv_productTotalPrice.setText("0.0");
                }
            }
        });
    }


    //设置合同提示
    private void setTv_contractTip() {
        // LinkMovementMethod is what passes taps on to ClickableSpans. Without it the matched
        // words would be colored but would not respond to taps.
        tv_contractTip.setMovementMethod(LinkMovementMethod.getInstance());
        // The spannable is built from the current text, so setText below shows the same words, now
        // carrying the spans.
        SpannableString spannableString = new SpannableString(tv_contractTip.getText().toString());
        filterText(spannableString);
        tv_contractTip.setText(spannableString);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Span placed over each matched phrase of the contract tip. A tap shows that phrase in a short
     * toast.
     */
    public class TextClickableSpan extends ClickableSpan{
        private String text;
        public TextClickableSpan(String text){
            this.text = text;
        }
        @Override
        public void onClick(View view) {
            Toast.makeText(CreateContractActivity.this, text,
                    Toast.LENGTH_SHORT).show();
        }
    }

    //查找匹配的文字的处理方法
    private void filterText(Spannable spannable) {

        // The string resource is compiled as a regular expression, so any regex metacharacters in
        // it act as pattern syntax, not as literal text. Each match gets a click span and a green
        // color span over the same range. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
        // outside the spans.
        Pattern pattern = Pattern.compile(getString(R.string.contract_tip_click));
        Matcher matcher = pattern.matcher(spannable.toString());
        while (matcher.find()) {
            final String tempStr = matcher.group();
            TextClickableSpan clickableSpan = new TextClickableSpan(tempStr);//这是自定义的点击事件
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.btn_contract_green));
            spannable.setSpan(clickableSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(colorSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }

    @Override
    protected void setListener() {
        super.setListener();
        // Only one of the two area rows becomes clickable, chosen by isBuyer at the moment
        // setListener runs.
        if (isBuyer) {
            rl_buyAddress.setOnClickListener(this);
        } else {
            rl_shopAddress.setOnClickListener(this);
        }
        // The activity itself is the listener; onClick dispatches on the view id after letting the
        // base class handle the click first.
        bt_green.setOnClickListener(this);
        img_choose_additional.setOnClickListener(this);
        tv_readContract.setOnClickListener(this);
        tv_contractTerms.setOnClickListener(this);
        bt_red.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_buyAddress:
            case R.id.rl_shopAddress:
                showArea(provincesBeanList);
                break;
            case R.id.bt_green:
//                验证信息是否完全
                String buyName = et_buyName.getText().toString().trim();
                String buyPhone = et_buyPhone.getText().toString().trim();
                String buyAddress = et_buyAddress.getText().toString().trim();
                String buyArea = tv_buyArea.getText().toString().trim();
                String contractTerms = tv_contractTerms.getText().toString().trim();
                String buyNum = et_productNum.getText().toString().trim();
                String buyPrice = et_productPrice.getText().toString().trim();
                if (TextUtils.isEmpty(buyName)) {
                    Toast.makeText(this, getResources().getString(R.string.edit_contract_addressNameTip), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(buyPhone)) {
                    Toast.makeText(this, getResources().getString(R.string.edit_contract_addressPhoneTip), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(buyArea)) {
                    Toast.makeText(this, getResources().getString(R.string.edit_contract_addressAreaTip), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(buyAddress)) {
                    Toast.makeText(this, getResources().getString(R.string.edit_contract_addressDetailsTip), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(contractTerms)) {
                    Toast.makeText(this, getResources().getString(R.string.edit_contract_termsTip), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(buyNum)) {
                    Toast.makeText(this, getResources().getString(R.string.edit_contract_numberTip), Toast.LENGTH_SHORT).show();
                }
                else {
                    // The quantity is parsed as a double only for the range check. A value above
                    // Integer.MAX_VALUE or below zero shows a toast, and break leaves the switch
                    // without opening the details screen.
                    double numTip = Double.parseDouble(buyNum);
                    if(numTip > Integer.MAX_VALUE) {
                        Toast.makeText(this, "输入数量过大，请重新输入！", Toast.LENGTH_SHORT).show();
                        break;
                    } else if(numTip < 0) {
                        Toast.makeText(this, "输入数量有误，请重新输入！", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if(TextUtils.isEmpty(buyPrice) || ".".equals(buyPrice)) {
                        Toast.makeText(this, getResources().getString(R.string.edit_contract_priceTip), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    double priceTip = Double.parseDouble(buyPrice);
                    // A parsed double can exceed Double.MAX_VALUE only as Infinity. So this
                    // rejects text such as "1e400" that overflows parsing, and it rejects negative
                    // prices in the next branch.
                    if(priceTip > Double.MAX_VALUE){
                        Toast.makeText(this, "输入价格过大，请重新输入！", Toast.LENGTH_SHORT).show();
                        break;
                    } else if(priceTip < 0){
                        Toast.makeText(this, "输入价格有误，请重新输入！", Toast.LENGTH_SHORT).show();
                        break;
                    }


//             跳转到详细
                    ContractEntity contractEntity = new ContractEntity();
                    // The new object is thrown away at once: the local name now points to the
                    // shared draft, so every setter below changes this.contractEntity itself.
                    contractEntity = this.contractEntity;
                    contractEntity.setA_name(et_buyName.getText().toString());
                    contractEntity.setA_phone(et_buyPhone.getText().toString());
                    if (isBuyer) {
                        // If no area was picked on this screen, shipaddressid is 0 and the draft's
                        // current A_address is kept.
                        contractEntity.setA_address((shipaddressid == 0 ? this.contractEntity.getA_address() : shipaddressid));
                        contractEntity.setA_regionpath(tv_buyArea.getText().toString());
                    }
                    contractEntity.setA_addressdesc(et_buyAddress.getText().toString());
                    contractEntity.setAgreementtitle(et_productName.getText().toString());
                    contractEntity.setNum(Integer.parseInt(et_productNum.getText().toString().trim()));
                    contractEntity.setPrice(Double.parseDouble(et_productPrice.getText().toString().trim()));
                    contractEntity.setAgreementdesc(et_additionalRemarks.getText().toString().trim());
                    contractEntity.setAgreementprove(this.contractEntity.getAgreementprove());
                    // The details screen gets the draft together with its id and state, plus the
                    // buyer flag and the "green" origin marker.
                    startActivity(new Intent(this, ContractDetailsActivity.class)
                            .putExtra("from", "green")
                            .putExtra("data", contractEntity)
                            .putExtra("isBuyer", isBuyer)
                            .putExtra("agreementId", this.contractEntity.getId())
                            .putExtra("agreementStatus", this.contractEntity.getAgreementstate()));
                }
                break;
            case R.id.bt_red:
//               先做完整性验证 验证后保存
                if(System.currentTimeMillis() - clickTime < 3000) {
                    clickTime = System.currentTimeMillis();
                } else{
                     clickTime = System.currentTimeMillis();
                     saveData();
                }
                break;
            case R.id.img_choose_additional:
//                是否同意补充协议 点击切换状态
                if (contractEntity != null) {
                    contractEntity.setAgreementprove(!contractEntity.getAgreementprove());
                    img_choose_additional.setSelected(contractEntity.getAgreementprove());
                }
                break;
            case R.id.tv_contractTerms:
//          下拉菜单选择不同类型
                showPopupWindow(tv_contractTerms, terms, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        contractEntity.setCid(contractTermsEntities.get(position).getId());
                        tv_contractTerms.setText(contractTermsEntities.get(position).getTitle());
                        mPopupWindow.dismiss();

                    }
                });
                break;
            case R.id.tv_readContract:
//                跳转到合同详情 需要选择了合同条款以后可用 并传递ID
                if (TextUtils.isEmpty(tv_contractTerms.getText())) {
                    Toast.makeText(this, getResources().getString(R.string.edit_contract_termsTip), Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(this, ContractTermsDetailsActivity.class)
                            .putExtra("cid", contractEntity.getCid()));
                }
                break;

        }

    }

    //    获取通用合同条款 获取地区  创建订单

    @Override
    protected void initData() {
        super.initData();
        // goodsId and orderId default to empty strings; num defaults to 0.
        productId = getIntent().getExtras().getString("goodsId", "");
        orderId = getIntent().getExtras().getString("orderId", "");
        num = getIntent().getExtras().getInt("num");
//        先加载缓存，加载不到再加载网络
        if (AreaHelper.getProvincesResponse() == null) {
            // When the cache is empty, the provinces response is cached and stored in
            // handleSuccessResponse; area taps do nothing until then.
            requestData();
        } else {
            provincesBeanList = AreaHelper.getProvincesResponse().data;
        }

//        数量默认设置为num
        et_productNum.setText(num + "");


        // Both requests are started here. Their results return through handleSuccessResponse and
        // are matched by response type, not by the order they were sent.
        CreateOrderRequest createOrderRequest = new CreateOrderRequest(this);
        createOrderRequest.setProductId(productId);
        createOrderRequest.setOrderId(orderId);
        createOrderRequest.setNum(num);
        createOrderRequest.start(new ResponseListener(this, true));
        GetContractTermsRequest getContractTermsRequest = new GetContractTermsRequest(this);
        getContractTermsRequest.start(new ResponseListener(this, true));
    }

    private void requestData() {
        ProvincesRequest request = new ProvincesRequest(this);
        request.start(new ResponseListener(this, true));
    }

    /**
     * Validates in order: name, phone, area, address, terms, product name, quantity, price. Only
     * the first failure is reported. On success it copies the form into the draft and posts the
     * whole entity.
     */
    private void saveData() {
        String buyName = et_buyName.getText().toString().trim();
        String buyPhone = et_buyPhone.getText().toString().trim();
        String buyAddress = et_buyAddress.getText().toString().trim();
        String buyArea = tv_buyArea.getText().toString().trim();

        String contractTerms = tv_contractTerms.getText().toString().trim();
        String buyNum = et_productNum.getText().toString().trim();
        String buyPrice = et_productPrice.getText().toString().trim();
        String contractName = et_productName.getText().toString().trim();

        if (TextUtils.isEmpty(buyName)) {
            Toast.makeText(this, getResources().getString(R.string.edit_contract_addressNameTip), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(buyPhone)) {
            Toast.makeText(this, getResources().getString(R.string.edit_contract_addressPhoneTip), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(buyArea)) {
            Toast.makeText(this, getResources().getString(R.string.edit_contract_addressAreaTip), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(buyAddress)) {
            Toast.makeText(this, getResources().getString(R.string.edit_contract_addressDetailsTip), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(contractTerms)) {
            Toast.makeText(this, getResources().getString(R.string.edit_contract_termsTip), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(contractName)) {
            Toast.makeText(this, getResources().getString(R.string.edit_contract_productNameTip), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(buyNum)) {
            Toast.makeText(this, getResources().getString(R.string.edit_contract_numberTip), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(buyPrice) || ".".equals(buyPrice)) {
            Toast.makeText(this, getResources().getString(R.string.edit_contract_priceTip), Toast.LENGTH_SHORT).show();
        } else {
            String buyAdditional = et_additionalRemarks.getText().toString();
            contractEntity.setA_name(buyName);
            contractEntity.setA_phone(buyPhone);
            contractEntity.setA_addressdesc(buyAddress);
            // The remarks are stored untrimmed here, while the green-button path trims them.
            contractEntity.setAgreementdesc(buyAdditional);
            contractEntity.setNum(Integer.parseInt(buyNum));
            contractEntity.setPrice(Double.parseDouble(buyPrice));
            contractEntity.setAgreementtitle(contractName);
            // The entity is serialized to a JSON string and put under "agreement" as a string
            // value. The request body therefore holds escaped JSON, like {"agreement":"{...}"},
            // not a nested object.
            String gl = HttpJsonAdapter.getInstance().getJsonString(contractEntity);
            // CreateContractRequest is used only to build the endpoint URL. MyHttpPostAsyncTask
            // sends the post and reports back to this activity as a plain BaseResponse.
            String url = new CreateContractRequest(this).generateUrl();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("agreement", gl);
                MyHttpPostAsyncTask myHttpPostAsyncTask = new MyHttpPostAsyncTask(url, jsonObject,
                        BaseResponse.class, this);
                myHttpPostAsyncTask.execute(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        // The typed branches come first. The final success branch therefore catches only responses
        // of no listed type, such as the plain BaseResponse from the save post.
        if (baseRes instanceof ProvincesResponse) {
            AreaHelper.cacheProvincesResponse((ProvincesResponse) baseRes);
            provincesBeanList = ((ProvincesResponse) baseRes).data;
        } else if (baseRes instanceof ContractDetailsResponse) {
            ContractDetailsResponse contractDetailsResponse = (ContractDetailsResponse) baseRes;
            // Seller data is shown as hints because those fields do not take focus. Product fields
            // are always overwritten. Buyer fields change only when the server sends a non-empty
            // value, so empty server values leave the form as it is.
            contractEntity = contractDetailsResponse.data;
//            卖方信息
            et_shopName.setHint(contractEntity.getB_name());
            et_shopPhone.setHint(contractEntity.getB_phone());
            et_shopAddress.setHint(contractEntity.getB_addressdesc());
            tv_shopArea.setHint(contractEntity.getB_regionpath());
//            产品信息
            et_productName.setText(contractEntity.getAgreementtitle());
            // These setText calls fire the quantity and price watchers. For example, num 5 and
            // price 12.0 make the total read 60.0.
            et_productNum.setText(contractEntity.getNum() + "");
            et_productPrice.setText(contractEntity.getPrice() + "");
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
            tv_unit.setText(contractEntity.getUnit());
        } else if (baseRes instanceof GetContractTermsResponse) {
            GetContractTermsResponse response = (GetContractTermsResponse) baseRes;
            // Titles are appended in the same order as the entities, so a popup position indexes
            // both lists alike.
            contractTermsEntities = response.data;
            for (ContractTermsEntity contractTermsEntity : contractTermsEntities) {
                terms.add(contractTermsEntity.getTitle());
            }

        } else if (baseRes.success) {
            // Reached after a successful save: the screen opens the contract list in buyer mode
            // and closes itself.
            Toast.makeText(this, "发起合同成功！", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, MyContractActivity.class)
                    .putExtra("isBuyer", true));
            finish();
        }
    }

    //选择地区的方法
    public void showArea(List<ProvincesBean> data) {
        // Reads the AreaHelper cache directly, not the data argument. If the provinces have not
        // loaded yet, the tap does nothing.
        if (AreaHelper.getProvincesResponse() != null) {
            AreaHelper.showArea(this, this, AreaHelper.getProvincesResponse().data, true, false);
        }
    }

    @Override
    public void onCityPicked(String province, String city, String county, int id) {
        shipaddressid = id;
        if (isBuyer) {
            tv_buyArea.setText(province + " " + city + " " + county);
            contractEntity.setA_address(shipaddressid);
        } else {
            tv_shopArea.setText(province + " " + city + " " + county);
            contractEntity.setB_address(shipaddressid);
        }
    }

    @Override
    public void onCityPickedByBean(ProvincesBean province, CityBean city, Countybean county, int id) {
        String re = "";
        if (province != null) {
            re = province.getName();
        }
        if (city != null) {
            re = re + " " + city.getName();
        }
        if (county != null) {
            re = re + " " + county.getName();
        }
        shipaddressid = id;
        if (isBuyer) {
            tv_buyArea.setText(re);
            contractEntity.setA_address(shipaddressid);
        } else {
            tv_shopArea.setText(re);
            contractEntity.setB_address(shipaddressid);
        }
    }

    @Override
    public int getFABMarginBottom() {
        // Bottom margin for the floating action button, read as pixels from a dimension resource.
        return getResources().getDimensionPixelSize(R.dimen.action_button_margin_bottom);
    }

}
