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
import app.bellatro.cn.android.ui.activity.GoodsDetailActivity;
import app.bellatro.cn.services.model.entity.GoodsEntity;
import app.bellatro.cn.services.model.response.GoodsListResponse;

import com.android.volley.toolbox.NetworkImageView;

import org.hm.aloha.android.ui.util.ViewHolder;
import org.hm.aloha.framework.network.RequestManager;

/**
 * 商品列表的Adapter. Rows are drawn as list rows (listitem_goods_info) or as grid cells
 * (griditem_goods_info), see setViewType. Tapping a row opens the goods detail.
 */
public class GoodsListAdapter extends BaseAdapter {
    /**
     * Holds the first non-empty response received. Later pages are merged into its data.
     */
    private GoodsListResponse mData;
    private Context mContext;
    /**
     * 0 draws list rows, 1 draws grid cells.
     */
    private int viewType = 0;

    public GoodsListAdapter(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * Appends a page. A null or empty response is ignored and does not refresh. The first page is
     * kept as is, and later pages add only their models to it.
     */
    public void addData(GoodsListResponse res) {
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
     * Replaces all rows, but only with a non-empty response. A null or empty one leaves the
     * current rows on screen.
     */
    public void setData(GoodsListResponse res) {
        if (res != null && res.getSize() > 0) {
            mData = res;
            notifyDataSetChanged();
        }
    }

    /**
     * 0 for list rows, 1 for grid cells; the same codes as the list/grid switch event.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData != null ? mData.getSize() : 0;
    }

    @Override
    public GoodsEntity getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The two modes use different layouts, so a recycled view is only handed back for the mode
     * that made it.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType == 1 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean isGrid = getItemViewType(position) == 1;
        int layoutId = isGrid ? R.layout.griditem_goods_info : R.layout.listitem_goods_info;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, null);
        }
        // 商品图片
        NetworkImageView goods_icon_img = (NetworkImageView) ViewHolder.get(
                convertView, R.id.goods_icon_img);
        // 商品标题
        TextView goods_title_tv = (TextView) ViewHolder.get(convertView,
                R.id.goods_title_tv);
        // 商品产地
        TextView goods_desc_tv = (TextView) ViewHolder.get(convertView,
                R.id.goods_desc_tv);
        // 商品价格
        TextView goods_price_tv = (TextView) ViewHolder.get(convertView,
                R.id.goods_price_tv);
        // 商品的点击数
        TextView goods_visite_tv = (TextView) ViewHolder.get(convertView,
                R.id.goods_visite_tv);

        final GoodsEntity entity = getItem(position);
        Resources res = mContext.getResources();
        RequestManager.setImageUrl(entity.images, goods_icon_img,
                R.drawable.details_moren);
        goods_title_tv.setText(entity.title);
        // 如果地址为空，则显示"暂无地址"
        if (TextUtils.isEmpty(entity.country)) {
            goods_desc_tv.setText("暂无地址");
        } else {
            goods_desc_tv.setText(entity.country);
        }
        goods_price_tv.setText("面议".equals(entity.price) ? entity.price : "￥" + entity.price + "元/" + entity.unit);
        String goods_visite_counts = "<font  color='#f06600' >"
                + entity.vistiCounts + "</font>";
        goods_visite_tv.setText(Html.fromHtml(res.getString(
                R.string.visite_counts, goods_visite_counts)));
        // Only list rows carry the inquiry count.
        if (!isGrid) {
            TextView goods_inquiry_counts_tv = (TextView) ViewHolder.get(
                    convertView, R.id.goods_inquiry_counts_tv);
            String goods_inquiry_counts = "<font  color='#f06600' >"
                    + entity.inquiryCounts + "</font>";
            goods_inquiry_counts_tv.setText(Html.fromHtml(res.getString(
                    R.string.goods_inquiry_counts, goods_inquiry_counts)));
        }
        // 点击商品，跳转到商品详情界面. Set again on every bind so that a recycled row opens its
        // current goods.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GoodsDetailActivity.launch(mContext, "" + entity.id);
            }
        });
        return convertView;
    }

}
