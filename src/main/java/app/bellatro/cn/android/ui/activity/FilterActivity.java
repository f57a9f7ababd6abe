/*
 * Lets the user pick a region, a category, attribute tags and a price range, then hands them back
 * to the launching activity as a FilterConfig result. initData reads the incoming config, trims
 * the rows by search type and fills mData, the right-hand text that FilterAdapter shows for each
 * row. listitemids, listitemtexts and mData stay index-aligned. Tapping a row opens an area
 * picker, a category chooser or a tag dialog; their answers come back through onCityPickedByBean
 * and two EventBus onEventMainThread handlers, which update the state and mData. Confirm builds a
 * new FilterConfig and finishes with RESULT_OK.
 */
package app.bellatro.cn.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.dialog.AttrTagListDialog;
import app.bellatro.cn.services.area.AreaHelper;
import app.bellatro.cn.services.model.entity.BaseTag;
import app.bellatro.cn.services.model.entity.CategoryEntity;
import app.bellatro.cn.services.model.entity.CityBean;
import app.bellatro.cn.services.model.entity.Countybean;
import app.bellatro.cn.services.model.entity.ProvincesBean;
import app.bellatro.cn.services.tag.TagHelper;

import cn.qqtheme.framework.picker.CityPicker;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.android.ui.util.ViewHolder;

