/*
 * Feeds a list view with stores, supplier or purchaser, held in a List of StoreEntity. addData
 * appends into an adapter-owned ArrayList created on first use, while setData adopts the caller's
 * list; both skip null or empty input before refreshing. getView binds logo, name, tags and
 * address, then picks the count labels and the click target by entity.type. Type 3 uses the
 * purchase labels and opens the purchaser info screen; any other type uses product labels and
 * opens the supplier detail page.
 */
package app.bellatro.cn.android.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.activity.PurchaserInfoActivity;
import app.bellatro.cn.android.ui.activity.SupplierDetailActivity;
import app.bellatro.cn.android.ui.widget.PurchaserTagTVGenerator;
import app.bellatro.cn.services.model.entity.BaseTag;
import app.bellatro.cn.services.model.entity.StoreEntity;

import com.android.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.util.ViewHolder;
import org.hm.aloha.android.ui.widget.AutoWrapViewGroup;
import org.hm.aloha.framework.network.RequestManager;

/**
 * 商铺列表（供应商、采购商）
 */
public class StoreListAdapter extends BaseAdapter {
    private List<StoreEntity> mData;
    private Context mContext;

    public StoreListAdapter(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * Copies the given elements into mData, creating an ArrayList only when mData is null; after
     * setData has installed a caller's list, later addData calls write into that same list.
     */
    public void addData(List<StoreEntity> res) {
        if (res != null && res.size() > 0) {
            if (mData == null) {
                mData = new ArrayList<StoreEntity>();
            }
            mData.addAll(res);
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps a reference to the caller's list instead of copying it; null or empty input leaves the
     * current rows unchanged.
     */
    public void setData(List<StoreEntity> res) {
        if (res != null && res.size() > 0) {
            mData = res;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public StoreEntity getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layoutId = R.layout.listitem_store_info;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only a null convertView is inflated; recycled rows keep their old content until each
        // view below is rebound.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, null);
        }
        // 商铺图标
        NetworkImageView store_icon_iv = (NetworkImageView) ViewHolder.get(
                convertView, R.id.store_icon_iv);
        // 商铺名字
        TextView store_name_tv = (TextView) ViewHolder.get(convertView,
                R.id.store_name_tv);
        // 商铺标签
        AutoWrapViewGroup store_tags_vg = (AutoWrapViewGroup) ViewHolder.get(
                convertView, R.id.store_tags_vg);
        // 商铺地址
        TextView store_desc_tv = (TextView) ViewHolder.get(convertView,
                R.id.store_desc_tv);
        // 商铺的发布数
        TextView store_publish_counts_tv = (TextView) ViewHolder.get(
                convertView, R.id.store_publish_counts_tv);
        // 商铺的询盘数
        TextView store_comunicate_counts_tv = (TextView) ViewHolder.get(
                convertView, R.id.store_comunicate_counts_tv);
        final StoreEntity entity = getItem(position);
        Resources res = mContext.getResources();
        // 显示商铺头像
        RequestManager.setImageUrl(entity.logo, store_icon_iv,
                R.drawable.logo_moren_100);
        store_name_tv.setText(entity.name);
        store_tags_vg.setView_h_margin(res
                .getDimensionPixelSize(R.dimen.purchase_item_padding));
        store_tags_vg.setRow_num(1);
        // Old tag views are cleared first because a recycled row still shows the previous store's
        // tags.
        store_tags_vg.removeAllViews();
        // 显示标签，如果标签为空，则显示"暂无标签"
        if (entity.tags != null && entity.tags.size() > 0) {
            for (BaseTag tag : entity.tags) {
                store_tags_vg.addView(PurchaserTagTVGenerator.generateView(
                        inflater, tag.name));
            }
        } else {
            store_tags_vg.addView(PurchaserTagTVGenerator.generateView(
                    inflater, "暂无标签"));
        }
        // 显示地址,如果地址为空，则显示"暂无地址"
        if (TextUtils.isEmpty(entity.address)) {
            store_desc_tv.setText("暂无地址");
        } else {
            store_desc_tv.setText(entity.address);
        }
        // Label resources default to product count and inquiry count; type 3 swaps in the purchase
        // count and quote count strings. For example, type 3 with publishCount 8 formats
        // purchase_num with a colored 8.
        int publishCountResId = R.string.product_num;
        int comunicateCountResId = R.string.goods_inquiry_counts;
        if (3 == entity.type) {
            publishCountResId = R.string.purchase_num;
            comunicateCountResId = R.string.purchase_quote_counts;
        }
        String publishcount = "<font  color='#f06600' >" + entity.publishCount
                + "</font>";
        store_publish_counts_tv.setText(Html.fromHtml(res.getString(
                publishCountResId, publishcount)));
        String comunicateCount = "<font  color='#f06600' >"
                + entity.comunicateCount + "</font>";
        store_comunicate_counts_tv.setText(Html.fromHtml(res.getString(
                comunicateCountResId, comunicateCount)));
        // 点击商铺跳转到商铺主页 or 商铺信息界面，
        // 如果是采购商铺的话，跳转到商铺信息界面，其他的要跳到商铺主页。
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (3 == entity.type) {
                    PurchaserInfoActivity.launch(mContext, "" + entity.id);
                } else {
                    SupplierDetailActivity.launch(mContext, ""
                            + entity.id, false);
                }
                MobclickAgent.onEvent(mContext, "12202");
            }
        });
        return convertView;
    }

}
