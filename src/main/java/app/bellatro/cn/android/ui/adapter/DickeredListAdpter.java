package app.bellatro.cn.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.activity.ChatActivity;
import app.bellatro.cn.services.model.entity.InquiryMessageEntity;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.util.ViewHolder;
import org.hm.aloha.framework.network.RequestManager;
import org.hm.aloha.framework.util.TimeUtil;

/**
 * 询报价会话列表. Each row shows the other side's head image, the subject title, a 询价/报价 label,
 * the other side's name, the time since the last reply and an unread badge. Tapping a row opens
 * the conversation in ChatActivity.
 */
public class DickeredListAdpter extends BaseAdapter {

	private Context mContext;
	private List<InquiryMessageEntity> inquiryMessageList = new ArrayList<InquiryMessageEntity>();

	public DickeredListAdpter(Context c) {
		mContext = c;
	}

	/**
	 * The given list is stored as is, not copied, so the callers' later addAll shows up on the
	 * next refresh. Null is accepted, and getCount then reports 0.
	 */
	public void setData(List<InquiryMessageEntity> inquiryMessageList) {
		this.inquiryMessageList = inquiryMessageList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return inquiryMessageList != null ? inquiryMessageList.size() : 0;
	}

	@Override
	public InquiryMessageEntity getItem(int position) {
		return inquiryMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int layoutId = R.layout.adpter_dickered_list;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutId, null);
		}

		// 对方头像
		NetworkImageView notice_img = ViewHolder.get(convertView,
				R.id.notice_img);
		// 未读数
		TextView notice_count_tv = ViewHolder.get(convertView,
				R.id.notice_count_tv);
		// 询价/报价
		TextView xj_tv = ViewHolder.get(convertView, R.id.xj_tv);
		// 标题
		TextView notice_title_tv = ViewHolder.get(convertView,
				R.id.notice_title_tv);
		// 对方名称
		TextView context_tv = ViewHolder.get(convertView, R.id.context_tv);
		// 最后回复时间
		TextView time_tv = ViewHolder.get(convertView, R.id.time_tv);

		final InquiryMessageEntity entity = getItem(position);

		RequestManager.setImageUrl(entity.headImage, notice_img,
				R.drawable.person_photo);

		// The badge is hidden when there is nothing unread.
		if (entity.unReadNum > 0) {
			notice_count_tv.setVisibility(View.VISIBLE);
			notice_count_tv.setText("" + entity.unReadNum);
		} else {
			notice_count_tv.setVisibility(View.GONE);
		}

		// 来源类型：1报价（求购），2询价（供应）. Any other value gets the label of the default 2.
		if (entity.type == 1) {
			xj_tv.setText("报价");
		} else {
			xj_tv.setText("询价");
		}

		notice_title_tv.setText(entity.title);
		context_tv.setText(entity.sideName);
		time_tv.setText(TimeUtil.getPassTime(entity.lastReplayTime));

		// Rebound on every bind so that a recycled row opens its current conversation. The
		// entity's type is the chat type the server gave this conversation, and it is handed on
		// unchanged; product and purchase ids stay 0 because the chat already exists.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatActivity.launch(mContext, entity.id, entity.headImage,
						entity.type, entity.title, 0L, 0L, entity.sponsorId,
						0, 0);
			}
		});

		return convertView;
	}

}
