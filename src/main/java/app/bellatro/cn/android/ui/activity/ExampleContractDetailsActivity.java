/*
 * Shows a sample agreement between a buyer and a supplier as a read-only form and, depending on
 * the agreement state and the viewer's side, sets up a sign or pay action on the red button.
 * initData starts a request for the sample's details, and handleSuccessResponse sorts each reply
 * by type: details replace contractEntity, terms are merged into it, and both then call flushView,
 * which copies the entity into the views and picks the button's label and handler. The area picker
 * callbacks write the chosen area into the buyer or the supplier area text, as chosen by isBuyer,
 * and keep the picked id in shipaddressid. flushView writes into the views that initViews binds,
 * so those fields are null until initViews has run.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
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
import app.bellatro.cn.services.contract.GetExampleContractDetailsRequest;
import app.bellatro.cn.services.contract.SignContractRequest;
import app.bellatro.cn.services.model.entity.CityBean;
import app.bellatro.cn.services.model.entity.ContractEntity;
import app.bellatro.cn.services.model.entity.Countybean;
import app.bellatro.cn.services.model.entity.ProvincesBean;
import app.bellatro.cn.services.model.response.ContractDetailsResponse;
import app.bellatro.cn.services.model.response.GetTermsResponse;
import app.bellatro.cn.services.model.response.ProvincesResponse;

import cn.qqtheme.framework.picker.CityPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.framework.network.BaseResponse;

public class ExampleContractDetailsActivity extends TitleBarActivity implements CityPicker.OnCityPickListener {
    /**
     * Id of the area most recently picked; both picker callbacks overwrite it with the id they
     * receive, whichever side the text went to.
     */
    private int shipaddressid;
    Button bt_green;
    Button bt_coffee;
    Button bt_red;
    EditText et_productName;//商品名称
    EditText et_productNum;//商品数量
    EditText et_productPrice;//商品单价
    TextView tv_NumUnitTip;//商品单位
    TextView tv_productTotalPrice;
    EditText et_buyName;//买方姓名
    EditText et_buyPhone;//买方电话
    TextView tv_buyArea;//买方地址
    ImageView img_buyArea;//选择买方地址
    EditText et_buyAddress;//买方详细地址
    EditText et_shopName;//供货方姓名
    EditText et_shopPhone;//供货方电话
    TextView tv_shopArea;//供货方地址
    ImageView img_shopArea;//选择供货方地址
    EditText et_shopAddress;//供货方详细地址
    EditText et_additionalRemarks;//附加备注
    ImageView img_choose_additional;//选择为附加条款
    WebView wv_contractTerms;//合同条款详情
    TextView tv_contractTip;
    ImageView img_help;//帮助图标
    LinearLayout ll_productNameWarning;//商品名称为必填
    LinearLayout ll_unitAndPriceWarning;//商品数量/金额为必填
    LinearLayout ll_productUnitWarning;//商品计量单位为必填
    LinearLayout ll_productPriceWarning;//商品单价为必填
    LinearLayout ll_contractTermsWarning;//合同的具体条款为必填
    LinearLayout ll_additionalRemarksWarning;
    LinearLayout ll_otherRemarksWarning;
    TextView tv_otherRemarks;
    TextView tv_contractValidity;//合同有效期
    LinearLayout ll_endTip;
    RelativeLayout rl_buyAddress;
    RelativeLayout rl_shopAddress;
    /**
     * Decides which side's area text a picker result fills and, in flushView states 3 to 6,
     * whether the sign handler or a waiting label is set. Starts as true.
     */
    boolean isBuyer = true;
    /**
     * Replaced by the data of a ProvincesResponse; showArea reads AreaHelper's cache, which the
     * same response also fills.
     */
    private List<ProvincesBean> provincesBeanList = new ArrayList<>();
    /**
     * State that selects the branch in flushView; the values 1 to 8 match its cases, and any other
     * value, including the starting 0, matches none, so the button label is left unchanged.
     */
    private int agreementStatus = 0;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_contract_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onDataLoadFinished();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleBarText("合同范本");
        img_help = (ImageView) findViewById(R.id.img_help);
        tv_contractTip = (TextView) findViewById(R.id.tv_contractTip);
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
        et_additionalRemarks = (EditText) findViewById(R.id.et_additionalRemarks);
        tv_contractValidity = (TextView) findViewById(R.id.tv_contractValidity);
        bt_green = (Button) findViewById(R.id.bt_green);
        bt_coffee = (Button) findViewById(R.id.bt_coffee);
        bt_red = (Button) findViewById(R.id.bt_red);
        img_choose_additional = (ImageView) findViewById(R.id.img_choose_additional);
        img_buyArea = (ImageView) findViewById(R.id.img_buyArea);
        img_shopArea = (ImageView) findViewById(R.id.img_shopArea);
        wv_contractTerms = (WebView) findViewById(R.id.wv_contractTerms);
        tv_NumUnitTip = (TextView) findViewById(R.id.tv_NumUnitTip);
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

        // The edit fields below are made non-focusable so the keyboard cannot edit them; the form
        // only shows what flushView writes. The green and coffee buttons, the tip and both area
        // pick icons start hidden.
        bt_coffee.setVisibility(View.GONE);//默认隐藏
        img_shopArea.setVisibility(View.GONE);
        img_buyArea.setVisibility(View.GONE);
        et_shopName.setFocusable(false);
        et_shopAddress.setFocusable(false);
        et_shopPhone.setFocusable(false);
        et_additionalRemarks.setFocusable(false);
        et_buyAddress.setFocusable(false);
        et_buyName.setFocusable(false);
        et_buyPhone.setFocusable(false);
        et_productName.setFocusable(false);
        et_productNum.setFocusable(false);
        et_productPrice.setFocusable(false);
        tv_contractTip.setVisibility(View.GONE);
        bt_green.setVisibility(View.GONE);
        bt_coffee.setVisibility(View.GONE);
    }

    /**
     * 设置点击Span
     */
    private void setTv_contractTip() {
        tv_contractTip.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString s = new SpannableString(tv_contractTip.getText().toString());
        filterText(s);
        tv_contractTip.setText(s);
    }

    /**
     * 匹配字符串中符合的文本
     **/
    private void filterText(Spannable s) {
        Matcher m = Pattern.compile(getString(R.string.contract_tip_click)).matcher(s.toString());
        while (m.find()) {
            String text = m.group();
            TextClickableSpan span = new TextClickableSpan(text);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.btn_contract_green));
            s.setSpan(span, m.start(), m.end(), 33);
            s.setSpan(colorSpan, m.start(), m.end(), 33);
        }
    }

    public class TextClickableSpan extends ClickableSpan {//可点击的 文字Span
        private String text;

        public TextClickableSpan(String text) {
            super();
            this.text = text;
        }

        @Override
        public void onClick(View view) {
            //匹配到的字符被点击了
            Toast.makeText(ExampleContractDetailsActivity.this, text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    /**
     * Both address rows open the same picker, so which text receives the result depends on
     * isBuyer, not on which row was tapped.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_buyAddress:
            case R.id.rl_shopAddress:
                showArea(provincesBeanList);
                break;

            default:
                break;
        }
    }

    @Override
    public int getFABMarginBottom() {
        // Converts the dimension resource to whole pixels for the base activity's floating button
        // margin.
        return getResources().getDimensionPixelSize(R.dimen.action_button_margin_bottom);

    }

    @Override
    protected void initData() {
        super.initData();
        //请求范本数据
        GetExampleContractDetailsRequest getContractDetailsRequest = new GetExampleContractDetailsRequest(this);
        getContractDetailsRequest.start(new ResponseListener(this, true));
    }

    private void requestData() {
        ProvincesRequest request = new ProvincesRequest(this);
        request.start(new ResponseListener(this, true));
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        // The three instanceof tests run before the success test, so a provinces, details or terms
        // reply never reaches the last branch. Any other reply with success set is taken as a
        // finished signing: it shows a toast, returns result code 1001 to the caller and closes
        // the screen.
        super.handleSuccessResponse(baseRes);
        if (baseRes instanceof ProvincesResponse) {
            // Caching here is what lets showArea open the picker later, since showArea reads only
            // the cached response.
            AreaHelper.cacheProvincesResponse(((ProvincesResponse) baseRes));
            provincesBeanList = ((ProvincesResponse) baseRes).data;
        } else if (baseRes instanceof ContractDetailsResponse) {
            ContractDetailsResponse contractDetailsResponse = (ContractDetailsResponse) baseRes;
            // The entity from the reply replaces the whole field, so any terms merged in earlier
            // are dropped unless the new entity carries its own content.
            contractEntity = contractDetailsResponse.data;
            flushView();
        } else if (baseRes instanceof GetTermsResponse) {
            GetTermsResponse getTermsResponse = (GetTermsResponse) baseRes;
            // Terms arrive in their own reply and only set the content of the entity already held,
            // so the other fields stay as they were. contractEntity is never null here because the
            // field starts as an empty entity.
            contractEntity.setContent(getTermsResponse.data.getContent());
            flushView();
        } else if (baseRes.success) {
            Toast.makeText(this, "签约成功！", Toast.LENGTH_SHORT).show();
            setResult(1001);
            finish();
        }
    }

    private int agreementId = 0;
    /**
     * Starts as an empty entity rather than null, so flushView and the terms branch can call its
     * getters before any details reply has arrived.
     */
    ContractEntity contractEntity = new ContractEntity();

    /**
     * Redraws the whole form from contractEntity and can run many times, once for each details or
     * terms reply. The switch sets only the red button's label and click handler; the field
     * filling below it runs in every case.
     */
    private void flushView() {
        // State 1 only shows a waiting label. State 2 sets the sign handler for either side. In
        // states 3 and 5 the supplier side gets the sign handler and the buyer a waiting label; in
        // states 4 and 6 it is the other way round. Each sign handler first opens a confirmation
        // dialog, and only that dialog's confirm button sends SignContractRequest with the
        // entity's id and then dismisses the dialog.
        switch (agreementStatus) {
            case 1://待供货商处理
                bt_red.setText("请等待供应商确认");
                break;
            case 2://待采购方处理
                bt_red.setText("确认签约");
                bt_red.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showOrderDialog(getResources().getString(R.string.edit_contract_signTip), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SignContractRequest signContractRequest = new SignContractRequest(this);
                                signContractRequest.setAgreementId(contractEntity.getId());
                                signContractRequest.start(new ResponseListener(ExampleContractDetailsActivity.this, true));
                                orderDialog.dismiss();
                            }
                        });
                    }
                });
                break;
            case 3://待供货商确认采购方修改
                if (isBuyer) {
                    bt_red.setText("请等待供应商确认修改的内容");
                } else {
                    bt_red.setText("确认签约");
                    bt_red.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showOrderDialog(getResources().getString(R.string.edit_contract_signTip), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    SignContractRequest signContractRequest = new SignContractRequest(this);
                                    signContractRequest.setAgreementId(contractEntity.getId());
                                    signContractRequest.start(new ResponseListener(ExampleContractDetailsActivity.this, true));
                                    orderDialog.dismiss();
                                }
                            });
                        }
                    });
                }
                break;
            case 4://待采购方确认供货商修改
                if (isBuyer) {
                    bt_red.setText("确认签约");
                    bt_red.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showOrderDialog(getResources().getString(R.string.edit_contract_signTip), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    SignContractRequest signContractRequest = new SignContractRequest(this);
                                    signContractRequest.setAgreementId(contractEntity.getId());
                                    signContractRequest.start(new ResponseListener(ExampleContractDetailsActivity.this, true));
                                    orderDialog.dismiss();
                                }
                            });
                        }
                    });
                } else {
                    bt_red.setText("请等待采购方确认修改的内容");
                }
                break;
            case 5:
                if (isBuyer) {
                    bt_red.setText("请等待供应商签约");
                } else {
                    bt_red.setText("确认签约");
                    bt_red.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showOrderDialog(getResources().getString(R.string.edit_contract_signTip), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    SignContractRequest signContractRequest = new SignContractRequest(this);
                                    signContractRequest.setAgreementId(contractEntity.getId());
                                    signContractRequest.start(new ResponseListener(ExampleContractDetailsActivity.this, true));
                                    orderDialog.dismiss();
                                }
                            });
                        }
                    });
                }
                break;
            case 6:
                if (isBuyer) {
                    bt_red.setText("确认签约");
                    bt_red.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showOrderDialog(getResources().getString(R.string.edit_contract_signTip), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    SignContractRequest signContractRequest = new SignContractRequest(this);
                                    signContractRequest.setAgreementId(contractEntity.getId());
                                    signContractRequest.start(new ResponseListener(ExampleContractDetailsActivity.this, true));
                                    orderDialog.dismiss();
                                }
                            });
                        }
                    });
                } else {
                    bt_red.setText("请等待采购方签约");
                }
                break;
            case 7://已签约
                bt_red.setText("已签约");
                // Order status 1 gives the buyer a pay button that opens OrderMakeSureActivity
                // with the order id and gives the supplier a waiting label. Any other order status
                // shows the paid label instead, replacing the signed label set just above.
                if (contractEntity.getOrderstatus() == 1) {
                    if (isBuyer) {
                        bt_red.setText("支付采购金");
                        bt_red.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(new Intent(ExampleContractDetailsActivity.this, OrderMakeSureActivity.class).putExtra("orderId", contractEntity.getOrderId()));
                            }
                        });
                    } else {
                        bt_red.setText("等待买家付款");
                    }
                } else {
                    bt_red.setText("已付款");
                }
                // Only the signed state reveals the end tip and shows the last edit time as the
                // date the agreement took effect.
                ll_endTip.setVisibility(View.VISIBLE);
                tv_contractValidity.setText("合同生效日期：" + contractEntity.getLastEditTime());
                break;
            case 8://已终止
                bt_red.setText("合同已终止");
                break;
        }
        // Runs after every branch, so the button is hidden whatever label or handler the switch
        // chose.
        bt_red.setVisibility(View.GONE);
        // The supplier fields get their values as hints first. Their text below is set only when
        // the value is non-empty, so an empty value leaves the hint showing on the first draw. On
        // a later draw, an empty value keeps the text from the earlier draw.
        et_shopName.setHint(contractEntity.getB_name());
        et_shopPhone.setHint(contractEntity.getB_phone());
        et_shopAddress.setHint(contractEntity.getB_addressdesc());
        tv_shopArea.setHint(contractEntity.getB_regionpath());
        et_productName.setText(contractEntity.getAgreementtitle());
        // Concatenating with an empty string turns the number into text; setText also overwrites
        // any earlier quantity and price on every draw.
        et_productNum.setText("" + contractEntity.getNum());
        et_productPrice.setText("" + contractEntity.getPrice());
        // Unit text is set unconditionally, unlike the party fields, so an empty unit clears the
        // previous one.
        tv_NumUnitTip.setText(contractEntity.getUnit());
        // The icon's selected state mirrors the entity's flag, which is how the additional terms
        // choice is shown while the form is read-only.
        img_choose_additional.setSelected(contractEntity.getAgreementprove());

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
        if (!TextUtils.isEmpty(contractEntity.getContent())) {
            // The terms are loaded as HTML text with no base URL and UTF-8 encoding. Empty content
            // skips the load, so the page loaded last stays in the web view.
            wv_contractTerms.loadDataWithBaseURL(null, contractEntity.getContent(), "text/html", "utf-8", null);
        }
        if (!TextUtils.isEmpty(contractEntity.getAgreementdesc())) {
            et_additionalRemarks.setText(contractEntity.getAgreementdesc());
        }
        // Shows the product of quantity and unit price using Java's default text for the product's
        // type; for example, a quantity of 3 at a price of 20 shows 60, with no rounding or
        // currency formatting.
        tv_productTotalPrice.setText("" + contractEntity.getNum() * contractEntity.getPrice());
    }

    /**
     * The list passed in is not read. The picker is given the cached provinces from AreaHelper,
     * and nothing opens while no response has been cached. This activity is passed twice, as the
     * context and as the pick callback, so the result comes back to onCityPicked or
     * onCityPickedByBean.
     */
    public void showArea(List<ProvincesBean> data) {
        if (AreaHelper.getProvincesResponse() != null) {
            AreaHelper.showArea(this, this, AreaHelper.getProvincesResponse().data, true, false);

        }
    }

    @Override
    public void onCityPicked(String province, String city, String county, int id) {
        if (isBuyer) {
            tv_buyArea.setText(province + " " + city + " " + county);
        } else {
            tv_shopArea.setText(province + " " + city + " " + county);
        }
        shipaddressid = id;
    }

    @Override
    public void onCityPickedByBean(ProvincesBean province, CityBean city, Countybean county, int id) {
        String re = "";
        if (province != null) {
            re = province.getName();
        }
        if (city != null) {
            re = re + "-" + city.getName();
        }
        if (county != null) {
            re = re + "-" + county.getName();
        }
        // Same side rule as onCityPicked: the text goes to the buyer area when isBuyer is true,
        // otherwise to the supplier area, and the id replaces shipaddressid either way.
        if (isBuyer) {
            tv_buyArea.setText(re);
        } else {
            tv_shopArea.setText(re);
        }
        shipaddressid = id;
    }
}
