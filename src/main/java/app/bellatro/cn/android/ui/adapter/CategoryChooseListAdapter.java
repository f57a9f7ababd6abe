/*
 * Single-choice list of categories in which the chosen row is highlighted and reported to a
 * listener. selectPostoin holds the chosen index, and getView derives each row's highlight from
 * it. A row click clears the previously highlighted view, highlights the clicked one, updates the
 * index, rebinds the list and calls secondCategoryChange with the entity's id and name.
 * setCategoryChangeListener must be called before rows can be clicked, since the click handler
 * calls the listener directly.
 */
package app.bellatro.cn.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.listener.SecondCategoryChangeListener;
import app.bellatro.cn.services.model.entity.CategoryEntity;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.util.ViewHolder;

public class CategoryChooseListAdapter extends BaseAdapter {

    /**
     * Starts empty. setData ignores null or empty lists, so the previous rows stay shown.
     */
    private List<CategoryEntity> categoryEntityList = new ArrayList<CategoryEntity>();
    private Context mContext;
    /**
     * Starts at 0, so the first row is highlighted before any click.
     */
    private int selectPostoin = 0;
    /**
     * The text view highlighted last, kept so the next click can clear it.
     */
    private View selectedView = null;
    private SecondCategoryChangeListener categoryChangeListener = null;

    public CategoryChooseListAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<CategoryEntity> categoryEntityList) {
    	if(categoryEntityList!=null && categoryEntityList.size()>0){
            this.categoryEntityList = categoryEntityList;
            notifyDataSetChanged();
    	}
    }

    @Override
    public int getCount() {
        return categoryEntityList != null ? categoryEntityList.size() : 0;
    }

    @Override
    public CategoryEntity getItem(int position) {
        return categoryEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.adpter_category_choose, null);
        }
        
        TextView category_name_tv = ViewHolder.get(convertView, R.id.category_name_tv);
        
        // Both branches set the selection state and background because recycled rows may carry
        // another row's state.
        if(selectPostoin==position){
        	category_name_tv.setSelected(true);
        	selectedView = category_name_tv;
        	selectedView.setBackgroundResource(R.drawable.category_choosed);
        }else{
        	category_name_tv.setSelected(false);
        	category_name_tv.setBackgroundResource(R.color.transparent_color);
        }
        
        final CategoryEntity entity = getItem(position);

        category_name_tv.setText(entity.name);

        convertView.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
            public void onClick(View v) {
        		
        		if(selectedView!=null){
        			selectedView.setSelected(false);
                    selectedView.setBackgroundResource(R.color.transparent_color);
        		}
        		selectedView = ViewHolder.get(v, R.id.category_name_tv);
        		selectedView.setSelected(true);
        		selectedView.setBackgroundResource(R.drawable.category_choosed);
                selectPostoin = position;
                // Example: with row 0 chosen, tapping row 2 sets selectPostoin to 2, and this
                // rebind moves the highlight to row 2 even in recycled views.
                notifyDataSetChanged();
                categoryChangeListener.secondCategoryChange(entity.id, entity.name, 0);
            }
        });

        return convertView;
    }

	public SecondCategoryChangeListener getCategoryChangeListener() {
		return categoryChangeListener;
	}

	public void setCategoryChangeListener(
			SecondCategoryChangeListener categoryChangeListener) {
		this.categoryChangeListener = categoryChangeListener;
	}

}
