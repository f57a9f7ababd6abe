/*
 * Fetches the child categories of the given secondId when the dialog is created and shows them in
 * a list. A row tap closes the dialog and reports the chosen id and name to the caller's listener.
 * The position passed to the constructor is stored and sent back with every selection, in place of
 * the position the adapter reports.
 */
package app.bellatro.cn.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.adapter.CategoryListAdapter;
import app.bellatro.cn.android.ui.adapter.ThreeCategoryListAdapter;
import app.bellatro.cn.android.ui.listener.ThreeCategoryChangeListener;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.category.ThirdCategoryRequest;
import app.bellatro.cn.services.model.entity.CategoryEntity;
import app.bellatro.cn.services.model.response.CategoryResponse;

import java.util.List;

import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.IResponseHandler;

public class ThreeCategoryDialog extends Dialog implements IResponseHandler,
		ThreeCategoryChangeListener {
	private Context context;
	private CategoryListAdapter mAdapter;
	private ListView category_listview;
	private ThreeCategoryChangeListener threeCategoryChangeListener=null;
	/**
	 * The parent category id, used as the request parameter.
	 */
	private int secondId;
	/**
	 * Passed back to the listener unchanged on each selection.
	 */
	private int position;
	
	public ThreeCategoryDialog(Context context,ThreeCategoryChangeListener threeCategoryChangeListener,int secondId,int position) {
		super(context, R.style.UnitDialogTheme);
		this.context = context;
		this.threeCategoryChangeListener=threeCategoryChangeListener;
		this.secondId=secondId;
		this.position=position;
		init(context);
		setListener();
	}

	private void init(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_category);
		context.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
		category_listview = (ListView) findViewById(R.id.category_listview);
		// The request is sent from the constructor, before setListener runs and before the dialog
		// is shown.
		requestData();
	}
	private void setListener() {

			
		}

	private void requestData() {
		ThirdCategoryRequest request = new ThirdCategoryRequest(this, secondId);
		request.start(new ResponseListener(this,true));
	}

	@Override
	public void handleSuccessResponse(BaseResponse baseRes) {
		if (baseRes instanceof CategoryResponse) {
			List<CategoryEntity> data = ((CategoryResponse) baseRes).data;
			this.getLayoutInflater();
			// A success response of any other type, and any failure, leave the list empty.
			showData(data);
		}

	}

	public void showData(List<CategoryEntity> data) {
		// A new adapter is built on every call, so calling showData again replaces the list
		// instead of appending to it.
		ThreeCategoryListAdapter threeCategoryListAdapter=new ThreeCategoryListAdapter(context);
		threeCategoryListAdapter.setThreeCategoryChangeListener(this);
		category_listview.setAdapter(threeCategoryListAdapter);
		threeCategoryListAdapter.setData(data);

	}

	@Override
	public void handleFailureResponse(String errMsg) {

	}

	@Override
	public void threeCategoryChange(int id, String name,int positiontmp) {
		
		if(threeCategoryChangeListener!=null){
			// Forwards the stored position, not positiontmp; the dialog closes even when no
			// listener is set.
			threeCategoryChangeListener.threeCategoryChange(id, name, position);
		}
		dismiss();
	}

	public ThreeCategoryChangeListener getThreeCategoryChangeListener() {
		return threeCategoryChangeListener;
	}

	/**
	 * Replacing the listener changes where later selections go; with null, a selection only
	 * dismisses the dialog.
	 */
	public void setThreeCategoryChangeListener(ThreeCategoryChangeListener threeCategoryChangeListener) {
		this.threeCategoryChangeListener = threeCategoryChangeListener;
	}

	

}
