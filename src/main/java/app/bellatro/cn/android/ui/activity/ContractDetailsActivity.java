/*
 * Shows one contract as a read-only form and drives its signing from a single red button. initData
 * takes one of two paths. A preview ("from" = "green") uses the ContractEntity passed in the
 * intent and fetches only its terms by cid. Otherwise the whole contract is fetched by
 * agreementId. Every answer lands in handleSuccessResponse, which updates contractEntity and calls
 * flushView. flushView maps agreementStatus and isBuyer to the button's label and click action,
 * then copies the entity into the views. A successful sign request relabels the button. The
 * province list is cached through AreaHelper for the area picker, whose callbacks fill the buyer
 * or shop area field.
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
import app.bellatro.cn.services.contract.GetContractDetailsRequest;
import app.bellatro.cn.services.contract.GetTermsDetailsRequest;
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

public class ContractDetailsActivity extends TitleBarActivity implements CityPicker.OnCityPickListener {

    ImageView img_help;
    TextView tv_contractTip;
    EditText et_buyName;
    EditText et_buyPhone;
    TextView tv_buyArea;
    EditText et_buyAddress;
    ImageView img_buyArea;
    RelativeLayout rl_buyAddress;
    EditText et_shopName;
    EditText et_shopPhone;
    TextView tv_shopArea;
    EditText et_shopAddress;
    ImageView img_shopArea;
    RelativeLayout rl_shopAddress;

    EditText et_productName;
    LinearLayout ll_productNameWarning;
    EditText et_productNum;
    LinearLayout ll_unitAndPriceWarning;
    TextView tv_NumUnitTip;
    LinearLayout ll_productUnitWarning;
    EditText et_productPrice;
    TextView tv_productTotalPrice;
    LinearLayout ll_productPriceWarning;
    WebView wv_contractTerms;
    LinearLayout ll_contractTermsWarning;
    EditText et_additionalRemarks;
    LinearLayout ll_additionalRemarksWarning;
    TextView tv_contractValidity;
    LinearLayout ll_otherRemarksWarning;
    ImageView img_choose_additional;
    Button bt_green;
    Button bt_coffee;
    Button bt_red;
    LinearLayout ll_endTip;
    LinearLayout ll_additionalRemark;

    /**
     * Chooses the party whose button labels and actions flushView and the sign result use, and
     * which area field the picker callbacks write to; taken from the intent, where a missing key
     * reads as false.
     */
    boolean isBuyer = true;

    /**
     * Written only by the two picker callbacks, with the id they receive.
     */
    private int shipaddressid;
    private List<ProvincesBean> provincesBeanList = new ArrayList<ProvincesBean>();
    /**
     * Read from the intent in both paths; 0 (no key) matches no case in flushView, so the button
     * label is left unchanged.
     */
    private int agreementStatus = 0;
    private int agreementId = 0;
    /**
     * Starts as an empty entity so flushView and the sign handlers never see null before a
     * response arrives; replaced by the intent's object or by the details response.
     */
    ContractEntity contractEntity = new ContractEntity();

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
        setTitleBarText("合同详情");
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

        img_buyArea = (ImageView) findViewById(R.id.img_buyArea);
        img_shopArea = (ImageView) findViewById(R.id.img_shopArea);
        wv_contractTerms = (WebView) findViewById(R.id.wv_contractTerms);

        tv_NumUnitTip = (TextView) findViewById(R.id.tv_NumUnitTip);

        img_choose_additional = (ImageView) findViewById(R.id.img_choose_additional);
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
        ll_additionalRemark = (LinearLayout) findViewById(R.id.ll_additionalRemark);

        // Every edit field loses focus and the green and coffee buttons are hidden, so the screen
        // is display only and bt_red is the one action left.
        bt_coffee.setVisibility(View.GONE);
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
     * LinkMovementMethod is needed for a TextView to pass taps to ClickableSpans; the text is
     * copied into a SpannableString so spans can be attached whatever type getText returned.
     */
    private void setTv_contractTip() {
        tv_contractTip.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableString s = new SpannableString(tv_contractTip.getText().toString());

        filterText(s);

        tv_contractTip.setText(s);
    }

    /**
     * The string resource is compiled as a regular expression, and every match gets both a click
     * span and a colour span; if the phrase occurs twice, both occurrences become tappable.
     * EXCLUSIVE_EXCLUSIVE keeps text typed at a span's edges outside it.
     */
    private void filterText(Spannable s) {
        Pattern p = Pattern.compile(getString(R.string.contract_tip_click));
        Matcher m = p.matcher(s.toString());
        while (m.find()) {
            String text = m.group();
            TextClickableSpan span = new TextClickableSpan(text);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.btn_contract_green));

            s.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(colorSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Click span that shows, in a short toast, the exact text it was attached to.
     */
    public class TextClickableSpan extends ClickableSpan {

        private String text;

        public TextClickableSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View widget) {
            Toast.makeText(ContractDetailsActivity.this, text, Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    protected void setListener() {
        super.setListener();

    }

    /**
     * Both address rows open the same picker; which field gets the result depends on isBuyer in
     * the callbacks, not on which row was tapped.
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
    protected void initData() {
        super.initData();
        // The province list is requested only when AreaHelper holds no cached response; a fetched
        // list arrives later in handleSuccessResponse, which caches it.
        if (AreaHelper.getProvincesResponse() == null) {
            requestData();
        } else {
            provincesBeanList = AreaHelper.getProvincesResponse().data;
        }
        // With no extras, no contract request starts, so flushView never runs and the form stays
        // empty.
        if (getIntent().getExtras() != null) {
            // The "" default keeps equals from failing when the intent has no "from" key.
            if (getIntent().getExtras().getString("from", "").equals("green")) {
                setTitleBarText("预览合同");
                // A preview hides the action button; the terms request below only fills in the
                // content, and the rest comes from the serialized entity.
                bt_red.setVisibility(View.GONE);
                agreementStatus = getIntent().getExtras().getInt("agreementStatus");
                isBuyer = getIntent().getExtras().getBoolean("isBuyer");
                contractEntity = (ContractEntity) getIntent().getExtras().getSerializable("data");
                GetTermsDetailsRequest getTermsDetailsRequest = new GetTermsDetailsRequest(this);
                getTermsDetailsRequest.setId(contractEntity.getCid());
                getTermsDetailsRequest.start(new ResponseListener(this, true));
            } else {
                agreementStatus = getIntent().getExtras().getInt("agreementStatus");
                isBuyer = getIntent().getExtras().getBoolean("isBuyer");
                agreementId = getIntent().getExtras().getInt("agreementId");
                GetContractDetailsRequest getContractDetailsRequest = new GetContractDetailsRequest(this);
                getContractDetailsRequest.setAgreementId(agreementId);
                getContractDetailsRequest.start(new ResponseListener(this, true));
            }
        }
    }

    private void requestData() {
        ProvincesRequest request = new ProvincesRequest(this);
        request.start(new ResponseListener(this, true));
    }

    /**
     * The order of the instanceof checks matters: provinces, contract details and terms responses
     * are matched first. Any other successful response falls through to the final branch, which
     * treats it as the sign result.
     */
    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        if (baseRes instanceof ProvincesResponse) {
            AreaHelper.cacheProvincesResponse((ProvincesResponse) baseRes);
            provincesBeanList = ((ProvincesResponse) baseRes).data;
        } else if (baseRes instanceof ContractDetailsResponse) {
            ContractDetailsResponse contractDetailsResponse = (ContractDetailsResponse) baseRes;
            contractEntity = contractDetailsResponse.data;
            flushView();
        } else if (baseRes instanceof GetTermsResponse) {
            GetTermsResponse getTermsResponse = (GetTermsResponse) baseRes;
            // Only the content is copied into the existing entity, so the fields taken from the
            // intent in preview mode are kept.
            contractEntity.setContent(getTermsResponse.data.getContent());
            flushView();
        } else if (baseRes.success) {
            Toast.makeText(this, "签约成功！", Toast.LENGTH_SHORT).show();

            // After signing, the buyer at status 6 gets a pay button. It opens
            // OrderMakeSureActivity with the order id, sets result 1001 and closes this screen.
            // Other buyer statuses get a waiting label with no action.
            if (isBuyer) {
                if (agreementStatus == 6) {
                    bt_red.setText("支付采购金");
                    bt_red.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(ContractDetailsActivity.this, OrderMakeSureActivity.class).putExtra("orderId",contractEntity.getOrderId()));
                            setResult(1001);
                            finish();
                        }
                    });
                } else {
                    bt_red.setText("等待供应商签约");
                    bt_red.setOnClickListener(null);
                }
            } else {
                // The supplier at status 5 sets result 1001 at once, without waiting for a tap;
                // other statuses only relabel the button and drop its listener.
                if (agreementStatus == 5) {
                    bt_red.setText("等待买家付款");
                    setResult(1001);
                    bt_red.setOnClickListener(null);
                } else {
                    bt_red.setText("等待采购商签约");
                    bt_red.setOnClickListener(null);
                }
            }

        }
    }

    /**
     * Chooses the button by agreementStatus and party. Statuses 2 to 6 share one sign flow: a
     * confirm dialog, then SignContractRequest with the contract id. Status 2 offers it to both
     * parties, 3 and 5 to the supplier only, and 4 and 6 to the buyer only; the other party sees a
     * waiting label. The fields are then copied into the views.
     */
    private void flushView() {

        switch (agreementStatus) {
            case 1:
                bt_red.setText("请等待供应商确认");
                break;
            case 2:
                setTitleBarText("合同签约");
                bt_red.setText("确认签约");
                bt_red.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOrderDialog(getResources().getString(R.string.edit_contract_signTip), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SignContractRequest signContractRequest = new SignContractRequest(this);
                                signContractRequest.setAgreementId(contractEntity.getId());
                                signContractRequest.start(new ResponseListener(ContractDetailsActivity.this, true));
                                orderDialog.dismiss();
                            }
                        });
                    }
                });
                break;
            case 3:
                if (isBuyer) {
                    bt_red.setText("请等待供应商确认修改的内容");
                } else {
                    setTitleBarText("合同签约");
                    bt_red.setText("确认签约");
                    bt_red.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showOrderDialog(getResources().getString(R.string.edit_contract_signTip), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SignContractRequest signContractRequest = new SignContractRequest(this);
                                    signContractRequest.setAgreementId(contractEntity.getId());
                                    signContractRequest.start(new ResponseListener(ContractDetailsActivity.this, true));
                                    orderDialog.dismiss();
                                }
                            });
                        }
                    });
                }
                break;
            case 4:
                if (isBuyer) {
                    setTitleBarText("合同签约");
                    bt_red.setText("确认签约");
                    bt_red.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showOrderDialog(getResources().getString(R.string.edit_contract_signTip), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SignContractRequest signContractRequest = new SignContractRequest(this);
                                    signContractRequest.setAgreementId(contractEntity.getId());
                                    signContractRequest.start(new ResponseListener(ContractDetailsActivity.this, true));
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
                    setTitleBarText("合同签约");
                    bt_red.setText("确认签约");
                    bt_red.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showOrderDialog(getResources().getString(R.string.edit_contract_signTip), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SignContractRequest signContractRequest = new SignContractRequest(this);
                                    signContractRequest.setAgreementId(contractEntity.getId());
                                    signContractRequest.start(new ResponseListener(ContractDetailsActivity.this, true));
                                    orderDialog.dismiss();
                                }
                            });
                        }
                    });
                }
                break;
            case 6:
                if (isBuyer) {
                    setTitleBarText("合同签约");
                    bt_red.setText("确认签约");
                    bt_red.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showOrderDialog(getResources().getString(R.string.edit_contract_signTip), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SignContractRequest signContractRequest = new SignContractRequest(this);
                                    signContractRequest.setAgreementId(contractEntity.getId());
                                    signContractRequest.start(new ResponseListener(ContractDetailsActivity.this, true));
                                    orderDialog.dismiss();
                                }
                            });
                        }
                    });
                } else {
                    bt_red.setText("请等待采购方签约");
                }
                break;
            case 7:
                bt_red.setText("已签约");
                // At status 7, order status 1 gives the buyer a pay button. Unlike the post-sign
                // handler, it neither sets a result nor finishes. The supplier sees a waiting
                // label. Any other order status shows the paid label.
                if (contractEntity.getOrderstatus()==1){
                    if (isBuyer)
                    {
                        bt_red.setText("支付采购金");
                        bt_red.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(ContractDetailsActivity.this, OrderMakeSureActivity.class).putExtra("orderId",contractEntity.getOrderId()));

                            }
                        });
                    }else{
                        bt_red.setText("等待买家付款");
                    }
                }else{
                    bt_red.setText("已付款");
                }
                ll_endTip.setVisibility(View.VISIBLE);
                // The effective date shown is the entity's last edit time, appended to a fixed
                // prefix.
                tv_contractValidity.setText("合同生效日期：" + contractEntity.getLastEditTime());
                break;
            case 8:
                bt_red.setText("合同已终止");
                break;
            default:
        }
        // Shop fields first get the values as hints; the non-empty checks below then set them as
        // real text.
        et_shopName.setHint(contractEntity.getB_name());
        et_shopPhone.setHint(contractEntity.getB_phone());
        et_shopAddress.setHint(contractEntity.getB_addressdesc());
        tv_shopArea.setHint(contractEntity.getB_regionpath());
        et_productName.setText(contractEntity.getAgreementtitle());
        // Appending "" turns the number into a String for setText.
        et_productNum.setText(contractEntity.getNum() + "");
        et_productPrice.setText(contractEntity.getPrice() + "");
        tv_NumUnitTip.setText(contractEntity.getUnit());

        // Empty values are skipped rather than cleared, so text from an earlier flushView call
        // stays in the field.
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
            // The terms HTML is rendered from the string itself, with no base URL, as UTF-8.
            wv_contractTerms.loadDataWithBaseURL(null, contractEntity.getContent(), "text/html", "utf-8", null);
        }
        if (!TextUtils.isEmpty(contractEntity.getAgreementdesc())) {
            et_additionalRemarks.setText(contractEntity.getAgreementdesc());
        }
        // The total is computed here from num times price; for example, num 3 and price 20 shows
        // 60.
        tv_productTotalPrice.setText(contractEntity.getNum() * contractEntity.getPrice() + "");

        // When agreementprove is true, the additional-remark block is shown with its icon
        // selected; otherwise the block is hidden.
        if (contractEntity.getAgreementprove()) {
            ll_additionalRemark.setVisibility(View.VISIBLE);
            img_choose_additional.setSelected(contractEntity.getAgreementprove());
        } else {
            ll_additionalRemark.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the list from AreaHelper's cache, not from the argument; until the province response
     * is cached, a tap does nothing.
     */
    public void showArea(List<ProvincesBean> data) {
        if (AreaHelper.getProvincesResponse() != null) {
            AreaHelper.showArea(this, this, AreaHelper.getProvincesResponse().data, true, false);
        }
    }

    /**
     * Joins the three names with spaces; ids replaces shipaddressid.
     */
    @Override
    public void onCityPicked(String province, String city, String county, int ids) {
        if (isBuyer) {
            tv_buyArea.setText(province + " " + city + " "
                    + county);
        } else {
            tv_shopArea.setText(province + " " + city + " "
                    + county);
        }
        shipaddressid = ids;
    }

    /**
     * Builds a hyphen-joined path that skips null parts; for example, province "A", city null and
     * county "C" gives "A-C". A null province with a city present gives a leading "-".
     */
    @Override
    public void onCityPickedByBean(ProvincesBean provinces, CityBean city, Countybean county, int ids) {
        String re = "";
        if (provinces != null) {
            re = provinces.getName();
        }
        if (city != null) {
            re += "-" + city.getName();
        }
        if (county != null) {
            re += "-" + county.getName();
        }
        if (isBuyer) {
            tv_buyArea.setText(re);
        } else {
            tv_shopArea.setText(re);
        }
        shipaddressid = ids;
    }

    @Override
    public int getFABMarginBottom() {
        return getResources().getDimensionPixelSize(R.dimen.action_button_margin_bottom);
    }
}
