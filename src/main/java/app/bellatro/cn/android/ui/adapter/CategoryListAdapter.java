/*
 * Shows second-level categories from a CategoryResponse, each with an icon, a name and a
 * description. In normal mode a row click opens ThirdCategoryListActivity for that category, with
 * the search type given at construction. After setDialog(true), the click goes to the
 * SecondCategoryChangeListener instead, which must then be set. Either way an analytics event is
 * logged. setData ignores null or empty responses, so the last data shown stays in place.
 */
package app.bellatro.cn.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.activity.ThirdCategoryListActivity;
import app.bellatro.cn.android.ui.listener.SecondCategoryChangeListener;
import app.bellatro.cn.services.model.entity.CategoryEntity;
import app.bellatro.cn.services.model.response.CategoryResponse;

import com.android.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;

import org.hm.aloha.android.ui.util.ViewHolder;
import org.hm.aloha.framework.network.RequestManager;

public class CategoryListAdapter extends BaseAdapter {

    private CategoryResponse mData;
    private Context mContext;
    /**
     * False by default, so clicks open the third-level list until setDialog(true) is called.
     */
    private boolean isDialog = false;
    private SecondCategoryChangeListener categoryChangeListener = null;
    /**
     * Fixed at construction and passed to every ThirdCategoryListActivity launched from a row.
     */
    private final int search_type;

    public CategoryListAdapter(Context context, int search_type) {
        mContext = context;
        this.search_type = search_type;
    }

    public void setData(CategoryResponse res) {
    	if(res!=null && res.getSize()>0){
            mData = res;
            notifyDataSetChanged();
    	}
    }

    @Override
    public int getCount() {
        // Zero until setData first accepts a response.
        return mData != null ? mData.getSize() : 0;
    }

    @Override
    public CategoryEntity getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.listitem_second_category, null);
        }

        NetworkImageView category_icon_iv = ViewHolder.get(convertView, R.id.category_icon_iv);

        TextView category_name_tv = ViewHolder.get(convertView, R.id.category_name_tv);
        TextView category_desc_tv = ViewHolder.get(convertView, R.id.category_desc_tv);

        final CategoryEntity entity = getItem(position);

        // The icon loads from the entity's URL, with a bundled drawable as the placeholder.
        RequestManager.setImageUrl(entity.icon, category_icon_iv, R.drawable.category_01);
        
        category_name_tv.setText(entity.name);
        
        
        // Empty or null descriptions fall back to a common string resource.
        if(TextUtils.isEmpty(entity.description)){
        	category_desc_tv.setText(mContext.getText(R.string.common_desc));
        }else{
        	category_desc_tv.setText(entity.description);
        }
        
        convertView.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
            public void onClick(View v) {
        		if(!isDialog){
        			
        			ThirdCategoryListActivity.launch(mContext, entity.name, entity.id, search_type);
        		}else{
        			// The third argument is always 0 here, as it is in CategoryChooseListAdapter.
        			categoryChangeListener.secondCategoryChange(entity.id, entity.name, 0);
        		}
        		
        		// Logged after either branch, so dialog clicks and normal clicks count as the same
        		// event.
        		MobclickAgent.onEvent(mContext, "11401");
            }
        });

        return convertView;
    }
    
    public boolean isDialog(){
    	return isDialog;
    }
    
    public void setDialog(boolean isDialog){
    	this.isDialog = isDialog;
    }

	public SecondCategoryChangeListener getCategoryChangeListener() {
		return categoryChangeListener;
	}

	public void setCategoryChangeListener(
			SecondCategoryChangeListener categoryChangeListener) {
		this.categoryChangeListener = categoryChangeListener;
	}

}
