/*
 * Runs a product form for a logged-in user: name, category, unit, stock, optional net weight, up
 * to five images, three price tiers, description, region, address, logistics, attribute tags and
 * expiry type. On submit it posts the form as JSON, creating a new product, or saving an existing
 * one when a goods id arrives in the intent. Input reaches the form three ways: goods-detail and
 * province replies through handleSuccessResponse, dialogs through the listener interfaces the
 * class implements, and EventBus events through the onEventMainThread overloads. Form state lives
 * partly in views and partly in fields such as imageUrl, three_category_id, shipaddressid,
 * product_detail and mSelectedTags. onSaveInstanceState packs all of it into one GoodsEntity, and
 * setDataInView unpacks it again. publish checks the fields in a fixed order and reports only the
 * first check that fails.
 */
package app.bellatro.cn.android.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.dialog.AttrTagListDialog;
import app.bellatro.cn.android.ui.dialog.ExitDialog;
import app.bellatro.cn.android.ui.dialog.ImageDeleteDialog;
import app.bellatro.cn.android.ui.listener.ExpiryTypeChangeListener;
import app.bellatro.cn.android.ui.listener.ImageDeleteListener;
import app.bellatro.cn.android.ui.listener.IntegerEditTextWatch;
import app.bellatro.cn.android.ui.listener.UnitChangeListener;
import app.bellatro.cn.android.ui.widget.ExpiryDateDialog;
import app.bellatro.cn.android.ui.widget.UnitDialog;
import app.bellatro.cn.android.ui.widget.UpLoadImageDialog;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.area.AreaHelper;
import app.bellatro.cn.services.area.ProvincesRequest;
import app.bellatro.cn.services.goods.GoodsDetailRequest;
import app.bellatro.cn.services.goods.GoodsPublicBean;
import app.bellatro.cn.services.goods.GoodsPublishJsonBean;
import app.bellatro.cn.services.goods.GoodsPublishRequest;
import app.bellatro.cn.services.goods.PriceRangeBean;
import app.bellatro.cn.services.model.entity.BaseTag;
import app.bellatro.cn.services.model.entity.CategoryEntity;
import app.bellatro.cn.services.model.entity.CityBean;
import app.bellatro.cn.services.model.entity.Countybean;
import app.bellatro.cn.services.model.entity.GoodsEntity;
import app.bellatro.cn.services.model.entity.PriceRangeEntity;
import app.bellatro.cn.services.model.entity.ProductDescEditEvent;
import app.bellatro.cn.services.model.entity.ProvincesBean;
import app.bellatro.cn.services.model.entity.UserBasicInfoEntity;
import app.bellatro.cn.services.model.response.GoodsDetailResponse;
import app.bellatro.cn.services.model.response.ProvincesResponse;
import app.bellatro.cn.services.tag.TagHelper;
import app.bellatro.cn.services.user.UserHelper;

import cn.qqtheme.framework.picker.CityPicker;

import com.android.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.listener.ScrollViewListener;
import org.hm.aloha.android.ui.listener.UpLoadImageListener;
import org.hm.aloha.android.ui.util.DensityUtils;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.android.ui.util.ViewUtils;
import org.hm.aloha.android.ui.widget.ObservableScrollView;
import org.hm.aloha.framework.mypost.MyHttpPostAsyncTask;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.RequestManager;
import org.hm.aloha.framework.util.HttpJsonAdapter;
import org.hm.aloha.framework.util.LogUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements every callback interface itself, so dialogs, the city picker and the
 * scroll view hand their results straight back to this instance.
 */
