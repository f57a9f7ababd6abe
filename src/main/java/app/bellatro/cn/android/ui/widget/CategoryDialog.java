/*
 * Dialog that requests second-level categories while it is being built and, when a
 * CategoryResponse arrives, fills its ListView through a CategoryListAdapter. The dialog registers
 * itself as the adapter's change listener. A pick in the list therefore comes back through
 * secondCategoryChange, which passes it on to the caller's listener and closes the dialog.
 */
package app.bellatro.cn.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.adapter.CategoryListAdapter;
import app.bellatro.cn.android.ui.listener.SecondCategoryChangeListener;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.category.SecondCategoryRequest;
import app.bellatro.cn.services.model.response.CategoryResponse;

import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.IResponseHandler;

/**
 * 二级分类选择dialog
 */
public class CategoryDialog extends Dialog implements IResponseHandler, SecondCategoryChangeListener {
    private ListView category_listview;
    private Context context;
    private CategoryListAdapter mAdapter;

    private SecondCategoryChangeListener categoryChangeListener = null;

    /**
     * This is the value handed back to the caller with each pick; it is fixed at construction.
     */
    private int position;

    public CategoryDialog(Context context, SecondCategoryChangeListener categoryChangeListener, int position) {
        super(context, R.style.UnitDialogTheme);
        this.context = context;
        this.categoryChangeListener = categoryChangeListener;
        this.position = position;
        init(context);
        setListener();
    }

    private void init(Context context) {

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_category);
        context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(lp);
        category_listview = (ListView) this.findViewById(R.id.category_listview);
        // The request starts from the constructor, before show() is called. The list has no
        // adapter, and shows nothing, until the success handler runs.
        requestData();
    }


    private void setListener() {

    }

    private void requestData() {
        // The dialog is passed both as the request's owner and, below, as the response handler, so
        // the callbacks arrive on this object.
        SecondCategoryRequest listRequest = new SecondCategoryRequest(this);
        listRequest.start(new ResponseListener<CategoryResponse>(this, true));
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        // Any other response type is ignored, which leaves the list without an adapter.
        if (baseRes instanceof CategoryResponse) {
            // A new adapter is built on each successful response and replaces any earlier one in
            // the ListView.
            mAdapter = new CategoryListAdapter(context, 1);
            mAdapter.setDialog(true);
            // This makes picks in the list come back to this dialog first, not straight to the
            // caller.
            mAdapter.setCategoryChangeListener(this);
            mAdapter.setData((CategoryResponse) baseRes);
            category_listview.setAdapter(mAdapter);

        }

    }

    @Override
    public void handleFailureResponse(String errMsg) {


    }

    @Override
    public void secondCategoryChange(int id, String name, int positiontmp) {
        if (categoryChangeListener != null)
            categoryChangeListener.secondCategoryChange(id, name, position);

        // The dialog closes even when no listener is set.
        dismiss();
    }

    public SecondCategoryChangeListener getCategoryChangeListener() {
        return categoryChangeListener;
    }

    /**
     * Changing the listener after construction redirects later picks; the adapter still reports to
     * this dialog.
     */
    public void setCategoryChangeListener(SecondCategoryChangeListener categoryChangeListener) {
        this.categoryChangeListener = categoryChangeListener;
    }

}
