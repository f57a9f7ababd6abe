/*
 * Lists purchase entries for browsing. Each row shows the title, highlighted quote and click
 * counts, a wrapped row of tag chips, and how long ago the entry was updated. setData replaces the
 * list, null included, and getCount treats null as empty. Tapping a row logs an analytics event
 * and launches PurchaseDetailActivity with the entry id as a string.
 */
package app.bellatro.cn.android.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.activity.PurchaseDetailActivity;
import app.bellatro.cn.services.model.entity.BaseTag;
import app.bellatro.cn.services.model.entity.PurchaseEntity;

import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.hm.aloha.android.ui.util.ViewHolder;
import org.hm.aloha.android.ui.widget.AutoWrapViewGroup;
import org.hm.aloha.framework.util.TimeUtil;

public class PurchaseGoodsListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Holds only the tag container of the row most recently bound; getView reassigns it on every
	 * call, so it carries no per-row state between calls.
	 */
	private AutoWrapViewGroup tags_ll;
	private List<PurchaseEntity> purchasedetailList;
	private static final int LIST_VIEW_TYPE_FIRST_ITEM = 0;
	private static final int LIST_VIEW_TYPE_OTHER_ITEM = 1;
	
	public PurchaseGoodsListAdapter(Context c) {
		mContext = c;
	}

	/**
	 * Keeps the caller's list reference as given, so later changes the caller makes to that list
	 * show up after the next refresh.
	 */
	public void setData(List<PurchaseEntity> purchasedetailListTmp) {
		purchasedetailList = purchasedetailListTmp;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return purchasedetailList != null ? purchasedetailList.size() : 0;
	}

	@Override
	public PurchaseEntity getItem(int position) {
		return purchasedetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int layoutId = R.layout.adpter_purchaserinfo_list;
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutId, null);
		}

		TextView goods_title_tv = ViewHolder.get(convertView,
				R.id.good_name_tv);
		
		// Looked up and reconfigured on every bind: both margins come from padding_tab_drawable,
		// and setRow_num receives 1.
		tags_ll = (AutoWrapViewGroup) convertView.findViewById(R.id.tags_ll);
		tags_ll.setView_h_margin(mContext.getResources().getDimensionPixelSize(
				R.dimen.padding_tab_drawable));
		tags_ll.setView_v_margin(mContext.getResources().getDimensionPixelSize(
				R.dimen.padding_tab_drawable));
		tags_ll.setRow_num(1);
		TextView view = ViewHolder.get(convertView,
				R.id.address_tv);
		TextView baojia_tv = ViewHolder.get(convertView,
				R.id.baojia_tv);
		TextView dianji_tv = ViewHolder.get(convertView,
				R.id.dianji_tv);
		TextView time_tv = ViewHolder.get(convertView,
				R.id.time_tv);

		
		final PurchaseEntity entity = getItem(position);
		goods_title_tv.setText(entity.title);
		// Each count is colored and followed by fixed text; for 5 clicks the markup is <font
		// color='#f06600' >5</font> followed by that text, parsed by Html.fromHtml.
		String dianji = "<font  color='#f06600' >"+entity.vistiCounts+"</font>次点击";
		dianji_tv.setText(Html.fromHtml(dianji));
		String baojia = "<font  color='#f06600' >"+entity.quoteCounts+"</font>次报价";
		baojia_tv.setText(Html.fromHtml(baojia));
		String updateTimeString  = entity.updateTime;
		// Defaults to the current time, so if parsing below fails the elapsed time is measured
		// from now.
		Date updateTime = new Date();

		// Clearing is required because a recycled row still holds the previous entry's chips;
		// without it tags would pile up across rows.
		tags_ll.removeAllViews();
		LayoutInflater inflate = LayoutInflater.from(mContext);

		int j = 0;
		// Each tag is inflated from text_tag with attachToRoot false and then added explicitly.
		// When tags is null or empty, a single placeholder chip is added instead so the row is not
		// blank.
		if (entity.tags!=null && entity.tags.size()>0) {
			for (BaseTag tag : entity.tags) {
				TextView title = (TextView) inflate.inflate(R.layout.text_tag, tags_ll,
						false);
				title.setText(tag.name);
				tags_ll.addView(title);
				j++;
			}
		}else {
			TextView title = (TextView) inflate.inflate(R.layout.text_tag, tags_ll,
					false);
			title.setText("暂无标签");
			tags_ll.addView(title);
		}


		try {
			// Parses with the pattern yy-MM-dd HH:mm, which uses a two-digit year; a
			// ParseException is printed and leaves updateTime at the current time.
			updateTime = TimeUtil.getDateByStrDate(updateTimeString,"yy-MM-dd HH:mm");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// getPassTime receives epoch milliseconds from the parsed date, and its result is colored
		// and followed by fixed suffix text.
		String updateTimetxt = "<font  color='#f06600' >"+TimeUtil.getPassTime(updateTime.getTime())+"</font>前更新";
		time_tv.setText(Html.fromHtml(updateTimetxt));


		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

                MobclickAgent.onEvent(mContext, "10601");
				// The id is concatenated onto an empty string to pass it as a String.
				PurchaseDetailActivity.launch(mContext,""+entity.id);
			}
		});

		return convertView;
	}

}
