/*
 * Feeds the user's purchase entries into a list. Each row shows a title and a highlighted visit
 * count, and tapping it opens a PurchaserSendMessageDialog for that entry. Data arrives as
 * PurchaseListResponse pages: setData replaces the list, addData appends a further page, and both
 * refresh the view. The MyPurchaseChangeListener given at construction is passed unchanged to
 * every dialog.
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
import app.bellatro.cn.android.ui.listener.MyPurchaseChangeListener;
import app.bellatro.cn.android.ui.widget.PurchaserSendMessageDialog;
import app.bellatro.cn.services.model.entity.PurchaseEntity;
import app.bellatro.cn.services.model.response.PurchaseListResponse;

import org.hm.aloha.android.ui.util.ViewHolder;

public class MyPurchase4SendMessageListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Stays null until the first non-empty response arrives; until then getCount reports zero, so
	 * the list never calls getItem on it.
	 */
	private PurchaseListResponse mData;
    private MyPurchaseChangeListener myPurchaseChangeListener;
	
	public MyPurchase4SendMessageListAdapter(Context c,MyPurchaseChangeListener pListener) {
		mContext = c;
        myPurchaseChangeListener = pListener;
	}

	/**
	 * Keeps the first non-empty response as the backing object and appends each later page's
	 * models into its data, so that first response object grows page by page; a null or empty
	 * response is ignored and triggers no refresh.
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
	 * Swaps in the new response only when it has items, so an empty result leaves the previous
	 * rows on screen.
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

		int layoutId = R.layout.listitem_my_purchase_send_message;

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Only a missing row is inflated; a recycled row keeps its views and is refilled below.
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
		}

		TextView purchase_title_tv = ViewHolder.get(convertView,
				R.id.purchase_title_tv);
		TextView purchase_visite_counts_tv = ViewHolder.get(convertView,
				R.id.purchase_visite_counts_tv);

		final PurchaseEntity entity = getItem(position);
		Resources res = mContext.getResources();
		purchase_title_tv.setText(entity.title);


		// The count is wrapped in a colored font tag and passed as the argument of the
		// visite_counts format string, then parsed by Html.fromHtml; for 12 visits the argument is
		// <font color='#f06600' >12</font>.
		String purchase_visite_counts = "<font  color='#f06600' >"+ entity.vistiCounts+"</font>";
		purchase_visite_counts_tv
				.setText(Html.fromHtml(res.getString(
						R.string.visite_counts, purchase_visite_counts)));


        // Reattached on every bind so that a recycled row opens the dialog for the entity now at
        // this position, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				PurchaserSendMessageDialog PurchaserSendMessageDialog = new PurchaserSendMessageDialog(mContext, myPurchaseChangeListener,entity);
				PurchaserSendMessageDialog.show();
			}
		});
        


		return convertView;
	}

}
