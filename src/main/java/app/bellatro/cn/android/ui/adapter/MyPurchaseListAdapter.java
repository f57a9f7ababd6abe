/*
 * Feeds the user's own purchase listings into a list. Each row shows the title, a status label
 * derived from two status codes, and a highlighted visit count. PurchaseListResponse pages come in
 * through setData, which replaces, or addData, which appends; both ignore null or empty input.
 * Tapping the row or its edit_tv child opens a MyPurchaseOpertionDialog for that entry with the
 * shared MyPurchaseOperttionListener, and only the row tap first sends an analytics event.
 */
package app.bellatro.cn.android.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.listener.MyPurchaseOperttionListener;
import app.bellatro.cn.android.ui.widget.MyPurchaseOpertionDialog;
import app.bellatro.cn.services.model.entity.PurchaseEntity;
import app.bellatro.cn.services.model.response.PurchaseListResponse;

import com.umeng.analytics.MobclickAgent;

import org.hm.aloha.android.ui.util.ViewHolder;

public class MyPurchaseListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Public, so other classes can read or replace it directly; it is null until a non-empty
	 * response arrives, and getCount treats null as zero rows.
	 */
	public PurchaseListResponse mData;
	MyPurchaseOperttionListener myPurchaseOperttionListener;
	
	public MyPurchaseListAdapter(Context c,MyPurchaseOperttionListener pListener) {
		mContext = c;
		myPurchaseOperttionListener = pListener;
	}

	/**
	 * Appends later pages into the data of the first stored response, so that object grows with
	 * each page; null or empty responses change nothing and trigger no refresh.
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
	 * Replaces the rows only when the response has items, so an empty result keeps the old rows
	 * visible.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int layoutId = R.layout.listitem_my_purchase_info;

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
		}

		TextView purchase_title_tv = ViewHolder.get(convertView,
				R.id.purchase_title_tv);
		TextView purchase_status_tv = ViewHolder.get(convertView,
				R.id.purchase_status_tv);
		TextView purchase_visite_counts_tv = ViewHolder.get(convertView,
				R.id.purchase_visite_counts_tv);

		final PurchaseEntity entity = getItem(position);
		Resources res = mContext.getResources();
		purchase_title_tv.setText(entity.title);

		// auditStatus is checked first, and purchaseStatus matters only when auditStatus is 1. In
		// that case purchaseStatus 3 gives the expired label, 1 the active label, and any other
		// value the stopped label. auditStatus 2 and 3 each have their own label, while 0 and any
		// unlisted value keep this initial label.
		String purchase_status = "审核中";
		int auditStatus = entity.auditStatus;
		int purchaseStatus = entity.purchaseStatus;
		if (auditStatus == 0) {
			purchase_status = "审核中";
		} else if (auditStatus == 1) {
			if (purchaseStatus == 3) {
				purchase_status = "已过期";
			} else if (purchaseStatus == 1) {
				purchase_status = "采购中";
			} else {
				purchase_status = "停止采购";
			}
		} else if (auditStatus == 2) {
			purchase_status = "驳回";
		} else if (auditStatus == 3) {
			purchase_status = "强制下架";
		}

		purchase_status_tv.setText(purchase_status);

		// Same highlighting as the title row: for 7 visits, <font color='#f06600' >7</font> is
		// inserted into the visite_counts format string before Html.fromHtml parses it.
		String purchase_visite_counts = "<font  color='#f06600' >"+ entity.vistiCounts+"</font>";
		purchase_visite_counts_tv
				.setText(Html.fromHtml(res.getString(
						R.string.visite_counts, purchase_visite_counts)));


        // Reattached on each bind because rows are recycled; the captured final entity ties the
        // dialog to the entry currently shown.
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

                // The analytics event is logged before the dialog opens; the edit_tv path below
                // opens the same dialog without logging.
                MobclickAgent.onEvent(mContext, "10501");
				MyPurchaseOpertionDialog myPurchaseOpertionDialog = new MyPurchaseOpertionDialog(mContext, entity, myPurchaseOperttionListener);
				myPurchaseOpertionDialog.show();
			}
		});
        
        // The edit control gets its own listener so that tapping it opens the dialog too, rather
        // than relying on the row's click.
        View edit_tv = ViewHolder.get(convertView, R.id.edit_tv);
        edit_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				MyPurchaseOpertionDialog myPurchaseOpertionDialog = new MyPurchaseOpertionDialog(mContext, entity, myPurchaseOperttionListener);
				myPurchaseOpertionDialog.show();
			}
		});


		return convertView;
	}

}
