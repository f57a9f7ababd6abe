package app.bellatro.cn.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.bellatro.cn.R;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.util.ViewHolder;

/**
 * 我的页面的功能格子. Each cell shows an icon over a name. The cell view takes the item's id and
 * click listener, so the listener tells the cells apart by v.getId().
 */
public class MineAdapter extends BaseAdapter {

	private Context mContext;
	private List<MineGridViewItemData> mData = new ArrayList<MineGridViewItemData>();

	public MineAdapter(Context c) {
		mContext = c;
	}

	/**
	 * The list is kept as given. Null is accepted, and getCount then reports 0.
	 */
	public void setData(List<MineGridViewItemData> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public MineGridViewItemData getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int layoutId = R.layout.griditem_mine;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutId, null);
		}

		ImageView mine_item_icon = ViewHolder.get(convertView,
				R.id.mine_item_icon);
		TextView mine_item_name = ViewHolder.get(convertView,
				R.id.mine_item_name);

		MineGridViewItemData data = getItem(position);
		mine_item_icon.setImageResource(data.iconRes);
		mine_item_name.setText(data.name);

		// Set on every bind so that a recycled cell carries the id and action of the item it now
		// shows.
		convertView.setId(data.id);
		convertView.setOnClickListener(data.listener);

		return convertView;
	}

	/**
	 * One cell: its name, its icon drawable, the view id the click listener switches on, and the
	 * listener itself.
	 */
	public static class MineGridViewItemData {
		public String name;
		public int iconRes;
		public int id;
		public View.OnClickListener listener;

		public MineGridViewItemData(String name, int iconRes, int id,
				View.OnClickListener listener) {
			this.name = name;
			this.iconRes = iconRes;
			this.id = id;
			this.listener = listener;
		}
	}

}