public class ProductPublishActivity extends TitleBarActivity implements UpLoadImageListener, UnitChangeListener, ExpiryTypeChangeListener,
        CityPicker.OnCityPickListener, ExitDialog.OnExitActionListener, ImageDeleteListener, ScrollViewListener {
    private ObservableScrollView my_scroll_view;
    private EditText product_name_tv;
    private TextView three_category_id_tv;
    private EditText count_tv, logistics_tv;
    private TextView product_detail_tv, unit_tv, unit_start_title1_tv, unit_start_title2_tv, unit_start_title3_tv;
    private EditText unit_start_1_tv, unit_start_2_tv, unit_start_3_tv, price_start_title1_tv, price_start_title2_tv, price_start_title3_tv;
    private LinearLayout upload_image_ll, upload_image_ll2;
    /**
     * Uploaded image URLs in display order. A thumbnail's click handler passes its index here to
     * the delete dialog. The add button stops accepting images at five entries.
     */
    private ArrayList<String> imageUrl = new ArrayList<>();
    private View product_add_iv, product_detail_rl, shuxin_rl, unit_ll, three_categpry_ll, dress_province_rl;
    private TextView dress_tv, dress_province_tv, shuxin_tv, submit, limit_time_tv;
    /**
     * The description text is kept here rather than in a view. product_detail_tv only ever
     * receives a single space to mark that a description exists.
     */
    private String product_detail;

    /**
     * These listener fields are set to this in setListener, so the anonymous click handlers can
     * pass them to dialogs.
     */
    private UpLoadImageListener upLoadImageListener = null;
    private UnitChangeListener unitChangeListener = null;
    private ImageDeleteListener imageDeleteListener = null;
    private ExpiryTypeChangeListener expiryTypeChangeListener;
    private int scend_category_id = 0;
    /**
     * Zero means no category has been chosen, and publish rejects zero. The value comes from a
     * CategoryEntity event or from the last segment of a stored categoryPath.
     */
    private int three_category_id = 0;
    private List<ProvincesBean> provincesBeanList = new ArrayList<>();
    /**
     * Region id of the shipping location, where zero means unset. It is filled from the user's
     * profile, from the city picker, or from a stored regionPath, and publish refuses zero.
     */
    private int shipaddressid;
    /**
     * Zero means a new product. Any other value turns on edit mode: a detail request, the save
     * label and the save-result toasts.
     */
    private int goodId;
    /**
     * The last province, city and county picked. Once provincesBean is set, showArea reopens the
     * picker with this selection preselected.
     */
    private ProvincesBean provincesBean;
    private CityBean cityBean;
    private Countybean countybean;
    private Activity activity;
    /**
     * This value is sent as the expiry type unless the expiry dialog replaces it through
     * expiryTypeChange.
     */
    private int expiryDateType = 3;
    /**
     * After a successful new publish, this flag decides between posting the response on EventBus
     * and launching MyGoodsListActivity.
     */
    private boolean isFromMyGoodList;
    /**
     * Set when saved state is restored, so that a goods-detail reply arriving later does not
     * overwrite what the user had entered.
     */
    private boolean isRestored;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ProductPublishActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ProductPublishActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * A null context is ignored, and nothing is started.
     */
    public static void launch(Context context) {
        if (context != null) {
            context.startActivity(buildIntent(context));
        }
    }

    /**
     * The intent targets LoginActivity by default. It is redirected to this activity, with a title
     * extra, only when a login response is cached, so a caller who is not logged in lands on the
     * login screen.
     */
    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (UserHelper.getUserLoginResponse() != null) {
            intent = new Intent(context, ProductPublishActivity.class);
            intent.putExtra("title", context.getText(R.string.release_goods));
        }
        return intent;
    }


    /**
     * The edit entry point. It passes the goods id and the list-origin flag, which initData reads
     * back with defaults of 0 and false.
     */
    public static void launch(Context context, int goodid, boolean isFromMyGoodList) {
        if (context != null) {
            context.startActivity(buildIntent(context, goodid, isFromMyGoodList));
        }
    }

    /**
     * The same login gate as the plain builder. The extras "goodid" and "isFromMyGoodList" must
     * match the keys read in initData.
     */
    public static Intent buildIntent(Context context, int goodid, boolean isFromMyGoodList) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (UserHelper.getUserLoginResponse() != null) {
            intent = new Intent(context, ProductPublishActivity.class);
            intent.putExtra("title", "编辑产品");
            intent.putExtra("goodid", goodid);
            intent.putExtra("isFromMyGoodList", isFromMyGoodList);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        onDataLoadFinished();

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_product_publish;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        GoodsEntity goodsEntity = new GoodsEntity();
        goodsEntity.id = goodId;

        String goodsName = product_name_tv.getText().toString();
        goodsEntity.title = goodsName;
        goodsEntity.categoryName = three_category_id_tv.getText().toString();
        goodsEntity.categoryPath = three_category_id + "";
        goodsEntity.unit = unit_tv.getText().toString();
        String countString = count_tv.getText().toString();
        // Stock is kept only when it has digits only, is not empty, and is shorter than 10
        // characters. At most 9 digits (999,999,999) always fits in an int, so Integer.valueOf
        // cannot overflow here.
        if (TextUtils.isDigitsOnly(countString) && !TextUtils.isEmpty(countString) && countString.length() < 10) {
            goodsEntity.stock = Integer.valueOf(countString).intValue();
        }
        // For example, imageUrl [a, b] becomes "a;b;". setDataInView's split(";") drops the
        // trailing empty element and gives [a, b] back.
        String images = "";
        for (String url : imageUrl) {
            images = images + url + ";";
        }
        goodsEntity.images = images;

        String count1 = unit_start_1_tv.getText().toString();
        String price1 = price_start_title1_tv.getText().toString();
        String count2 = unit_start_2_tv.getText().toString();
        String price2 = price_start_title2_tv.getText().toString();
        String count3 = unit_start_3_tv.getText().toString();
        String price3 = price_start_title3_tv.getText().toString();

        PriceRangeEntity priceRangeBean = new PriceRangeEntity();
        // Each tier field is parsed only when non-empty, so a blank tier keeps the entity's
        // default values. setDataInView then hides tiers 2 and 3 unless both values are positive.
        PriceRangeEntity priceRangeBean1 = new PriceRangeEntity();
        if (!TextUtils.isEmpty(count1)) {
            priceRangeBean1.minRange = Integer.valueOf(count1).intValue();
        }
        if (!TextUtils.isEmpty(price1)) {
            priceRangeBean1.price = Float.valueOf(price1);
        }

        PriceRangeEntity priceRangeBean2 = new PriceRangeEntity();
        if (!TextUtils.isEmpty(count2)) {
            priceRangeBean2.minRange = Integer.valueOf(count2).intValue();
        }
        if (!TextUtils.isEmpty(price2)) {
            priceRangeBean2.price = Float.valueOf(price2);

        }
        PriceRangeEntity priceRangeBean3 = new PriceRangeEntity();
        if (!TextUtils.isEmpty(count3)) {
            priceRangeBean3.minRange = Integer.valueOf(count3).intValue();
        }
        if (!TextUtils.isEmpty(price3)) {
            priceRangeBean3.price = Float.valueOf(price3);
        }
        // Tier order matters: setDataInView reads list index 0, 1 and 2 back into tier rows 1, 2
        // and 3.
        List<PriceRangeEntity> priceRangeListTmp = new ArrayList<>();
        priceRangeListTmp.add(priceRangeBean1);
        priceRangeListTmp.add(priceRangeBean2);
        priceRangeListTmp.add(priceRangeBean3);
        goodsEntity.priceRange = priceRangeListTmp;
        goodsEntity.description = product_detail;
        // The trailing comma matches setDataInView, which splits on "," and takes the last
        // segment. For example, 456 is saved as "456," and read back as 456.
        if (shipaddressid != 0) {
            goodsEntity.regionPath = shipaddressid + ",";
        }
        goodsEntity.country = dress_province_tv.getText().toString();
        String product_dress = dress_tv.getText().toString();
        goodsEntity.address = product_dress;
        goodsEntity.logisticsDescription = logistics_tv.getText().toString();
        List<BaseTag> tags = new ArrayList<>();
        // Only the tag values are saved. On restore, setDataInView rebuilds the map keys from each
        // tag's id.
        if (mSelectedTags != null && mSelectedTags.size() > 0) {
            StringBuilder sb = new StringBuilder();
            Iterator<Map.Entry<String, BaseTag>> iter = mSelectedTags.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, BaseTag> entry = iter.next();
                BaseTag tag = entry.getValue();
                tags.add(tag);
            }
        }
        goodsEntity.tags = tags;
        // The entity is stored under "goodsEntity", the key onRestoreInstanceState reads.
        outState.putSerializable("goodsEntity", goodsEntity);
        super.onSaveInstanceState(outState);
        LogUtil.e("TestUpload", " ProductPublishActivity onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Serializable goodsEntityObject = savedInstanceState.getSerializable("goodsEntity");
        if (null != goodsEntityObject) {
            UpLoadImageDialog.upLoadImageListener = this;
            UpLoadImageDialog.upLoadImageListenerType = -1;
            isRestored = true;
            // setDataInView appends to imageUrl. A freshly created instance starts with an empty
            // list, so images are not duplicated.
            setDataInView((GoodsEntity) goodsEntityObject);
        }
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.e("TestUpload", " ProductPublishActivity onRestoreInstanceState");
    }

    @Override
    protected void initViews() {
        super.initViews();
        my_scroll_view = (ObservableScrollView) findViewById(R.id.my_scroll_view);
        product_name_tv = (EditText) findViewById(R.id.roduct_name_tv);
        three_category_id_tv = (TextView) findViewById(R.id.three_category_id_tv);
        three_categpry_ll = findViewById(R.id.three_categpry_ll);
        count_tv = (EditText) findViewById(R.id.count_tv);
        unit_tv = (TextView) findViewById(R.id.product_unit_tv);
        unit_ll = findViewById(R.id.unit_ll);
        unit_start_1_tv = (EditText) findViewById(R.id.unit_start_1_tv);
        unit_start_2_tv = (EditText) findViewById(R.id.unit_start_2_tv);
        unit_start_3_tv = (EditText) findViewById(R.id.unit_start_3_tv);
        price_start_title1_tv = (EditText) findViewById(R.id.price_start_1_tv);
        price_start_title2_tv = (EditText) findViewById(R.id.price_start_2_tv);
        price_start_title3_tv = (EditText) findViewById(R.id.price_start_3_tv);
        upload_image_ll = (LinearLayout) findViewById(R.id.upload_image_ll);
        upload_image_ll2 = (LinearLayout) findViewById(R.id.upload_image_ll2);
        product_add_iv = findViewById(R.id.product_add_iv);
        product_detail_rl = findViewById(R.id.product_detail_rl);
        product_detail_tv = (TextView) findViewById(R.id.product_detail_tv);
        shuxin_rl = findViewById(R.id.shuxin_rl);
        shuxin_tv = (TextView) findViewById(R.id.shuxin_tv);
        dress_province_rl = findViewById(R.id.dress_province_rl);
        dress_province_tv = (TextView) findViewById(R.id.dress_province_tv);
        dress_tv = (TextView) findViewById(R.id.dress_tv);
        logistics_tv = (EditText) findViewById(R.id.logistics_tv);
        limit_time_tv = (TextView) findViewById(R.id.limit_time_tv);
        submit = (TextView) findViewById(R.id.submit);
        unit_start_title1_tv = (TextView) findViewById(R.id.unit_start_title1_tv);
        unit_start_title2_tv = (TextView) findViewById(R.id.unit_start_title2_tv);
        unit_start_title3_tv = (TextView) findViewById(R.id.unit_start_title3_tv);
        rl_suttle = (RelativeLayout) findViewById(R.id.rl_suttle);
        et_suttle = (EditText) findViewById(R.id.et_suttle);
        ll_suttle = (LinearLayout) findViewById(R.id.ll_suttle);
        tv_suttleUnit = (TextView) findViewById(R.id.tv_suttleUnit);
        // The stock field and the three tier quantity fields get IntegerEditTextWatch. The price
        // fields get none and are checked only in priceCheck at submit time.
        count_tv.addTextChangedListener(new IntegerEditTextWatch(this, count_tv));
        unit_start_1_tv.addTextChangedListener(new IntegerEditTextWatch(this, unit_start_1_tv));
        unit_start_2_tv.addTextChangedListener(new IntegerEditTextWatch(this, unit_start_2_tv));
        unit_start_3_tv.addTextChangedListener(new IntegerEditTextWatch(this, unit_start_3_tv));
    }

    @Override
    protected void initData() {
        activity = this;
        imageDeleteListener = this;
        UserBasicInfoEntity entity = UserHelper.getUserLoginResponse().data.information;
        if (entity != null) {
            shipaddressid = entity.regionId;
            if (shipaddressid != 0) {
                // A region id from the profile starts a name lookup through AreaHelper. The
                // visible province label is otherwise filled only by the picker or by restored
                // data.
                AreaHelper.setRegionName(this, shipaddressid);
            }
            if (entity.address != null) {
                dress_tv.setText(entity.address);
            }
        }

        // The province list comes from AreaHelper's cache when present. Otherwise it is requested,
        // and the reply is cached in handleSuccessResponse so that showArea can use it.
        if (AreaHelper.getProvincesResponse() == null) {
            requestData();
        } else {
            provincesBeanList = AreaHelper.getProvincesResponse().data;
        }
        goodId = getIntent().getIntExtra("goodid", 0);
        isFromMyGoodList = getIntent().getBooleanExtra("isFromMyGoodList", false);

        // A non-zero goods id means edit mode. The stored product is fetched, and the title and
        // submit button switch to the edit wording.
        if (goodId != 0) {
            /**
             * 详情接口
             */
            requestGoodsDetail();
            setTitleBarText("编辑产品");
            submit.setText("保存");
        } else {
            setTitleBarText("发布产品");
        }
        super.initData();
    }

    private void requestGoodsDetail() {
        // The progress bar is hidden before the request. The reply comes back through
        // ResponseListener to handleSuccessResponse, where setDataInView fills the form.
        mProgressbar.setVisibility(View.GONE);
        GoodsDetailRequest request = new GoodsDetailRequest(this);
        request.setGoodsId(goodId + "");
        request.setEdit(true);
        request.start(new ResponseListener(this, true));
    }

    @Override
    protected void setListener() {
        upLoadImageListener = this;
        unitChangeListener = this;
        expiryTypeChangeListener = this;
        my_scroll_view.setScrollViewListener(this);
        product_add_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "10903");
                // The limit of five is counted from imageUrl, so deleting a thumbnail frees a
                // slot.
                if (imageUrl.size() >= 5) {
                    Toast.makeText(getApplicationContext(), "已经达到最大图片总数", Toast.LENGTH_SHORT).show();
                } else {
                    // UpLoadImageDialog reports through static fields, so they are set just before
                    // launch. This is the same pairing onRestoreInstanceState sets up after
                    // recreation.
                    UpLoadImageDialog.upLoadImageListener = upLoadImageListener;
                    UpLoadImageDialog.upLoadImageListenerType = -1;
                    UpLoadImageDialog.launch(activity);
                }

            }
        });
        unit_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "10902");
                UnitDialog unitDialog = new UnitDialog(activity, unitChangeListener, 0);
                unitDialog.setCanceledOnTouchOutside(true);
                unitDialog.show();
            }
        });
        // The net-weight unit row opens a local list dialog instead of UnitDialog.
        ll_suttle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSuttleUnitDialog();
            }
        });

        // When the stock field loses focus and no unit is chosen yet, the unit dialog opens on its
        // own, so the quantity is given a unit.
        count_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String productUnit = unit_tv.getText().toString();
                    if (TextUtils.isEmpty(productUnit)) {
                        UnitDialog unitDialog = new UnitDialog(activity, unitChangeListener, 0);
                        unitDialog.setCanceledOnTouchOutside(true);
                        unitDialog.show();
                    }

                }
            }
        });
        three_categpry_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "10901");
                // The chosen category comes back as a CategoryEntity event, handled in
                // onEventMainThread.
                ProductCategoryChooseActivity.launch(activity, 0, 0, true);

            }
        });
        shuxin_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the current selection map. The result comes back as a
                // HashMap event, which replaces mSelectedTags.
                AttrTagListDialog dialog = new AttrTagListDialog(activity, TagHelper.getInstance().getTypeTag(0), mSelectedTags);
                dialog.show();
            }
        });
        limit_time_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "10905");
                ExpiryDateDialog expiryDateDialog = new ExpiryDateDialog(activity, expiryTypeChangeListener);
                expiryDateDialog.setCanceledOnTouchOutside(true);
                expiryDateDialog.show();
            }
        });
        dress_province_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "10904");
                // showArea works from the cached province response, so the picker does not open
                // until that response has been cached.
                showArea(provincesBeanList);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are throttled: a tap within 3000 ms of the last accepted one only shows a
                // toast. For example, a tap at 10,000 ms followed by one at 12,500 ms gives a
                // difference of 2,500, which is rejected; a tap at 13,001 ms passes. lastPublish
                // is updated before publish runs, so a tap that fails validation still starts the
                // window.
                synchronized (v) {
                    MobclickAgent.onEvent(activity, "10906");
                    Long nowTime = new Date().getTime();
                    if (lastPublish == 0 || nowTime - lastPublish > 3000) {
                        lastPublish = nowTime;
                        publish();
                    } else {
                        ToastHelper.toastShort("不能连续点击");
                    }
                }
            }
        });
        product_detail_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description is edited in another activity and returns as a
                // ProductDescEditEvent.
                ProductDescEditActivity.launch(activity, product_detail, "产品描述");
            }
        });
    }

    private void requestData() {
        // The reply is handled in the ProvincesResponse branch of handleSuccessResponse.
        ProvincesRequest request = new ProvincesRequest(this);
        request.start(new ResponseListener(this, true));
    }

    private void publish() {
        // Validation order: name (non-empty, at most 100 characters), category, unit, stock, net
        // weight when shown, images, tier 1 presence, each tier, tier minimums against stock,
        // description (at most 5000), region, address (at most 100) and logistics (at most 100).
        // The first failing check shows its error, and nothing is sent.
        GoodsPublishRequest goodsPublishRequest = new GoodsPublishRequest(this);
        GoodsPublicBean goodsPublicBean = new GoodsPublicBean();
        goodsPublicBean.setProductId(goodId);
        String goodsName = product_name_tv.getText().toString();
        if (TextUtils.isEmpty(goodsName)) {
            ViewUtils.setErrorText(product_name_tv, R.string.product_name_error);
        } else if (goodsName.length() > 100) {
            ViewUtils.setErrorText(product_name_tv, R.string.max_length_error);
        } else {
            goodsPublicBean.setGoodsName(goodsName);
            if (three_category_id == 0) {
                ToastHelper.toastShort(R.string.three_category_error);
            } else {
                goodsPublicBean.setCategoryId(three_category_id);
                String unit = unit_tv.getText().toString();
                // The unit label's placeholder text is compared literally, so showing the
                // placeholder counts as no unit chosen.
                if(TextUtils.isEmpty(unit)||unit.equals("请选择单位")){
                    ToastHelper.toastShort("请选择单位");
                }else{
                goodsPublicBean.setMeasureUnit(unit_tv.getText().toString());
                String countString = count_tv.getText().toString();
                // TextUtils.isDigitsOnly returns true for an empty string, so emptiness is tested
                // separately. An empty or non-numeric stock falls to the error at the end.
                if (TextUtils.isDigitsOnly(countString) && !TextUtils.isEmpty(countString)) {
                    // Only stock longer than 10 digits is rejected here. The saved-state snapshot
                    // uses the stricter limit of fewer than 10.
                    if (countString.length() > 10) {
                        ViewUtils.setErrorText(count_tv, R.string.max_count_error);
                        return;
                    }
                    goodsPublicBean.setStock(countString);

                    // The net weight is required only when unitChange marked the chosen unit as
                    // one that needs it.
                    if (isShowSuttle) {
                        String suttleUnit = tv_suttleUnit.getText().toString();
                        if (TextUtils.isEmpty(suttleUnit) || suttleUnit.equals("请选择净重单位")) {
                            ToastHelper.toastShort("请选择净重单位");
                            return;
                        } else {
                            goodsPublicBean.setSuttleUnit(tv_suttleUnit.getText().toString());
                            String suttleCount = et_suttle.getText().toString();
                            if (TextUtils.isEmpty(suttleCount)) {
                                ViewUtils.setErrorText(et_suttle, R.string.count_error);
                                return;
                            }
                            // The amount is parsed as a double so decimals are accepted. For
                            // example, 3000000000 exceeds 2147483647 and is rejected.
                            if (Double.parseDouble(suttleCount) > (Integer.MAX_VALUE)) {
                                ViewUtils.setErrorText(et_suttle, R.string.max_count_error);
                                return;
                            }
                            goodsPublicBean.setSuttle(suttleCount);
                        }
                    }

                    if (imageUrl == null || imageUrl.size() == 0) {
                        Toast.makeText(this, getResources().getString(R.string.imageNull_error), Toast.LENGTH_SHORT).show();
                        // The scroll goes back to the top, where the image rows are, so the user
                        // sees what is missing.
                        my_scroll_view.smoothScrollTo(0, 0);
                    } else {
                        goodsPublicBean.setPic(imageUrl);
                        String count1 = unit_start_1_tv.getText().toString();
                        String price1 = price_start_title1_tv.getText().toString();
                        String count2 = unit_start_2_tv.getText().toString();
                        String price2 = price_start_title2_tv.getText().toString();
                        String count3 = unit_start_3_tv.getText().toString();
                        String price3 = price_start_title3_tv.getText().toString();
                        // Tier 1 needs at least a count or a price. When both are blank, both
                        // fields are flagged at once.
                        if (TextUtils.isEmpty(count1) && TextUtils.isEmpty(price1)) {
                            ViewUtils.setErrorText(unit_start_1_tv, R.string.count_error);
                            ViewUtils.setErrorText(price_start_title1_tv, R.string.price_error);
                        } else {
                            // The && chain stops at the first failing tier, so later tiers are
                            // neither checked nor flagged until the earlier one is fixed.
                            if (priceCheck(unit_start_1_tv, price_start_title1_tv) && priceCheck(unit_start_2_tv, price_start_title2_tv) && priceCheck(unit_start_3_tv, price_start_title3_tv)) {

                                // A blank tier counts as 0 and so never exceeds stock. For
                                // example, with stock 100 and tiers 10, 50 and blank, the values
                                // 10, 50 and 0 pass; a tier of 120 triggers the minimum-count
                                // toast.
                                int minCount1 = 0;
                                int minCount2 = 0;
                                int minCount3 = 0;
                                if (count1 != null && !count1.trim().equals("")) {
                                    minCount1 = Integer.parseInt(count1);
                                }
                                if (count2 != null && !count2.trim().equals("")) {
                                    minCount2 = Integer.parseInt(count2);
                                }
                                if (count3 != null && !count3.trim().equals("")) {
                                    minCount3 = Integer.parseInt(count3);
                                }
                                if (minCount1 > Integer.parseInt(countString) || minCount2 > Integer.parseInt(countString) || minCount3 > Integer.parseInt(countString)) {
                                    Toast.makeText(this, getResources().getString(R.string.minCount_error), Toast.LENGTH_SHORT).show();

                                } else {

                                    // All three tiers are sent as the raw field strings, blank
                                    // tiers included, so the list always has exactly three
                                    // entries.
                                    PriceRangeBean priceRangeBean1 = new PriceRangeBean();
                                    priceRangeBean1.setMinRange(count1);
                                    priceRangeBean1.setPrice(price1);
                                    PriceRangeBean priceRangeBean2 = new PriceRangeBean();
                                    priceRangeBean2.setMinRange(count2);
                                    priceRangeBean2.setPrice(price2);
                                    PriceRangeBean priceRangeBean3 = new PriceRangeBean();
                                    priceRangeBean3.setMinRange(count3);
                                    priceRangeBean3.setPrice(price3);
                                    List<PriceRangeBean> priceRangeBeanList = new ArrayList<>();
                                    priceRangeBeanList.add(priceRangeBean1);
                                    priceRangeBeanList.add(priceRangeBean2);
                                    priceRangeBeanList.add(priceRangeBean3);
                                    goodsPublicBean.setPriceRange(priceRangeBeanList);
                                    if (TextUtils.isEmpty(product_detail)) {
                                        ToastHelper.toastShort(R.string.product_desc_error);
                                    } else if (product_detail.length() > 5000) {
                                        ToastHelper.toastShort(R.string.max_length_error);
                                    } else {

                                        if (shipaddressid == 0) {
                                            ToastHelper.toastShort(R.string.city_error);
                                        } else {
                                            String product_dress = dress_tv.getText().toString();
                                            if (TextUtils.isEmpty(product_dress)) {
                                                ViewUtils.setErrorText(dress_tv, R.string.dress_error);
                                            } else if (product_dress.length() > 100) {
                                                ViewUtils.setErrorText(dress_tv, R.string.max_length_error);
                                            } else {
                                                goodsPublicBean.setProductAddress(product_dress);
                                                String logistics = logistics_tv.getText().toString();
                                                if (TextUtils.isEmpty(logistics)) {
                                                    ViewUtils.setErrorText(logistics_tv, R.string.logistics_error);
                                                } else if (logistics.length() > 100) {
                                                    ViewUtils.setErrorText(logistics_tv, R.string.max_length_error);
                                                } else {
                                                    goodsPublicBean.setLogisticsDescription(logistics);
                                                    goodsPublicBean.setProductRegion(shipaddressid);
                                                    goodsPublicBean.setExpiryDateType(expiryDateType);
                                                    String tags;
                                                    tags = TagHelper.transTagsToQueryParams(mSelectedTags);
                                                    goodsPublicBean.setTags(tags);

                                                    // The form bean is serialised to a JSON string that
                                                    // travels as "details". The description travels
                                                    // beside it as its own "description" key in the
                                                    // posted JSONObject.
                                                    String jsonDetails = HttpJsonAdapter
                                                            .getInstance().getJsonString(
                                                                    goodsPublicBean);
                                                    GoodsPublishJsonBean goodsPublishJsonBean = new GoodsPublishJsonBean();
                                                    goodsPublishJsonBean.setDetails(jsonDetails);
                                                    goodsPublishJsonBean.setDescription(product_detail);

                                                    String url = goodsPublishRequest.generateUrl();
                                                    JSONObject jsonObject = new JSONObject();

                                                    try {
                                                        jsonObject.put("description", product_detail);
                                                        jsonObject.put("details", jsonDetails);
                                                        // The post is built from the URL generated by
                                                        // GoodsPublishRequest. Its reply, typed as
                                                        // BaseResponse, lands in the final branch of
                                                        // handleSuccessResponse, which shows the publish or
                                                        // save result.
                                                        MyHttpPostAsyncTask myHttpPostAsyncTask = new MyHttpPostAsyncTask(url, jsonObject, BaseResponse.class, this);
                                                        myHttpPostAsyncTask.execute(0);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Reached when the stock is empty or contains anything other than digits.
                    ViewUtils.setErrorText(count_tv, R.string.count_error);
                }
                }
            }
        }
    }

    /**
     * Returns true for a tier whose count and price are both blank. It also returns true for a
     * count of 1 to 10 digits paired with a price that, after trimming trailing zeros, is
     * non-empty and at most 10 characters. For example, "20" and "3.50" pass, because the price
     * trims to "3.5". "" and "5" fails with a count error, and "2a" fails with the non-number
     * error. Every failure marks the offending field.
     */
    public boolean priceCheck(EditText count, EditText price) {
        String countString = count.getText().toString();
        String priceString = price.getText().toString();
        boolean isValid = false;
        if (TextUtils.isEmpty(countString) && TextUtils.isEmpty(priceString)) {
            isValid = true;
        } else if (TextUtils.isDigitsOnly(countString) && !TextUtils.isEmpty(countString) && countString.length() <= 10) {
            priceString = subZeroAndDot(priceString);
            if (TextUtils.isEmpty(priceString) || priceString.length() > 10) {
                isValid = false;
                if (TextUtils.isEmpty(priceString)) {
                    ViewUtils.setErrorText(price, R.string.price_error);
                } else if (priceString.length() > 10) {
                    ViewUtils.setErrorText(price, R.string.max_count_error);
                }
            } else {
                isValid = true;
            }
        } else {
            isValid = false;
            if (TextUtils.isEmpty(countString)) {
                ViewUtils.setErrorText(count, R.string.count_error);
            } else if (!TextUtils.isDigitsOnly(countString)) {
                ViewUtils.setErrorText(count, R.string.not_count_error);
            } else if (countString.length() > 10) {
                ViewUtils.setErrorText(count, R.string.max_count_error);
            }
        }
        return isValid;
    }

    @Override
    public void handleSuccessResponse(final BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        if (baseRes instanceof GoodsDetailResponse) {
            GoodsDetailResponse goodsDetailResponse = (GoodsDetailResponse) baseRes;
            // Detail data fills the form only if saved state has not already been restored into
            // it.
            if (goodsDetailResponse.data != null && !isRestored) {
                GoodsEntity data = goodsDetailResponse.data;
                setDataInView(data);
            }
        } else if (baseRes instanceof ProvincesResponse) {
            // The province list is cached in AreaHelper, so other screens and showArea can use it
            // without a new request.
            AreaHelper.cacheProvincesResponse((ProvincesResponse) baseRes);
            provincesBeanList = ((ProvincesResponse) baseRes).data;

        } else if (baseRes instanceof BaseResponse) {
            mProgressbar.setVisibility(View.GONE);
            if (baseRes.success) {
                // A successful save posts the response on EventBus and closes the screen. A
                // successful new publish posts the event when the screen was opened from the goods
                // list, and otherwise launches MyGoodsListActivity before closing.
                if (goodId != 0) {
                    Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(baseRes);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
                    if(isFromMyGoodList) {
                        EventBus.getDefault().post(baseRes);
                    }else{
                        MyGoodsListActivity.launch(activity, false);
                    }
                    finish();
                }
            } else {
                // On failure the server's message is appended to the toast, and the form stays
                // open for another try.
                if (goodId != 0) {
                    Toast.makeText(getApplicationContext(), "保存失败\n" + baseRes.message, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getApplicationContext(), "发布失败\n" + baseRes.message, Toast.LENGTH_SHORT).show();

                }
            }

        }
    }

    /**
     * Fills the form from a GoodsEntity, either a server detail or the saved-state snapshot. The
     * category id is the last "|" segment of categoryPath; for example, "12|34|56" gives 56.
     */
    private void setDataInView(GoodsEntity data) {
        product_name_tv.setText(data.title);
        String[] cat = data.categoryPath.split("\\|");
        three_category_id = Integer.valueOf(cat[cat.length - 1]);
        three_category_id_tv.setText(data.categoryName);
        count_tv.setText("" + data.stock);
        unit_tv.setText(data.unit);
        List<PriceRangeEntity> priceRange = data.priceRange;
        // With grouping turned off, 1234.5 is formatted as "1234.5" instead of "1,234.5", so the
        // text can be parsed again on submit.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);

        // Tier 1 is always shown when present. Tiers 2 and 3 appear only when both their count and
        // price are positive, so blank tiers saved as zero stay blank.
        if (priceRange.size() > 0) {
            String priceString = nf.format(priceRange.get(0).price);
            String minRangeString = nf.format(priceRange.get(0).minRange);
            unit_start_1_tv.setText(subZeroAndDot(minRangeString));
            price_start_title1_tv.setText(subZeroAndDot(priceString));
        }
        if (priceRange.size() > 1 && priceRange.get(1).minRange > 0 && priceRange.get(1).price > 0) {
            String priceString = nf.format(priceRange.get(1).price);
            String minRangeString = nf.format(priceRange.get(1).minRange);
            unit_start_2_tv.setText(subZeroAndDot(minRangeString));
            price_start_title2_tv.setText(subZeroAndDot(priceString));
        }
        if (priceRange.size() > 2 && priceRange.get(2).minRange > 0 && priceRange.get(2).price > 0) {
            String priceString = nf.format(priceRange.get(2).price);
            String minRangeString = nf.format(priceRange.get(2).minRange);
            unit_start_3_tv.setText(subZeroAndDot(minRangeString));
            price_start_title3_tv.setText(subZeroAndDot(priceString));
        }
        String[] imgurl;
        // A trailing ";" does not produce an empty entry, because String.split drops trailing
        // empty strings. Entries without "http" are skipped and get no thumbnail.
        if (data.images.contains(";")) {
            imgurl = data.images.split(";");
        } else {
            imgurl = new String[]{data.images};
        }

        for (int i = 0; i < imgurl.length; i++) {
            String imgUrl = imgurl[i];
            if (imgUrl.contains("http")) {
                imageUrl.add(imgUrl);
                final NetworkImageView uploadImage = new NetworkImageView(activity);
                int imageWidth = DensityUtils.dip2px(activity, 80);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DensityUtils.dip2px(activity, 80), DensityUtils.dip2px(activity, 80));
                uploadImage.setLayoutParams(layoutParams);
                RequestManager.setImageUrl(imgUrl, uploadImage, R.drawable.details_moren);
                final int postion = i;
                uploadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImageDeleteDialog imageDeleteDialog = new ImageDeleteDialog(activity, imageDeleteListener, postion);
                        imageDeleteDialog.show();
                    }
                });
                // The first three images go in the first row, and the rest go in the second row,
                // which is made visible.
                if (i < 3) {
                    upload_image_ll.addView(uploadImage);
                } else {
                    upload_image_ll2.setVisibility(View.VISIBLE);
                    upload_image_ll2.addView(uploadImage);
                }
            }
        }
        product_detail = data.description;
        // A single space marks that a description exists, while the text itself stays in
        // product_detail.
        if (product_detail != null) {
            product_detail_tv.setText(" ");
        }
        // The region id is the last comma-separated segment. For example, "1,23,456" and "456,"
        // both give 456.
        if (data.regionPath != null) {
            String[] regin = data.regionPath.split(",");
            shipaddressid = Integer.valueOf(regin[regin.length - 1]);
        }
        dress_province_tv.setText(data.country);
        dress_tv.setText(data.address);
        logistics_tv.setText(data.logisticsDescription);
        // Stored tags are merged into the selection map keyed by id, and the map is then rendered
        // as the attribute label.
        List<BaseTag> tags = data.tags;
        if (tags != null) {
            for (BaseTag baseTag : tags) {
                mSelectedTags.put(baseTag.id,baseTag);
            }
            String tagString = TagHelper.transTagsToShowString(mSelectedTags);
            shuxin_tv.setText(tagString);
        }

    }

    /**
     * Trims a number's trailing zeros and dot, but only when a dot appears after the first
     * character. For example, "3.500" becomes "3.5", and "20.0" becomes "20." and then "20". "100"
     * has no dot, so its zeros are kept, and ".50" has its dot at index 0, so it is returned
     * unchanged.
     */
    public static String subZeroAndDot(String s) {
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    @Override
    public void handleFailureResponse(final String errMsg) {
        onDataLoadFinished();
    }

    @Override
    public void upLoadSucceess(String url) {
        if (url.contains("http")) {
            imageUrl.add(url);
            Message myMessage = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            myMessage.obj = bundle;
            myMessage.setData(bundle);
            imagehander.sendMessage(myMessage);
        }
    }

    @Override
    public void upLoadFail(final String message) {

    }

    /**
     * Time in milliseconds of the last accepted submit tap, where 0 means none yet.
     */
    private Long lastPublish = 0l;
    /**
     * Builds the thumbnail for the newest URL. Its delete index is imageUrl.size() - 1 at handling
     * time. With 1 to 3 images the view goes in the first row, and with 4 or 5 in the second row.
     */
    public Handler imagehander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bb = msg.getData();
            String url = bb.getString("url");
            final NetworkImageView uploadImage = new NetworkImageView(activity);
            int imageWidth = DensityUtils.dip2px(activity, 80);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DensityUtils.dip2px(activity, 80), DensityUtils.dip2px(activity, 80));
            uploadImage.setLayoutParams(layoutParams);
            RequestManager.setImageUrl(url, uploadImage, R.drawable.logo_moren_200);
            final int postion = imageUrl.size() - 1;
            uploadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageDeleteDialog imageDeleteDialog = new ImageDeleteDialog(activity, imageDeleteListener, postion);
                    imageDeleteDialog.show();
                }
            });
            if (imageUrl.size() <= 3) {
                upload_image_ll.setVisibility(View.VISIBLE);
                upload_image_ll.addView(uploadImage);
            } else {
                upload_image_ll2.setVisibility(View.VISIBLE);
                upload_image_ll2.addView(uploadImage);
            }
        }
    };

    /**
     * Reopens the picker with the previous province, city and county when one was picked.
     * Otherwise it opens with no preselection.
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

    @Override
    public void unitChange(String unitType, int postion) {
        String[] switchUnits = {"包", "箱", "袋", "盒", "件", "罐", "桶", "瓶"};
        unit_tv.setText(unitType);
        unit_start_title1_tv.setText(unitType + "以上");
        unit_start_title2_tv.setText(unitType + "以上");
        unit_start_title3_tv.setText(unitType + "以上");
        isShowSuttle = false;
        for (int i = 0; i < switchUnits.length; i++) {
            if (switchUnits[i].equals(unitType)) {
                isShowSuttle = true;
                break;
            }
        }
        rl_suttle.setVisibility(isShowSuttle?View.VISIBLE:View.GONE);

    }

    @Override
    public void expiryTypeChange(int expirtyType, String expirtyTypeName) {
        limit_time_tv.setText(expirtyTypeName);
        expiryDateType = expirtyType;
    }

    @Override
    public void onCityPicked(String province, String city, String county, int id) {
        dress_province_tv.setText(province + " " + city + " " + county);
        shipaddressid = id;
    }

    @Override
    public void onCityPickedByBean(ProvincesBean province, CityBean city, Countybean county, int id) {
        provincesBean = province;
        cityBean = city;
        countybean = county;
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
        shipaddressid = id;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ExitDialog exitDialog = new ExitDialog(this, this, R.string.message_sure_exit);
            exitDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onExitAction() {
        super.finish();
    }

    @Override
    public void onBackClick(View view) {
        ExitDialog exitDialog = new ExitDialog(this, this);
        exitDialog.show();

    }

    /**
     * Delivered on the main thread by EventBus after the category chooser. The id replaces the one
     * publish sends.
     */
    public void onEventMainThread(CategoryEntity categoryEntity) {
        three_category_id = categoryEntity.id;
        three_category_id_tv.setText(categoryEntity.name);

    }

    /**
     * Replaces the stored description and sets the single-space marker, as setDataInView does.
     */
    public void onEventMainThread(ProductDescEditEvent productDescEditEvent) {
        product_detail = productDescEditEvent.getProduct_detail();
        product_detail_tv.setText(" ");
    }

    /**
     * Selected attribute tags keyed by tag id. The tag dialog's event replaces this map entirely,
     * and publish and the saved state read from it.
     */
    private HashMap<String, BaseTag> mSelectedTags = new HashMap<>();

    /**
     * The received map becomes the selection itself, and the label is redrawn from it.
     */
    public void onEventMainThread(HashMap<String, BaseTag> attrTags) {
        mSelectedTags = attrTags;
        String tagString = TagHelper.transTagsToShowString(mSelectedTags);
        shuxin_tv.setText(tagString);

    }

    @Override
    public void onDestroy() {
        if (UpLoadImageDialog.upLoadImageListener == this) {
            UpLoadImageDialog.upLoadImageListener = null;
        }
        super.onDestroy();
        LogUtil.e("TestUpload", " ProductPublishActivity onDestroy");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getFABMarginBottom() {
        return getResources().getDimensionPixelSize(R.dimen.action_button_margin_bottom);
    }

    @Override
    public void deleteImage(int postion) {
        imageUrl.remove(postion);
        upload_image_ll.removeAllViews();
        upload_image_ll2.removeAllViews();
        for (int i = 0; i < imageUrl.size(); i++) {
            String imgUrl = imageUrl.get(i);
            final NetworkImageView uploadImage = new NetworkImageView(activity);
            int imageWidth = DensityUtils.dip2px(activity, 80);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DensityUtils.dip2px(activity, 80), DensityUtils.dip2px(activity, 80));
            uploadImage.setLayoutParams(layoutParams);
            RequestManager.setImageUrl(imgUrl, uploadImage, R.drawable.details_moren);
            final int postionTmp = i;
            uploadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageDeleteDialog imageDeleteDialog = new ImageDeleteDialog(activity, imageDeleteListener, postionTmp);
                    imageDeleteDialog.show();
                }
            });
            if (i < 3) {
                upload_image_ll.addView(uploadImage);
            } else {
                upload_image_ll2.setVisibility(View.VISIBLE);
                upload_image_ll2.addView(uploadImage);
            }
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("TestUpload", " ProductPublishActivity onActivityResult data = " + data);
    }

    /**
     * Net-weight widgets. The row appears only when unitChange sets isShowSuttle. suttleUnits
     * holds the choices the unit dialog lists, and the chosen one is written to tv_suttleUnit.
     */
    EditText et_suttle;
    LinearLayout ll_suttle;
    TextView tv_suttleUnit;
    Dialog suttleUnitDialog;
    private String[] suttleUnits = new String[]{"斤", "克", "升", "枚", "个"};
    private boolean isShowSuttle = false;
    RelativeLayout rl_suttle;

    /**
     * Any earlier dialog is dismissed before a new one is built, so only one is open at a time.
     * Picking a row writes that unit into tv_suttleUnit, which publish checks against its
     * placeholder text.
     */
    private void showSuttleUnitDialog() {
        if (suttleUnitDialog != null) {
            suttleUnitDialog.dismiss();
        }
        suttleUnitDialog = new Dialog(this, R.style.dialog);
        suttleUnitDialog.setContentView(R.layout.dialog_category);
        suttleUnitDialog.setCanceledOnTouchOutside(true);

        ListView category_listview = (ListView) suttleUnitDialog.findViewById(R.id.category_listview);
        SuttleUnitAdapter unitAdpter = new SuttleUnitAdapter();
        category_listview.setAdapter(unitAdpter);

        category_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_suttleUnit.setText(suttleUnits[position]);
                suttleUnitDialog.dismiss();
            }
        });
        suttleUnitDialog.show();
    }

    /**
     * Lists suttleUnits by index, inflating a fresh row for each position. getView's index matches
     * the position the item click handler uses.
     */
    private class SuttleUnitAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return suttleUnits.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View itemView = LayoutInflater.from(ProductPublishActivity.this).inflate(R.layout.listitem_three_category, null);
            TextView category_name_tv = (TextView) itemView.findViewById(R.id.category_name_tv);
            category_name_tv.setText(suttleUnits[i]);
            return itemView;
        }
    }

}