public class FilterActivity extends TitleBarActivity implements
        RangeSeekBar.OnRangeSeekBarChangeListener,
        CityPicker.OnCityPickListener {

    /**
     * Row view ids in display order. getView stamps each row view with its id, so onClick can
     * dispatch on these values. For search types 2 and 3 initData replaces this with a two-entry
     * array.
     */
    private int[] listitemids = {R.id.filter_region, R.id.filter_category, R.id.filter_attr};

    /**
     * Row label strings, index-aligned with listitemids and shrunk together with it.
     */
    private int[] listitemtexts = {R.string.region, R.string.category, R.string.attr};

    private ListView content_lv;

    private View price_range_ll;

    private RangeSeekBar price_range_rsb;

    private View confirm;

    /**
     * Right-hand value text for each row, with the same length and order as listitemids. Slot 0 is
     * always the region and the last slot is always the tags; slot 1 is the category only when
     * there are three rows.
     */
    ArrayList<String> mData;

    /**
     * Selected attribute tags keyed by string. They are handed to the tag dialog and copied as-is
     * into the result, and may be null.
     */
    HashMap<String, BaseTag> mSelectedTags;

    private FilterAdapter mAdapter;

    CategoryEntity selectedCategory;

    ProvincesBean provincesBean;

    CityBean cityBean;

    Countybean countybean;

    int secondCategoryId;

    int searchType;

    /**
     * Selected area id. When read from an incoming config, any value of 0 or below leaves the
     * region row at its placeholder.
     */
    int region_id = -1;

    FilterConfig config;

    /**
     * Serializable so it can travel as an intent extra in both directions. A value of -1 marks an
     * unset region or price, and null marks no category or no tags.
     */
    public static class FilterConfig implements Serializable {
        public int regionId = -1;

        public float minPrice = -1;

        public float maxPrice = -1;

        public CategoryEntity thirdCategoryEntity;

        public HashMap<String, BaseTag> selectedTags = null;

    }

    /**
     * Starts the screen for a result with request code 100; the caller reads the "filter_config"
     * extra from the result intent. A null activity does nothing.
     */
    public static void launch(Activity context, int secondCatagoryId, int searchType, FilterConfig filterConfig) {
        if (context == null) return;
        context.startActivityForResult(buildIntent(context, secondCatagoryId, searchType, filterConfig), 100);
    }

    private static Intent buildIntent(Context context, int id, int searchType, FilterConfig filterConfig) {
        Intent intent = new Intent(context, FilterActivity.class);
        intent.putExtra("title", context.getText(R.string.filter));
        intent.putExtra("second_category_id", id);
        intent.putExtra("search_type", searchType);
        intent.putExtra("filter_config", filterConfig);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the category and tag handlers receive
        // posted results for as long as the screen exists.
        EventBus.getDefault().register(this);
        onDataLoadFinished();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_filter;
    }

    @Override
    protected void initViews() {
        super.initViews();
        content_lv = (ListView) findViewById(R.id.content_lv);
        price_range_ll = findViewById(R.id.price_range_ll);
        price_range_rsb = (RangeSeekBar) findViewById(R.id.price_range_rsb);
        confirm = findViewById(R.id.confirm);
    }

    @Override
    protected void initData() {
        super.initData();
        // Seeds the category chooser. It is later overwritten by the fatherId of the chosen
        // category.
        secondCategoryId = getIntent().getIntExtra("second_category_id", 0);
        searchType = getIntent().getIntExtra("search_type", 0);
        config = (FilterConfig) getIntent().getSerializableExtra("filter_config");
        // Search types 2 and 3 drop the category row and hide the price range; type 1 keeps all
        // three rows but also hides the price. This must run before mData is sized from
        // listitemids.
        if (2 == searchType || 3 == searchType) {
            listitemids = new int[]{R.id.filter_region, R.id.filter_attr};
            listitemtexts = new int[]{R.string.region, R.string.attr};
            price_range_ll.setVisibility(View.GONE);
        }
        if (1 == searchType) {
            price_range_ll.setVisibility(View.GONE);
        }
        mAdapter = new FilterAdapter();
        content_lv.setAdapter(mAdapter);
        mData = new ArrayList<String>();
        // Adds one placeholder per row, so mData always has as many entries as listitemids.
        for (int id : listitemids) {
            mData.add("不限");
        }
        if (null != config) {
            if (null != config.thirdCategoryEntity) {
                selectedCategory = config.thirdCategoryEntity;
            }
            region_id = config.regionId;
            mSelectedTags = config.selectedTags;
            // For a positive id, AreaHelper.setRegionName is given this activity and the id;
            // otherwise row 0 keeps its placeholder.
            if (region_id > 0) {
                AreaHelper.setRegionName(this, region_id);
            } else {
                mData.set(0, "不限");
            }
            // Category text goes at index 1 only in the three-row layout. With two rows, index 1
            // is the tag row, which is set just below.
            if (listitemids.length > 2) {
                if (null != selectedCategory && !TextUtils.isEmpty(selectedCategory.name)) {
                    mData.set(1, selectedCategory.name);
                } else {
                    mData.set(1, "不限");
                }
            }
            String tagStr = TagHelper.transTagsToShowString(mSelectedTags);
            if (!TextUtils.isEmpty(tagStr)) {
                // Tag text uses the last index: 2 with three rows, 1 with two.
                mData.set(listitemids.length - 1, tagStr);
            } else {
                mData.set(listitemids.length - 1, "不限");
            }
            float minprice = config.minPrice;
            float maxprice = config.maxPrice;
            // Only positive stored bounds are restored. The max is applied only when it is not
            // below the min; for example, min 50 and max 30 leaves the bar's max untouched.
            if (minprice > 0) {
                price_range_rsb.setSelectedMinValue(minprice);
            }
            if (maxprice > 0 && maxprice >= minprice) {
                price_range_rsb.setSelectedMaxValue(maxprice);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setListener() {
        price_range_rsb.setOnRangeSeekBarChangeListener(this);
        // Confirm and the list rows share this activity's single onClick.
        confirm.setOnClickListener(this);
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_region:
                MobclickAgent.onEvent(mActivity, "11701");
                // Area data must already be loaded. With no earlier pick the picker opens fresh;
                // otherwise it opens preset to the last chosen province, city and county.
                if (null != AreaHelper.getProvincesResponse()) {
                    if (provincesBean == null) {
                        AreaHelper.showArea(this, this, AreaHelper.getProvincesResponse().data, true, true);
                    } else {
                        AreaHelper.showArea(this, this, AreaHelper.getProvincesResponse().data, provincesBean, cityBean, countybean, true);
                    }
                } else {
                    ToastHelper.toastShort("初始化地区信息失败！");
                }
                break;
            case R.id.filter_category:
                MobclickAgent.onEvent(mActivity, "11702");
                // The choice comes back as a CategoryEntity event, handled by onEventMainThread.
                CategoryChooseActivity.launch(this, secondCategoryId, 0);
                break;
            case R.id.filter_attr:
                MobclickAgent.onEvent(mActivity, "11703");
                // The dialog gets the tag list for the current search type plus the current
                // selection. The new selection comes back through the HashMap event handler.
                AttrTagListDialog dialog = new AttrTagListDialog(this,
                        TagHelper.getInstance().getTypeTag(searchType), mSelectedTags);
                dialog.show();
                break;
            case R.id.confirm:
                setFilterIntent();
                MobclickAgent.onEvent(mActivity, "11706");
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new FilterConfig from the current state instead of changing the incoming one, so
     * anything not set falls back to -1 or null.
     */
    private void setFilterIntent() {

        Intent intent = new Intent();
        FilterConfig fFilterConfig = new FilterConfig();
        if (null != selectedCategory) {
            fFilterConfig.thirdCategoryEntity = selectedCategory;
        }
        fFilterConfig.regionId = region_id;

        // Prices are written only when the bar has moved from its default. The max is stored only
        // when it is below the absolute max, so dragging the max to the top end leaves maxPrice at
        // -1. The casts assume the bar holds Float values.
        if (!price_range_rsb.isSelectedDefaultValue()) {
            fFilterConfig.minPrice = (Float) price_range_rsb.getSelectedMinValue();
            if ((Float) price_range_rsb.getSelectedMaxValue() < (Float) price_range_rsb.getAbsoluteMaxValue()) {
                fFilterConfig.maxPrice = (Float) price_range_rsb.getSelectedMaxValue();
            }
            MobclickAgent.onEvent(mActivity, "11704");
        }

        // A null selection passes through as null.
        fFilterConfig.selectedTags = mSelectedTags;

        intent.putExtra("filter_config", fFilterConfig);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    class FilterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count comes from listitemids, which initData may have shrunk to two.
            return listitemids.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listitem_filter, null);
            }
            TextView filter_item_left_tv = ViewHolder.get(convertView, R.id.filter_item_left_tv);
            filter_item_left_tv.setText(listitemtexts[position]);
            TextView filter_item_right_tv = ViewHolder.get(convertView, R.id.filter_item_right_tv);
            filter_item_right_tv.setText(mData.get(position));
            // Stamping the row id lets the shared onClick tell the rows apart. Recycled views are
            // re-stamped on every call.
            convertView.setId(listitemids[position]);
            convertView.setOnClickListener(FilterActivity.this);
            return convertView;
        }

    }

    @Override
    public void onCityPicked(String province, String city, String county, int areaId) {

    }

    /**
     * Receives the chosen category and always writes slot 1, which is the category row only in the
     * three-row layout. Its fatherId becomes secondCategoryId for the next chooser launch.
     */
    public void onEventMainThread(CategoryEntity categoryEntity) {
        selectedCategory = categoryEntity;
        mData.set(1, categoryEntity.name);
        mAdapter.notifyDataSetChanged();
        secondCategoryId = categoryEntity.fatherId;
    }

    /**
     * Replaces the selection with the dialog's result and recomputes the last row's text. An empty
     * display string resets that row to the placeholder.
     */
    public void onEventMainThread(final HashMap<String, BaseTag> attrTags) {
        mSelectedTags = attrTags;
        String tagStr = TagHelper.transTagsToShowString(mSelectedTags);
        if (!TextUtils.isEmpty(tagStr)) {
            mData.set(listitemids.length - 1, tagStr);
        } else {
            mData.set(listitemids.length - 1, "不限");
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCityPickedByBean(ProvincesBean provincesBean, CityBean cityBean, Countybean countybean, int areaId) {
        this.provincesBean = provincesBean;
        this.cityBean = cityBean;
        this.countybean = countybean;
        String p = "";
        String c = "";
        String ct = "";
        if (provincesBean != null && provincesBean.getId() > 0) {
            p = provincesBean.getName();
        }
        if (cityBean != null && cityBean.getId() > 0) {
            c = cityBean.getName();
        }
        if (countybean != null && countybean.getId() > 0) {
            ct = countybean.getName();
        }
        if (areaId < 0) {
            mData.set(0, "不限");
        } else {
            mData.set(0, p + c + ct);
        }
        mAdapter.notifyDataSetChanged();
        region_id = areaId;
    }

    @Override
    public int getFABMarginBottom() {
        return getResources().getDimensionPixelSize(R.dimen.action_button_margin_bottom);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FilterActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FilterActivity");
        MobclickAgent.onPause(this);
    }

}
