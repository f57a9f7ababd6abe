/*
 * Lists third-level categories by name and reports a tapped category to a
 * ThreeCategoryChangeListener with its id, its name and a fixed 0. The list starts empty and is
 * swapped out whole by setData. The listener is set separately and must be present before any row
 * is clicked.
 */
package app.bellatro.cn.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.listener.ThreeCategoryChangeListener;
import app.bellatro.cn.services.model.entity.CategoryEntity;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.util.ViewHolder;

/**
 * 三级分类的listAdapter
 */
public class ThreeCategoryListAdapter extends BaseAdapter {
    /**
     * Starts as an empty list; setData may replace it with null, which getCount treats as no rows.
     */
    private List<CategoryEntity> categoryEntityList = new ArrayList<CategoryEntity>();
    private boolean isDialog = false;
    private ThreeCategoryChangeListener threeCategoryChangeListener = null;
    private Context mContext;
    public ThreeCategoryListAdapter(Context context) {
        super();
        this.mContext = context;

    }



    /**
     * Unlike addData in the other adapters, any list is accepted here, including an empty one,
     * which clears the rows; the caller's list is kept rather than copied.
     */
    public void setData(List<CategoryEntity> categoryEntityList) {
        this.categoryEntityList = categoryEntityList;
        notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; only the name text and the click listener are rebound for the
        // new position.
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.listitem_three_category, null);
        }
        // 三级分类名字
        TextView category_name_tv = (TextView) ViewHolder.get(convertView,
                R.id.category_name_tv);
        final CategoryEntity entity = getItem(position);
        category_name_tv.setText(entity.name);
        //点击后，改变三级分类
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third argument passed to the listener is always 0 from this adapter.
                threeCategoryChangeListener.threeCategoryChange(entity.id,entity.name,0);
            }
        });
        return convertView;
    }

    public boolean isDialog() {
        return isDialog;
    }

    public void setDialog(boolean isDialog) {
        this.isDialog = isDialog;
    }

    public ThreeCategoryChangeListener getThreeCategoryChangeListener() {
        return threeCategoryChangeListener;
    }

    public void setThreeCategoryChangeListener(
            ThreeCategoryChangeListener threeCategoryChangeListener) {
        this.threeCategoryChangeListener = threeCategoryChangeListener;
    }

}
