/*
 * Lists the third-level categories under one second-level category as wrapped labels. initData
 * reads the parent id and search type from the intent, then requestData starts a
 * ThirdCategoryRequest for that id. When a CategoryResponse arrives, handleSuccessResponse adds
 * one generated view per entity to the wrap group. It also stamps each entity with the parent id
 * and stores the list through CategoryEntityDao. initViews must have found the wrap group before a
 * response comes back, since the handler adds views to it.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.widget.ThirdCategoryTVGenerator;
import app.bellatro.cn.db.CategoryEntityDao;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.category.ThirdCategoryRequest;
import app.bellatro.cn.services.model.entity.CategoryEntity;
import app.bellatro.cn.services.model.response.CategoryResponse;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.widget.AutoWrapViewGroup;
import org.hm.aloha.framework.network.BaseResponse;

public class ThirdCategoryListActivity extends TitleBarActivity {
	
	private AutoWrapViewGroup frequent_category_vg;
	private int secondId;
	/**
	 * Passed on to every generated label; 0 when the extra is missing.
	 */
	private int search_type;
	
	public static void launch(Context context, String title, int sId, int search_type) {
		if (context != null) {
			context.startActivity(buildIntent(context, title, sId, search_type));
		}
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ThirdCategoryListActivity");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ThirdCategoryListActivity");
		MobclickAgent.onPause(this);
	}

    public static Intent buildIntent(Context context, String title, int sId, int search_type){
        Intent intent = new Intent(context, ThirdCategoryListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("second_category_id", sId);
		intent.putExtra("search_type", search_type);
        return intent;
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_third_category_list;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initViews() {
		super.initViews();
		frequent_category_vg = (AutoWrapViewGroup) findViewById(R.id.frequent_category_vg);
		// The horizontal and vertical gaps between wrapped labels come from dimension resources.
		frequent_category_vg.setView_h_margin(getResources().getDimensionPixelSize(R.dimen.padding_horizontal_content));
		frequent_category_vg.setView_v_margin(getResources().getDimensionPixelSize(R.dimen.margin_view_vertical));
	}

	@Override
	protected void initData() {
        super.initData();
		// Both extras default to 0 when absent. The request is built from secondId, so it is read
		// before requestData runs.
		secondId = getIntent().getIntExtra("second_category_id", 0);
		search_type = getIntent().getIntExtra("search_type", 0);
		requestData();
	}

	@Override
	protected void setListener() {

	}
	
	private void requestData(){
		ThirdCategoryRequest request = new ThirdCategoryRequest(this, secondId);
		
		request.start(new ResponseListener(this, true));
	}
	
	@Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        if (baseRes instanceof CategoryResponse) {
        	List<CategoryEntity> data = ((CategoryResponse) baseRes).data;
        	LayoutInflater inflater = getLayoutInflater() ;
        	// A null data list is replaced by an empty one, so the loop adds nothing rather than
        	// failing.
        	for(CategoryEntity categoryEntity:data != null ? data : new ArrayList<CategoryEntity>()){
        		frequent_category_vg.addView(ThirdCategoryTVGenerator.generateView(inflater, categoryEntity, search_type));
        		// fatherId is set on each entity before the list is stored, linking the saved rows
        		// to secondId.
        		categoryEntity.fatherId = secondId;
        	}
        	CategoryEntityDao.insertCategoryEntityList(((CategoryResponse) baseRes).data, 3);
        }
    }
	
	@Override
    public void handleFailureResponse(String errMsg) {
        super.handleFailureResponse(errMsg);
    }

}
