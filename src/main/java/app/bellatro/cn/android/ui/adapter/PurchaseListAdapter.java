/*
 * Feeds a list view with purchase requests held in one PurchaseListResponse. Callers fill it
 * through setData, which replaces the held response, or addData, which appends the models of a
 * later response to the held one; both ignore null or empty input and then ask the view to
 * refresh. getView binds one PurchaseEntity per row: the buyer's avatar, name and tags, then the
 * request's title, country, quote and visit counts and time since update. It also sets two click
 * targets that log an analytics event and open either the buyer page or the request detail page.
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
import app.bellatro.cn.android.ui.activity.PurchaseDetailActivity;
import app.bellatro.cn.android.ui.activity.PurchaserInfoActivity;
import app.bellatro.cn.android.ui.widget.PurchaserTagTVGenerator;
import app.bellatro.cn.services.model.entity.BaseTag;
import app.bellatro.cn.services.model.entity.PurchaseEntity;
import app.bellatro.cn.services.model.response.PurchaseListResponse;

import com.android.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.Date;

import org.hm.aloha.android.ui.util.ViewHolder;
import org.hm.aloha.android.ui.widget.AutoWrapViewGroup;
import org.hm.aloha.framework.network.RequestManager;
import org.hm.aloha.framework.util.TimeUtil;

/**
 * 求购商列表的listAdapter
 */
public class PurchaseListAdapter extends BaseAdapter {
    /**
     * Null until the first non-empty setData or addData; getCount reports 0 rows while it is null.
     */
    private PurchaseListResponse mData;
    private Context mContext;

    public PurchaseListAdapter(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * The first non-empty response is kept as the backing object itself; from later responses only
     * data.models are appended to mData.data, and their other fields are dropped.
     */
    public void addData(PurchaseListResponse res) {
        if (res != null && res.getSize() > 0) {
            if (mData == null) {
                mData = res;
            } else {
                mData.data.addData(res.data.models);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the whole data set, unlike addData; a null or empty response is ignored, so the old
     * rows stay instead of the list being cleared.
     */
    public void setData(PurchaseListResponse res) {
        if (res != null && res.getSize() > 0) {
            mData = res;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mData != null ? mData.getSize() : 0;
    }

    @Override
    public PurchaseEntity getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever rows are added before a given item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layoutId = R.layout.listitem_purchase_info;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled convertView is reused as is and only a null one is inflated, so every view
        // below must be reset for each position or it would keep the previous item's content.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, null);
        }
        View purchaser_ll = ViewHolder.get(convertView, R.id.purchaser_ll);
        // 采购商的头像
        NetworkImageView purchaser_icon_iv = (NetworkImageView) ViewHolder
                .get(convertView, R.id.purchaser_icon_iv);
        // 采购商的名字
        TextView purchaser_name_tv = (TextView) ViewHolder.get(convertView,
                R.id.purchaser_name_tv);
        // 采购商的标签
        AutoWrapViewGroup purchaser_tags_vg = (AutoWrapViewGroup) ViewHolder
                .get(convertView, R.id.purchaser_tags_vg);

        View purchase_info_ll = ViewHolder.get(convertView,
                R.id.purchase_info_ll);
        // 采购信息标题
        TextView purchase_title_tv = (TextView) ViewHolder.get(convertView,
                R.id.purchase_title_tv);
        // 采购信息的描述
        TextView purchase_desc_tv = (TextView) ViewHolder.get(convertView,
                R.id.purchase_desc_tv);

        // 采购信息的报价数
        TextView purchase_quote_counts_tv = (TextView) ViewHolder.get(
                convertView, R.id.purchase_quote_counts_tv);
        // 采购信息的点击数
        TextView purchase_visite_counts_tv = (TextView) ViewHolder.get(
                convertView, R.id.purchase_visite_counts_tv);
        // 采购信息的更新时间
        TextView purchase_update_time_tv = (TextView) ViewHolder.get(
                convertView, R.id.purchase_update_time_tv);
        final PurchaseEntity entity = getItem(position);
        Resources res = mContext.getResources();
        // 显示采购商头像
        RequestManager.setImageUrl(entity.avatar, purchaser_icon_iv,
                R.drawable.logo_moren_100);
        purchaser_name_tv.setText(entity.companyName);
        // The tag area is reset on each bind to one row with fixed horizontal spacing, and old tag
        // views are removed first because a recycled row still holds the previous item's tags.
        purchaser_tags_vg.setView_h_margin(res
                .getDimensionPixelSize(R.dimen.purchase_item_padding));
        purchaser_tags_vg.setRow_num(1);
        purchaser_tags_vg.removeAllViews();
        // 显示标签，如果标签为空，则显示"暂无标签"
        if (entity.tags != null && entity.tags.size() > 0) {
            for (BaseTag tag : entity.tags) {
                purchaser_tags_vg.addView(PurchaserTagTVGenerator
                        .generateView(inflater, tag.name));
            }
        } else {
            purchaser_tags_vg.addView(PurchaserTagTVGenerator.generateView(
                    inflater, "暂无标签"));
        }
        purchase_title_tv.setText(entity.title);
        // 如果地址为空，则显示"暂无地址"
        if (TextUtils.isEmpty(entity.country)) {
            purchase_desc_tv.setText("暂无地址");
        } else {
            purchase_desc_tv.setText(entity.country);
        }
        // The count is wrapped in a colored font tag, inserted into the purchase_quote_counts
        // format string and parsed by Html.fromHtml, so only the number is colored; for example
        // quoteCounts 5 fills the placeholder with <font color='#f06600'>5</font>.
        String purchase_quote_counts = "<font  color='#f06600' >"
                + entity.quoteCounts + "</font>";
        purchase_quote_counts_tv.setText(Html.fromHtml(res.getString(
                R.string.purchase_quote_counts, purchase_quote_counts)));
        String purchase_visite_counts = "<font  color='#f06600' >"
                + entity.vistiCounts + "</font>";
        purchase_visite_counts_tv.setText(Html.fromHtml(res.getString(
                R.string.visite_counts, purchase_visite_counts)));
        // Defaults to the current moment: if entity.updateTime does not parse with pattern
        // yy-MM-dd HH:mm, the elapsed time shown is measured from now, so the row reads as just
        // updated.
        Date updateTime = new Date();
        try {
            updateTime = TimeUtil.getDateByStrDate(entity.updateTime,
                    "yy-MM-dd HH:mm");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The elapsed text from TimeUtil.getPassTime is colored and followed by a fixed suffix
        // meaning "updated ago".
        String updateTimetxt = "<font  color='#f06600' >"
                + TimeUtil.getPassTime(updateTime.getTime()) + "</font>前更新";
        purchase_update_time_tv.setText(Html.fromHtml(updateTimetxt));
        // 点击采购商，跳转到采购商铺界面
        purchaser_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext,"12104");
                // Ids are handed to the launch methods as strings, built by concatenating with an
                // empty string.
                PurchaserInfoActivity.launch(mContext,
                        "" + entity.purchaserId);
            }
        });
        // 点击采购信息，跳转到采购详情界面
        purchase_info_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext,"12103");
                PurchaseDetailActivity.launch(mContext, ""
                        + entity.id);
            }
        });
        return convertView;
    }

}
