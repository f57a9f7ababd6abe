/*
 * Drives one screen that either publishes a new purchase request or edits an existing one, with
 * between one and five goods rows plus shared contact, date, region, description and tag fields.
 * Launch goes through buildIntent, which sends users without a login response to LoginActivity.
 * initData loads the province list and, when a purchaseId extra is present, requests the saved
 * purchase so setDataInView can refill the form. Dialogs, pickers and EventBus events write back
 * into shared fields: purchaseGoodViewBeanList rows by position, shipaddressid, linktypeshow,
 * shuoming and mSelectedTags. publish validates everything in a fixed order, posts the JSON body,
 * and handleSuccessResponse picks its handling by response type.
 */
package app.bellatro.cn.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.dialog.AttrTagListDialog;
import app.bellatro.cn.android.ui.dialog.ExitDialog;
import app.bellatro.cn.android.ui.listener.AuthorizationChangeListener;
import app.bellatro.cn.android.ui.listener.UnitChangeListener;
import app.bellatro.cn.android.ui.widget.AuthorizationChooseDialog;
import app.bellatro.cn.android.ui.widget.UnitDialog;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.area.AreaHelper;
import app.bellatro.cn.services.area.ProvincesRequest;
import app.bellatro.cn.services.model.entity.BaseTag;
import app.bellatro.cn.services.model.entity.CategoryEntity;
import app.bellatro.cn.services.model.entity.CityBean;
import app.bellatro.cn.services.model.entity.Countybean;
import app.bellatro.cn.services.model.entity.ProductDescEditEvent;
import app.bellatro.cn.services.model.entity.ProvincesBean;
import app.bellatro.cn.services.model.entity.PurchaseDetailBean;
import app.bellatro.cn.services.model.entity.PurchaseEntity;
import app.bellatro.cn.services.model.entity.PurchaseGoodViewBean;
import app.bellatro.cn.services.model.entity.UserBasicInfoEntity;
import app.bellatro.cn.services.model.response.ProvincesResponse;
import app.bellatro.cn.services.model.response.PurchaseDetailResponse;
import app.bellatro.cn.services.purchase.PurchaseDetailReqBean;
import app.bellatro.cn.services.purchase.PurchaseDetailRequest;
import app.bellatro.cn.services.purchase.PurchasePublishReqBean;
import app.bellatro.cn.services.purchase.PurchasePublishRequest;
import app.bellatro.cn.services.tag.TagHelper;
import app.bellatro.cn.services.user.UserHelper;

import cn.qqtheme.framework.picker.CityPicker;
import cn.qqtheme.framework.picker.DateTimePicker;
import cn.qqtheme.framework.picker.WheelPicker;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.android.ui.util.ViewUtils;
import org.hm.aloha.framework.mypost.MyHttpPostAsyncTask;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.util.HttpJsonAdapter;
import org.hm.aloha.framework.util.PatternUtil;
import org.hm.aloha.framework.util.TimeUtil;
import org.hm.aloha.framework.web.cache.util.DateUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the unit, authorization, city-pick and exit callbacks itself, so each dialog or
 * picker can be handed this activity and report back into its fields.
 */
