package app.bellatro.cn.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bellatro.cn.R;

import java.util.ArrayList;

import org.hm.aloha.android.ui.util.ViewHolder;

/**
 * Rows of the drop-down selector lists: row i shows string i, so the position the item click
 * listener gets is the index into the given list.
 */
public class ContractTermsAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> mData;

	/**
	 * The list is kept as given, not copied. Null gives no rows.
	 */
	public ContractTermsAdapter(Context c, ArrayList<String> data) {
		mContext = c;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public String getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int layoutId = R.layout.linearlayout_selector_list_item;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutId, null);
		}

		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		tv_name.setText(getItem(position));

		return convertView;
	}

}
