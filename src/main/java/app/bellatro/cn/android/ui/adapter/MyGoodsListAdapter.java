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
import app.bellatro.cn.android.ui.listener.MyGoodsOperttionListener;
import app.bellatro.cn.android.ui.widget.MyGoodsOperationDialog;
import app.bellatro.cn.services.model.entity.GoodsEntity;
import app.bellatro.cn.services.model.response.GoodsListResponse;

import com.android.volley.toolbox.NetworkImageView;

import org.hm.aloha.android.ui.util.ViewHolder;
import org.hm.aloha.framework.network.RequestManager;

/**
 * Lists the user's own goods with a status label. Both the row and its edit button open
 * MyGoodsOperationDialog.
 */
public class MyGoodsListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Public because the list screen edits its models directly after an operation.
	 */
	public GoodsListResponse mData;
	MyGoodsOperttionListener myGoodsOperttionListener;

	public MyGoodsListAdapter(Context c, MyGoodsOperttionListener pListener) {
		mContext = c;
		myGoodsOperttionListener = pListener;
	}

	/**
	 * The first non-empty response becomes the backing store, and later pages are merged into its
	 * models. A null or empty response is ignored.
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
	 * A null or empty response keeps the current rows rather than clearing them.
	 */
	public void setData(GoodsListResponse res) {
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
	public GoodsEntity getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int layoutId = R.layout.listitem_goods_info_with_editbtn;

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
		}

		NetworkImageView goods_icon_img = ViewHolder.get(convertView,
				R.id.goods_icon_img);
		TextView goods_title_tv = ViewHolder.get(convertView,
				R.id.goods_title_tv);
		TextView goods_status_tv = ViewHolder.get(convertView,
				R.id.goods_status_tv);
		TextView tv_reason = ViewHolder.get(convertView, R.id.tv_reason);
		TextView goods_price_tv = ViewHolder.get(convertView,
				R.id.goods_price_tv);
		TextView goods_visite_tv = ViewHolder.get(convertView,
				R.id.goods_visite_tv);
		TextView goods_inquiry_counts_tv = ViewHolder.get(convertView,
				R.id.goods_inquiry_counts_tv);

		final GoodsEntity entity = getItem(position);
		Resources res = mContext.getResources();
		RequestManager.setImageUrl(entity.images, goods_icon_img,
				R.drawable.details_moren);
		goods_title_tv.setText(entity.title);

		// auditStatus 1 is under review and 2 is approved; any other value is a rejection, whose
		// reason is shown under the label. An approved goods is labelled by saleStatus: 1 on sale,
		// 5 taken off by force, anything else off sale. These are the same codes
		// MyGoodsOperationDialog uses for its on/off toggle.
		String goods_status;
		String reason = null;
		int auditStatus = entity.auditStatus;
		int saleStatus = entity.saleStatus;
		if (auditStatus == 1) {
			goods_status = "审核中";
		} else if (auditStatus == 2) {
			if (saleStatus == 1) {
				goods_status = "已上架";
			} else if (saleStatus == 5) {
				goods_status = "强制下架";
			} else {
				goods_status = "已下架";
			}
		} else {
			goods_status = "审核未通过";
			reason = entity.auditReason;
		}
		goods_status_tv.setText(goods_status);
		if (TextUtils.isEmpty(reason)) {
			tv_reason.setVisibility(View.GONE);
		} else {
			tv_reason.setVisibility(View.VISIBLE);
			tv_reason.setText(reason);
		}

		goods_price_tv.setText("面议".equals(entity.price) ? entity.price : "￥" + entity.price + "元/" + entity.unit);

		// Only the counts are coloured before the text goes into the format and is parsed as
		// HTML.
		String goods_visite_counts = "<font  color='#f06600' >" + entity.vistiCounts + "</font>";
		goods_visite_tv.setText(Html.fromHtml(res.getString(
				R.string.visite_counts, goods_visite_counts)));
		String goods_inquiry_counts = "<font  color='#f06600' >" + entity.inquiryCounts + "</font>";
		goods_inquiry_counts_tv.setText(Html.fromHtml(res.getString(
				R.string.goods_inquiry_counts, goods_inquiry_counts)));

		// Rebound on every bind so that a recycled row acts on its current entity.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyGoodsOperationDialog myGoodsOperationDialog = new MyGoodsOperationDialog(mContext, entity, myGoodsOperttionListener);
				myGoodsOperationDialog.show();
			}
		});

		View edit_tv = ViewHolder.get(convertView, R.id.edit_tv);
		edit_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyGoodsOperationDialog myGoodsOperationDialog = new MyGoodsOperationDialog(mContext, entity, myGoodsOperttionListener);
				myGoodsOperationDialog.show();
			}
		});

		return convertView;
	}

}