public class PurchasePublishActivity extends TitleBarActivity implements UnitChangeListener, AuthorizationChangeListener,
        CityPicker.OnCityPickListener, ExitDialog.OnExitActionListener {
    /**
     * 采购商品描述
     */
    private EditText product_desc_name_tv;
    /**
     * 采购说明
     */
    private String shuoming = null;
    /**
     * 开始时间
     */
    private TextView start_time_tv;
    /**
     * 结束时间
     */
    private TextView end_time_tv;
    /**
     * 名称
     */
    private EditText person_name_tv;
    /**
     * 开始时间Rl
     */
    private View start_time_rl;
    /**
     * 结束时间rl
     */
    private View end_time_rl;
    /**
     * 说明
     */
    private TextView shuoming_tv;
    /**
     * 属性
     */
    private TextView shuxin_tv;
    /**
     * 电话
     */
    private EditText phone_tv;
    /**
     * 收货地址
     */
    private EditText dress_tv;
    /**
     * 收货省市县
     */
    private TextView dress_province_tv;
    /**
     * 说明
     */
    private View shuoming_rl;

    /**
     * These three listener fields only ever hold this activity; they are assigned in setListener
     * and initData so the anonymous click handlers can pass them to dialogs.
     */
    private UnitChangeListener unitChangeListener = null;
    private AuthorizationChangeListener authorizationChangeListener = null;
    private CityPicker.OnCityPickListener OnCityPickListener = null;
    /**
     * 提交
     */
    private TextView submit;

    private EditText purchase_name_tv;
    /**
     * Set to this in initData and used as the Context inside anonymous listeners, where a bare
     * this would mean the listener object.
     */
    private Activity activity;

    private int scend_category_id = 0;
    private int three_category_id = 0;
    /**
     * 省数据
     */
    private List<ProvincesBean> provincesBeanList = new ArrayList<ProvincesBean>();

    /**
     * 权限开关
     */
    private TextView linktypeshow_name_tv;
    /**
     * Sent as linkTypeShow. authorizationChange or setDataInView replace it; setDataInView labels
     * 1 as 报价可见, 2 as 授权可见 and any other value as 公开.
     */
    private int linktypeshow = 2;
    /**
     * 代表收货城市
     */
    private int shipaddressid = 389;
    /**
     * 添加商品
     */
    private LinearLayout purchase_publish_goods_ll;
    private View purchase_add_iv;
    /**
     * One view holder per goods row. Index 0 wraps the row in the main layout, set up in
     * initViews; addPurChase appends later rows whose position equals their index. unitChange and
     * the CategoryEntity event look rows up by that index, so list order must match the order of
     * rows on screen.
     */
    private List<PurchaseGoodViewBean> purchaseGoodViewBeanList = new ArrayList<PurchaseGoodViewBean>();
    /**
     * 单位
     */
    private View unit_ll;
    private TextView purchase_unit_tv;
    /**
     * 数量
     */
    private EditText count_tv;
    /**
     * 商品类别
     */
    private View three_categpry_ll;
    /**
     * 商品类别
     */
    private TextView three_category_id_tv;
    /**
     * 商品名字
     */
    private EditText product_name_tv;
    /**
     * 所选省 市 县
     */
    private ProvincesBean provincesBean;
    /**
     * cityBean and countybean, together with provincesBean, keep the last picked area so showArea
     * can reopen the picker at that selection.
     */
    private CityBean cityBean;
    private Countybean countybean;
    /**
     * Read only after a successful new publish: when true the result is posted on EventBus,
     * otherwise MyPurchaseListActivity is opened.
     */
    private boolean isFromMyGoodList;

    /**
     * Page-start and duration tracking; onPause closes the same page name, so both strings must
     * stay identical.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PurchasePublishActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PurchasePublishActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * A null context is ignored rather than throwing.
     */
    public static void launch(Context context){
        if (context != null) {
            context.startActivity(buildIntent(context));
        }
    }

    /**
     * Falls back to LoginActivity when there is no login response. initData reads
     * UserHelper.getUserLoginResponse().data without a null check, so it relies on this screen
     * being reached only with a login response present.
     */
    public static Intent buildIntent(Context context){
        Intent intent = new Intent(context, LoginActivity.class);
        if (UserHelper.getUserLoginResponse() != null) {
            intent = new Intent(context, PurchasePublishActivity.class);
            intent.putExtra("title", context.getText(R.string.release_purchase));
        }
        return intent;
    }

    /**
     * @param isFromMyGoodList 是否来自我的采购列表
     */
    public static void launch(Context context, int purchaseId, boolean isFromMyGoodList){
        // Edit variant of launch; null context is ignored.
        if (context != null) {
            context.startActivity(buildIntent(context, purchaseId, isFromMyGoodList));
        }
    }

    /**
     * @param isFromMyGoodList 是否来自我的采购列表
     */
    public static Intent buildIntent(Context context, int purchaseId, boolean isFromMyGoodList){
        // Adds purchaseId and isFromMyGoodList on top of the login check. initData reads a missing
        // purchaseId as 0, and 0 means a new purchase, so passing 0 here opens a blank publish
        // form titled 编辑采购.
        Intent intent = new Intent(context, LoginActivity.class);
        if (UserHelper.getUserLoginResponse() != null) {
            intent = new Intent(context, PurchasePublishActivity.class);
            intent.putExtra("title", "编辑采购");
            intent.putExtra("purchaseId", purchaseId);
            intent.putExtra("isFromMyGoodList", isFromMyGoodList);
        }
        return intent;
    }

    /**
     * Registers for EventBus before the form is used so the onEventMainThread handlers receive
     * category, description and tag results; onDestroy unregisters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        onDataLoadFinished();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_purchase_publish;
    }

    /**
     * The first goods row lives in the main layout, so its views are wrapped by hand into a
     * PurchaseGoodViewBean without calling init; its unit and category clicks are wired in
     * setListener, while rows from addPurChase get theirs from init.
     */
    @Override
    protected void initViews() {
        super.initViews();
        purchase_name_tv = (EditText) findViewById(R.id.purchase_name_tv);

        product_name_tv = (EditText) findViewById(R.id.product_name_tv);
        three_category_id_tv = (TextView) findViewById(R.id.three_category_id_tv);
        three_categpry_ll = findViewById(R.id.three_categpry_ll);
        count_tv = (EditText) findViewById(R.id.count_tv);
        product_desc_name_tv = (EditText) findViewById(R.id.product_desc_name_tv);

        unit_ll = findViewById(R.id.unit_ll);
        purchase_publish_goods_ll = (LinearLayout) findViewById(R.id.purchase_publish_goods_ll);
        purchase_add_iv = findViewById(R.id.purchase_add_iv);
        purchase_unit_tv = (TextView) findViewById(R.id.purchase_unit_tv);
        PurchaseGoodViewBean purchaseGoodViewBean = new PurchaseGoodViewBean();
        purchaseGoodViewBean.product_name_tv = product_name_tv;
        purchaseGoodViewBean.three_category_id_tv = three_category_id_tv;
        purchaseGoodViewBean.three_categpry_ll = three_categpry_ll;
        purchaseGoodViewBean.count_tv = count_tv;
        purchaseGoodViewBean.product_desc_name_tv = product_desc_name_tv;
        purchaseGoodViewBean.unit_ll = unit_ll;
        purchaseGoodViewBean.purchase_unit_tv = purchase_unit_tv;
        purchaseGoodViewBeanList.add(purchaseGoodViewBean);

        start_time_tv = (TextView) findViewById(R.id.start_time_tv);
        end_time_tv = (TextView) findViewById(R.id.end_time_tv);
        start_time_rl = findViewById(R.id.start_time_rl);
        end_time_rl = findViewById(R.id.end_time_rl);
        shuoming_rl = findViewById(R.id.shuoming_rl);
        shuoming_tv = (TextView) findViewById(R.id.shuoming_tv);
        // shuxin_rl and dress_province_rl are declared further down the class; where a field is
        // declared has no effect on this assignment.
        shuxin_rl = findViewById(R.id.shuxin_rl);
        shuxin_tv = (TextView) findViewById(R.id.shuxin_tv);
        person_name_tv = (EditText) findViewById(R.id.person_name_tv);
        phone_tv = (EditText) findViewById(R.id.phone_tv);
        dress_tv = (EditText) findViewById(R.id.dress_tv);
        dress_province_tv = (TextView) findViewById(R.id.dress_province_tv);
        dress_province_rl = findViewById(R.id.dress_province_rl);
        linktypeshow_name_tv = (TextView) findViewById(R.id.linktypeshow_name_tv);
        submit = (TextView) findViewById(R.id.submit);
    }

    /**
     * 0 means a new purchase; any other value switches the screen to edit mode (detail request, 保
     * 存 label, save-result toasts) and is sent as the id of the purchase and of every detail row.
     */
    private int purchaseId = 0;
    /**
     * Time in milliseconds of the last accepted submit tap; 0 means none yet. The submit handler
     * uses it for its 3000 ms throttle.
     */
    private Long lastPublish=0L;

    /**
     * Order matters: provinces first, then edit mode from the intent extras, then user defaults
     * for region and address, then today's date as the start time.
     */
    @Override
    protected void initData() {
        activity = this;
        OnCityPickListener = this;
        // Uses the province list cached in AreaHelper when there is one. Otherwise a request is
        // started, and provincesBeanList stays an empty list until handleSuccessResponse stores
        // the reply.
        if (AreaHelper.getProvincesResponse() == null) {
            requestData();
        } else {
            provincesBeanList = AreaHelper.getProvincesResponse().data;
        }
        purchaseId = getIntent().getIntExtra("purchaseId", 0);
        isFromMyGoodList = getIntent().getBooleanExtra("isFromMyGoodList", false);
        // In edit mode the detail request later overwrites the defaults set below, including
        // shipaddressid and the address.
        if (purchaseId != 0) {
            requestPurchaseDetail();
            submit.setText("保  存");
        }

        // Assumes a login response with non-null data; only information itself is null-checked.
        UserBasicInfoEntity userBasicInfoEntity = UserHelper.getUserLoginResponse().data.information;
        if (userBasicInfoEntity != null) {
            // Takes the user's regionId even when it is 0. publish rejects 0 with city_error, so
            // the user must then pick a city.
            shipaddressid = userBasicInfoEntity.regionId;
            if (shipaddressid != 0) {
                AreaHelper.setRegionName(this, shipaddressid);
            }
            if (userBasicInfoEntity.address != null) {
                dress_tv.setText(userBasicInfoEntity.address);
            }
        }
        // The start date defaults to today in yyyy-MM-dd, the same format publish parses it back
        // with.
        start_time_tv.setText(TimeUtil.format(new Date(), "yyyy-MM-dd"));
        super.initData();
    }

    /**
     * The reply arrives in handleSuccessResponse as a PurchaseDetailResponse; the id is sent as a
     * string.
     */
    private void requestPurchaseDetail() {
        PurchaseDetailRequest request = new PurchaseDetailRequest(this);
        request.setPurchase_id(purchaseId + "");
        request.start(new ResponseListener(this, true));
    }

    @Override
    protected void setListener() {

        unitChangeListener = this;
        authorizationChangeListener = this;
        unit_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "11202");
                UnitDialog unitDialog = new UnitDialog(activity, unitChangeListener,
                        0);
                unitDialog.setCanceledOnTouchOutside(true);
                unitDialog.show();
            }
        });
        // When the quantity field of the first row loses focus while its unit is still empty, the
        // unit dialog opens, so the unit is chosen right after the quantity.
        count_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (TextUtils.isEmpty(purchase_unit_tv.getText().toString())) {
                        UnitDialog unitDialog = new UnitDialog(activity, unitChangeListener,
                                0);
                        unitDialog.setCanceledOnTouchOutside(true);
                        unitDialog.show();
                    }
                }
            }
        });
        three_categpry_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "11201");
                // The chosen category comes back as a CategoryEntity event whose postion selects
                // the row to fill.
                ProductCategoryChooseActivity.launch(activity, 0, 0, false);
            }
        });
        dress_province_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "11206");
                // showArea reads provinces from AreaHelper's cache, so a tap before the province
                // request completes opens nothing.
                showArea(provincesBeanList);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (v) {
                    MobclickAgent.onEvent(activity, "11207");
                    Long nowTime=new Date().getTime();
                    // Taps within 3000 ms of the last accepted one are refused. With lastPublish
                    // at 10000, a tap at 12500 gives 2500 and only toasts; a tap at 13001
                    // publishes. lastPublish is updated before validation, so a tap that fails
                    // validation also starts a new window.
                    if(lastPublish!=0&&nowTime-lastPublish<=3000){
                        ToastHelper.toastShort("不能连续点击");
                    }else {
                        lastPublish = nowTime;
                        publish();
                    }
                }
            }
        });
        shuoming_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor with the current description; the edited text returns as a
                // ProductDescEditEvent.
                ProductDescEditActivity.launch(activity, shuoming, "采购说明");
            }
        });
        shuxin_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the current mSelectedTags; its result arrives as a HashMap event
                // that replaces the map.
                AttrTagListDialog dialog = new AttrTagListDialog(activity, TagHelper.getInstance().getTypeTag(4), mSelectedTags);
                dialog.show();
            }
        });
        start_time_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "11204");
                DateTimePicker picker = new DateTimePicker(activity);
                Calendar c = Calendar.getInstance();
                int y = c.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, so March reads as 2 and becomes 3 for the picker.
                int m = c.get(Calendar.MONTH) + 1;
                int d = c.get(Calendar.DATE);

                picker.setMode(DateTimePicker.Mode.YEAR_MONTH_DAY);
                // Only years 2015 to 2050 can be picked; the picker opens on today.
                picker.setRange(2015, 2050);
                picker.setSelectedDate(y, m, d);

                picker.setOnWheelListener(new WheelPicker.OnWheelListener<Date>() {
                    @Override
                    public void onSubmit(Date result) {
                        // Only the date is kept; publish compares start and end at day precision.
                        start_time_tv.setText(TimeUtil.format(result, "yyyy-MM-dd"));
                    }


                });
                picker.showAtBottom();
            }
        });
        end_time_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "11205");
                DateTimePicker picker = new DateTimePicker(activity);
                Calendar c = Calendar.getInstance();
                int y = c.get(Calendar.YEAR);
                // Same setup as the start picker; only the target text view differs.
                int m = c.get(Calendar.MONTH) + 1;
                int d = c.get(Calendar.DATE);

                picker.setMode(DateTimePicker.Mode.YEAR_MONTH_DAY);
                picker.setRange(2015, 2050);
                picker.setSelectedDate(y, m, d);

                picker.setOnWheelListener(new WheelPicker.OnWheelListener<Date>() {
                    @Override
                    public void onSubmit(Date result) {
                        end_time_tv.setText(TimeUtil.format(result, "yyyy-MM-dd"));
                    }


                });
                picker.showAtBottom();
            }
        });
        linktypeshow_name_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice comes back through authorizationChange, which sets linktypeshow and
                // its label.
                AuthorizationChooseDialog authorizationChooseDialog = new AuthorizationChooseDialog(activity, authorizationChangeListener);
                authorizationChooseDialog.setCanceledOnTouchOutside(true);
                authorizationChooseDialog.show();
            }
        });
        purchase_add_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(activity, "11203");
                // The limit of 5 includes the first row from the main layout, so at most four
                // extra rows can be added.
                if (purchaseGoodViewBeanList.size() < 5)
                    addPurChase();
                else {
                    ToastHelper.toastShort("最多只能添加5种");
                }
            }
        });

    }

    /**
     * Inflates one goods row and initialises it with the current list size as its position. With
     * two rows present, the new one gets 2. It is then appended to both the list and the container
     * so list indices keep matching screen order. setDataInView also calls this for every saved
     * detail after the first.
     */
    public void addPurChase() {
        View purChaseView = getLayoutInflater().inflate(R.layout.activity_purchase_publish_goods, null);
        PurchaseGoodViewBean purchaseGoodViewBean = new PurchaseGoodViewBean();
        purchaseGoodViewBean.init(purChaseView, purchaseGoodViewBeanList.size(), activity, unitChangeListener);
        purchaseGoodViewBeanList.add(purchaseGoodViewBean);
        purchase_publish_goods_ll.addView(purChaseView);

    }

    /**
     * 请求数据
     */
    private void requestData() {
        ProvincesRequest request = new ProvincesRequest(this);
        request.start(new ResponseListener(this, true));
    }

    /**
     * 发布采购信息
     */
    private void publish() {
        // Validates in a fixed order and returns at the first failure, so only that field shows an
        // error and nothing is sent. On success the request bean is serialised and posted with the
        // description as a separate field.
        PurchasePublishRequest purchasePublishRequest = new PurchasePublishRequest(this);
        PurchasePublishReqBean purchasePublishReqBean = new PurchasePublishReqBean();
        List<PurchaseDetailReqBean> purchaseDetailReqBeanList = new ArrayList<PurchaseDetailReqBean>();
        purchasePublishReqBean.setId(purchaseId);
        String title = purchase_name_tv.getText().toString();
        // The title must be 1 to 100 characters.
        if (TextUtils.isEmpty(title)) {
            ViewUtils.setErrorText(purchase_name_tv, R.string.purchase_title_error);
            return;
        } else if (title.length() > 100) {
            ViewUtils.setErrorText(purchase_name_tv, R.string.max_length_error);
            return;
        }
        purchasePublishReqBean.setTitle(title);
        // Rows are checked in order. A failing row stops the loop, so later rows are not checked
        // and earlier rows are discarded with the local list.
        for (PurchaseGoodViewBean purchaseGoodViewBean : purchaseGoodViewBeanList) {
            PurchaseDetailReqBean purchaseDetailReqBean = new PurchaseDetailReqBean();
            String productName = purchaseGoodViewBean.product_name_tv.getText().toString();
            if (TextUtils.isEmpty(productName)) {
                ViewUtils.setErrorText(purchaseGoodViewBean.product_name_tv, R.string.product_name_error);
                return;
            } else if (productName.length() > 100) {
                ViewUtils.setErrorText(purchaseGoodViewBean.product_name_tv, R.string.max_length_error);
                return;
            }
            purchaseDetailReqBean.setProductName(productName);
            // A category id of 0 means none has been chosen; it is set by the CategoryEntity event
            // or by setDataInView.
            if (purchaseGoodViewBean.three_category_id == 0) {
                ToastHelper.toastShort(R.string.three_category_error);
                return;
            }
            purchaseDetailReqBean.setCategoryId(purchaseGoodViewBean.three_category_id);
            String unit = purchaseGoodViewBean.purchase_unit_tv.getText().toString();

            // The placeholder text 请选择单位 counts as no unit.
            if (TextUtils.isEmpty(unit) || unit.equals("请选择单位")) {
                ToastHelper.toastShort("请选择单位");
                return;
            }
            purchaseDetailReqBean.setUnit(purchaseGoodViewBean.purchase_unit_tv.getText().toString());
            String count = purchaseGoodViewBean.count_tv.getText().toString();
            // The quantity must be non-empty, digits only and at most 9 characters.
            // TextUtils.isDigitsOnly returns true for an empty string, so empty input only gets
            // count_error. For "1234567890a" both later checks apply and max_count_error, set
            // last, is what shows.
            if (!TextUtils.isDigitsOnly(count) || TextUtils.isEmpty(count) || count.length() >= 10) {
                if (TextUtils.isEmpty(count))
                    ViewUtils.setErrorText(purchaseGoodViewBean.count_tv, R.string.count_error);
                if (!TextUtils.isDigitsOnly(count)) {
                    ViewUtils.setErrorText(purchaseGoodViewBean.count_tv, R.string.not_count_error);
                }
                if (count.length() >= 10) {
                    ViewUtils.setErrorText(purchaseGoodViewBean.count_tv, R.string.max_count_error);
                }
                return;
            }
            purchaseDetailReqBean.setNum(count);
            String product_desc_name = purchaseGoodViewBean.product_desc_name_tv.getText().toString();
            // The description of each row must be 1 to 200 characters.
            if (TextUtils.isEmpty(product_desc_name)) {
                ViewUtils.setErrorText(purchaseGoodViewBean.product_desc_name_tv, R.string.purchase_product_desc_error);
                return;
            } else if (product_desc_name.length() > 200) {
                ViewUtils.setErrorText(purchaseGoodViewBean.product_desc_name_tv, R.string.max_length_error);
                return;
            }
            // Tags come from the shared mSelectedTags and go onto the purchase, not the row, so
            // every pass stores the same value.
            String tags = TagHelper.transTagsToQueryParams(mSelectedTags);
            purchasePublishReqBean.setTags(tags);
            // Each detail row carries the purchase id, 0 for a new purchase.
            purchaseDetailReqBean.setPurchaseId(purchaseId);
            purchaseDetailReqBean.setDescription(product_desc_name);
            purchaseDetailReqBeanList.add(purchaseDetailReqBean);
        }
        purchasePublishReqBean.setPurchaseDetail(purchaseDetailReqBeanList);
        String beginTime = start_time_tv.getText().toString();
        String endTime = end_time_tv.getText().toString();
        // The end date is required; the placeholder text 请选择时间 counts as empty.
        if (TextUtils.isEmpty(endTime)|| endTime.equals("请选择时间")) {
            ToastHelper.toastShort("请选择结束时间");
            return;
        }
        Date begin = DateUtil.String2DateYYYYMMDD(beginTime);
        Date end = DateUtil.String2DateYYYYMMDD(endTime);
        // Both dates parse to midnight of their day, so the same day gives equal times and is
        // refused; the end must be at least one day after the start.
        if (begin.getTime() >= end.getTime()) {
            ToastHelper.toastShort("结束时间必须大于开始时间");
            return;
        }
        purchasePublishReqBean.setBeginTime(beginTime);
        purchasePublishReqBean.setEndTime(endTime);
        purchasePublishReqBean.setLinkTypeShow(linktypeshow);
        // Region id 0 means no ship city; it is set from user info, the area picker or
        // setDataInView.
        if (shipaddressid == 0) {
            ToastHelper.toastShort(R.string.city_error);
            return;
        }
        purchasePublishReqBean.setShipRegionId(shipaddressid);
        // shuoming is the description text from the editor; it must be 1 to 1000 characters and is
        // checked here rather than in a view.
        String html = shuoming;
        if (TextUtils.isEmpty(html)) {
            ToastHelper.toastShort(R.string.purchase_shuoming_error);
            return;
        } else if (html.length() > 1000) {
            ToastHelper.toastShort(R.string.max_length_error);
            return;
        }
        String linkmand = person_name_tv.getText().toString();
        // The contact name must be 1 to 20 characters.
        if (TextUtils.isEmpty(linkmand)) {
            ViewUtils.setErrorText(person_name_tv, R.string.purchase_person_name_error);
            return;
        } else if (linkmand.length() > 20) {
            ViewUtils.setErrorText(person_name_tv, R.string.max_length_error);
            return;
        }

        purchasePublishReqBean.setLinkman(linkmand);
        String linkTelephone = phone_tv.getText().toString();
        // The phone must be non-empty, match PatternUtil.isTelNumber and be at most 20 characters.
        if (TextUtils.isEmpty(linkTelephone)) {
            ViewUtils.setErrorText(phone_tv, R.string.phone_error);
            return;
        } else if (!PatternUtil.isTelNumber(linkTelephone)) {
            ViewUtils.setErrorText(phone_tv, R.string.linkTelephone_error);
            return;
        } else if (linkTelephone.length() > 20) {
            ViewUtils.setErrorText(phone_tv, R.string.max_length_error);
            return;
        }
        purchasePublishReqBean.setLinkTelephone(linkTelephone);
        String dress_tvStromg = dress_tv.getText().toString();
        // The street address must be 1 to 100 characters.
        if (TextUtils.isEmpty(dress_tvStromg)) {
            ViewUtils.setErrorText(dress_tv, R.string.dress_error);
            return;
        } else if (dress_tvStromg.length() > 100) {
            ViewUtils.setErrorText(dress_tv, R.string.max_length_error);
            return;
        }
        purchasePublishReqBean.setShipAddress(dress_tvStromg);

        // The whole request bean, rows included, becomes a JSON string that is sent as the value
        // of details, not as a nested object.
        String json = HttpJsonAdapter.getInstance().getJsonString(purchasePublishReqBean);
        String url = purchasePublishRequest.generateUrl();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("description", html);
            jsonObject.put("details", json);
            MyHttpPostAsyncTask myHttpPostAsyncTask = new MyHttpPostAsyncTask(url, jsonObject, BaseResponse.class, this);
            myHttpPostAsyncTask.execute(0);
            // Shown once the post has started; the BaseResponse branch of handleSuccessResponse
            // hides it again.
            mProgressbar.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The specific response types are tested first. The publish reply is parsed as plain
     * BaseResponse.class, so it can only reach the last branch, and that branch would also accept
     * any other type.
     */
    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        if (baseRes instanceof PurchaseDetailResponse) {
            PurchaseDetailResponse baseResTmp = (PurchaseDetailResponse) baseRes;
            if (baseResTmp.data != null) {
                PurchaseEntity purchaseEntity = baseResTmp.data;
                try {
                    // Any exception while filling the form is printed and swallowed, which can
                    // leave the form partly filled; onDataLoadFinished still runs below.
                    setDataInView(purchaseEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            onDataLoadFinished();

        } else if (baseRes instanceof ProvincesResponse) {
            // Cached so later screens and showArea can skip the request.
            AreaHelper.cacheProvincesResponse((ProvincesResponse) baseRes);
            provincesBeanList = ((ProvincesResponse) baseRes).data;
        } else if (baseRes instanceof BaseResponse) {
            mProgressbar.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.GONE);
            // Success in edit mode posts the response on EventBus. For a new purchase it posts or
            // opens MyPurchaseListActivity depending on isFromMyGoodList. Either way the screen
            // closes without the exit dialog.
            if (baseRes.success) {
                if (purchaseId != 0) {
                    Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(baseRes);
                } else {
                    Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
                    if (isFromMyGoodList) {
                        EventBus.getDefault().post(baseRes);
                    } else {
                        MyPurchaseListActivity.launch(activity);
                    }
                }
                finish();
            } else {
                // On failure the screen stays open with the form intact and shows the server
                // message.
                if (purchaseId != 0) {
                    Toast.makeText(getApplicationContext(), "保存失败," + baseRes.message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "发布失败," + baseRes.message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Fills the form from a saved purchase; called only from handleSuccessResponse, which catches
     * anything thrown here.
     */
    private void setDataInView(PurchaseEntity purchaseEntity) throws Exception {
        purchase_name_tv.setText(purchaseEntity.title);
        List<PurchaseDetailBean> purchaseDetailBeanList = purchaseEntity.purchaseDetail;
        for (int i = 0; i < purchaseDetailBeanList.size(); i++) {
            PurchaseDetailBean purchaseDetailBean = purchaseDetailBeanList.get(i);
            // Row 0 already exists, so only later details add a row, and the list index always
            // equals the detail index.
            if (i > 0) {
                addPurChase();
            }
            purchaseGoodViewBeanList.get(i).product_name_tv.setText(purchaseDetailBean.productName);
            purchaseGoodViewBeanList.get(i).three_category_id_tv.setText(purchaseDetailBean.categoryName);
            // The category id is the last segment of a "|"-separated path; "12|34|567" gives 567.
            String[] cate = purchaseDetailBean.categoryPath.split("\\|");
            int categoryId = Integer.valueOf(cate[cate.length - 1]);
            purchaseGoodViewBeanList.get(i).three_category_id = categoryId;
            purchaseGoodViewBeanList.get(i).count_tv.setText(purchaseDetailBean.num);
            purchaseGoodViewBeanList.get(i).purchase_unit_tv.setText(purchaseDetailBean.unit);
            purchaseGoodViewBeanList.get(i).product_desc_name_tv.setText(purchaseDetailBean.description);
        }
        // Saved times include the time of day; only the date part is shown, matching what publish
        // sends.
        Date beginTime = TimeUtil.getDateByStrDate(purchaseEntity.beginTime, "yyyy-MM-dd HH:mm:ss");
        Date endTime = TimeUtil.getDateByStrDate(purchaseEntity.endTime, "yyyy-MM-dd HH:mm:ss");
        start_time_tv.setText(TimeUtil.format(beginTime, "yyyy-MM-dd"));
        end_time_tv.setText(TimeUtil.format(endTime, "yyyy-MM-dd"));
        shuoming = purchaseEntity.description;
        // The description is held in shuoming, and the label only gets a space instead of the
        // text.
        shuoming_tv.setText(" ");
        person_name_tv.setText(purchaseEntity.linkman);
        phone_tv.setText(purchaseEntity.linkTelephone);
        // The region label shows the entity's country field.
        dress_province_tv.setText(purchaseEntity.country);
        dress_tv.setText(purchaseEntity.address);
        linktypeshow = purchaseEntity.linkTypeShow;
        String likeTypeShowName;
        if (linktypeshow == 1) {
            likeTypeShowName = "报价可见";
        } else if (linktypeshow == 2) {
            likeTypeShowName = "授权可见";
        } else {
            likeTypeShowName = "公开";
        }
        linktypeshow_name_tv.setText(likeTypeShowName);
        // The ship region id is the last entry of the comma-separated region path; "10,200,3000"
        // gives 3000.
        String[] regionString = purchaseEntity.regionPath.split(",");
        shipaddressid = Integer.valueOf(regionString[regionString.length - 1]);
        List<BaseTag> baseTags = purchaseEntity.tags;
        // Saved tags are merged into mSelectedTags by id, and the label is rebuilt from the whole
        // map.
        if (baseTags != null) {
            for (BaseTag baseTag : baseTags) {
                mSelectedTags.put(baseTag.id, baseTag);
            }
            String showString = TagHelper.transTagsToShowString(mSelectedTags);
            shuxin_tv.setText(showString);
        }

    }

    /**
     * Ends the loading state for any failed request.
     */
    @Override
    public void handleFailureResponse(String errMsg) {
        onDataLoadFinished();
    }

    /**
     * Reopens the picker at the last picked province, city and county when there is one. Nothing
     * opens until AreaHelper holds a province response.
     */
    public void showArea(List<ProvincesBean> data) {
        if (AreaHelper.getProvincesResponse() != null) {
            if (provincesBean != null) {
                AreaHelper.showArea(this, this, AreaHelper.getProvincesResponse().data, provincesBean, cityBean, countybean, false);
            } else {
                AreaHelper.showArea(this, this, AreaHelper.getProvincesResponse().data, true, false);
            }
        }
    }

    /**
     * position must be a valid index into purchaseGoodViewBeanList; it selects which row's unit
     * text changes.
     */
    @Override
    public void unitChange(String unitType, int position) {
        purchaseGoodViewBeanList.get(position).purchase_unit_tv.setText(unitType);
    }

    @Override
    public void authorizationChange(int type, String name) {
        linktypeshow = type;
        linktypeshow_name_tv.setText(name);
    }

    /**
     * Shows the pick as province-city-county and stores cityId as the ship region.
     */
    @Override
    public void onCityPicked(String province, String city, String county, int cityId) {
        dress_province_tv.setText(province + "-" + city + "-" + county);
        shipaddressid = cityId;
    }

    /**
     * Keeps the picked beans for the next showArea. Null parts are skipped in the label, so a pick
     * with no county shows only province and city.
     */
    @Override
    public void onCityPickedByBean(ProvincesBean provinces, CityBean city, Countybean countybeans, int shipaddressids) {
        provincesBean = provinces;
        cityBean = city;
        countybean = countybeans;
        String re = "";
        if (provincesBean != null) {
            re = provincesBean.getName();
        }
        if (cityBean != null) {
            re = re + "-" + cityBean.getName();
        }
        if (countybean != null) {
            re = re + "-" + countybean.getName();
        }
        dress_province_tv.setText(re);
        shipaddressid = shipaddressids;
    }

    /**
     * 物理键盘监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens a confirm dialog and consumes the event; the screen closes only
        // through onExitAction.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ExitDialog exitDialog = new ExitDialog(this, this, R.string.message_sure_exit);
            exitDialog.show();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Called by ExitDialog once the user confirms leaving.
     */
    @Override
    public void onExitAction() {
        super.finish();
    }

    /**
     * The title-bar back button goes through the same confirm dialog, built without the message
     * resource used for the back key.
     */
    @Override
    public void onBackClick(View view) {
        ExitDialog exitDialog = new ExitDialog(this, this);
        exitDialog.show();
    }

    /**
     * 选择商品类别后回填到对应商品
     */
    public void onEventMainThread(CategoryEntity categoryEntity) {
        // postion selects the row to fill and must be within the list. The id and name are written
        // together so the row's stored id always matches its label.
        purchaseGoodViewBeanList.get(categoryEntity.postion).three_category_id = categoryEntity.id;
        purchaseGoodViewBeanList.get(categoryEntity.postion).three_category_id_tv.invalidate();
        purchaseGoodViewBeanList.get(categoryEntity.postion).three_category_id_tv.setText(categoryEntity.name);
    }

    /**
     * Stores the edited description in shuoming; the label only gets a space.
     */
    public void onEventMainThread(ProductDescEditEvent productDescEditEvent) {
        shuoming = productDescEditEvent.getProduct_detail();
        shuoming_tv.setText(" ");
    }

    /**
     * Selected tags keyed by tag id. Merged by setDataInView, replaced by the HashMap event, and
     * read by publish and the tag dialog.
     */
    private HashMap<String, BaseTag> mSelectedTags = new HashMap<>();
    /**
     * 属性
     */
    private View shuxin_rl;

    /**
     * Replaces the whole map with the one from the dialog rather than merging, then rebuilds the
     * label.
     */
    public void onEventMainThread(HashMap<String, BaseTag> hashMap) {
        mSelectedTags = hashMap;
        String showString = TagHelper.transTagsToShowString(mSelectedTags);
        shuxin_tv.setText(showString);
    }

    /**
     * Unregisters to balance the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 收货省市县
     */
    private View dress_province_rl;

    /**
     * Bottom margin for the floating action button, taken from a dimension resource.
     */
    @Override
    public int getFABMarginBottom() {
        return getResources().getDimensionPixelSize(R.dimen.action_button_margin_bottom);
    }
}
