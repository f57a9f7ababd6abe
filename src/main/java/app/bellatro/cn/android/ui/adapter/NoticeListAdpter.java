/*
 * Shows a list of notices. Each row has a read or unread icon, a title, a category label chosen
 * from the notice's type code, and the time since creation as formatted by TimeUtil.getPassTime.
 * setData replaces the whole list, even with null or an empty list, and refreshes. Tapping a row
 * launches MessageDetailActivity for that notice and then logs an analytics event.
 */
package app.bellatro.cn.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.activity.MessageDetailActivity;
import app.bellatro.cn.services.model.entity.MessageDetailsEntity;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.util.ViewHolder;
import org.hm.aloha.framework.util.TimeUtil;

public class NoticeListAdpter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts empty so getCount is zero before any setData; setData may set it to null, which
	 * getCount also treats as zero rows.
	 */
	List<MessageDetailsEntity> messageDetailsList = new ArrayList<MessageDetailsEntity>();
	
	public NoticeListAdpter(Context c) {
		mContext = c;
	}

	public void setData(List<MessageDetailsEntity> messageDetailsList) {
		this.messageDetailsList = messageDetailsList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messageDetailsList != null ? messageDetailsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return messageDetailsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int layoutId = R.layout.adpter_notice_list;

		// The inflater is fetched only when a new row must be created; recycled rows skip it.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutId, null);
		}

		ImageView notice_img = ViewHolder.get(convertView,
				R.id.notice_img);
		TextView notice_title_tv = ViewHolder.get(convertView,
				R.id.notice_title_tv);
		TextView author_tv = ViewHolder.get(convertView,
				R.id.author_tv);
		TextView time_tv = ViewHolder.get(convertView,
				R.id.time_tv);

		final MessageDetailsEntity messageDetail = messageDetailsList.get(position);
		
		// Read notices get the plain message_notice icon and unread ones get message_notice_new;
		// both branches set an image so a recycled row never keeps the old state.
		if (messageDetail.isRead()){
			notice_img.setImageResource(R.drawable.message_notice);
		}else {
			notice_img.setImageResource(R.drawable.message_notice_new);
		}
		notice_title_tv.setText(messageDetail.getTitle());
		// Type 1 and any unlisted type keep this first label, and types 2 and 3 select the other
		// two. The check for 3 stands apart from the chain, but a single type value can match only
		// one branch.
		String typeMessage = "系统公告";
		if (messageDetail.getType()==1){
			typeMessage = "系统公告";
		}else if (messageDetail.getType()==2){
			typeMessage = "站内信";
		}
		if (messageDetail.getType()==3){
			typeMessage = "政务类";
		}
		
		author_tv.setText(typeMessage);

        String timeDiff = TimeUtil.getPassTime(messageDetail.getCreateTime());
        time_tv.setText(timeDiff);
		
        // Reattached on each bind; it captures the final messageDetail, so a recycled row opens
        // the notice it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MessageDetailActivity.launch(mContext, messageDetail);
                MobclickAgent.onEvent(mContext, "10302");
            }
        });

		return convertView;
	}

}
