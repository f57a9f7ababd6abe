/*
 * Lists province names and reports the tapped province's id and name to the
 * ProvincesChangeListener given at construction. setData replaces the list only when the new one
 * has items, so the list field is never null and getCount needs no null check.
 */
package app.bellatro.cn.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.listener.ProvincesChangeListener;
import app.bellatro.cn.services.model.entity.ProvincesBean;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.util.ViewHolder;

public class ProvincesAdpter extends BaseAdapter {

	private Context mContext;
	private List<ProvincesBean> provincesBeanList = new ArrayList<ProvincesBean>();
    private ProvincesChangeListener provincesChangeListener;

	public ProvincesAdpter(Context c, ProvincesChangeListener listener) {
		mContext = c;
        provincesChangeListener = listener;
	}

	public void setData(List<ProvincesBean> provincesBeanList) {

        // Null or empty input is ignored: the previous provinces stay shown and no refresh
        // happens.
        if(provincesBeanList!=null && provincesBeanList.size()>0) {
            this.provincesBeanList = provincesBeanList;
            notifyDataSetChanged();
        }
	}

	@Override
	public int getCount() {
		return provincesBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return provincesBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layoutId = R.layout.adpter_provinces_list;

		if (convertView == null) {
			convertView = vi.inflate(layoutId, null);
        }

        // The bean is final so the click listener below can capture it.
        final ProvincesBean provincesBean = provincesBeanList.get(position);

		TextView provinces_name_tv = ViewHolder.get(convertView,
				R.id.provinces_name_tv);
        provinces_name_tv.setText(provincesBean.getName());
        
        // Only the name TextView takes clicks, not the whole row. The listener is reattached on
        // each bind, so a recycled view reports the province now at this position.
        provinces_name_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				provincesChangeListener.provincesChange(provincesBean.getId(), provincesBean.getName());
			}
		});

		return convertView;
	}

	
	
}
