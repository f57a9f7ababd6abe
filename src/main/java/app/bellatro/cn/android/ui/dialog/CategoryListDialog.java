/*
 * Shows category chips in a wrapping group inside a dialog that drops down from a given vertical
 * offset and fills the screen below it. Each chip reports its list position to the supplied
 * OnItemSelectedListener, and the dialog does not close itself when one is picked.
 */
package app.bellatro.cn.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.listener.OnItemSelectedListener;
import app.bellatro.cn.android.ui.widget.ThirdCategoryTVGenerator;
import app.bellatro.cn.services.model.entity.CategoryEntity;
import app.bellatro.cn.services.model.response.CategoryResponse;

import java.util.List;

import org.hm.aloha.android.ui.widget.AutoWrapViewGroup;
import org.hm.aloha.framework.util.DeviceUtil;

public class CategoryListDialog extends Dialog implements android.view.View.OnClickListener {

    private Context mContext;

    private AutoWrapViewGroup frequent_category_vg;

    private OnItemSelectedListener listener;

    /**
     * Distance from the top of the screen where the dialog starts; the same amount is also
     * subtracted from the window height.
     */
    private int yOffset;

    public CategoryListDialog(Context context, CategoryResponse response, int y, OnItemSelectedListener listener) {
        super(context, R.style.CategoryListDialogTheme);
        mContext = context;
        yOffset = y;
        this.listener = listener;
        init();
        // Needs init to have run first so that frequent_category_vg exists.
        initDialog(response);
    }

    private void init() {
        setContentView(R.layout.dialog_categorylist);

        frequent_category_vg = (AutoWrapViewGroup) findViewById(R.id.frequent_category_vg);
        frequent_category_vg.setView_h_margin(mContext.getResources().getDimensionPixelSize(R.dimen.padding_horizontal_content));
        frequent_category_vg.setView_v_margin(mContext.getResources().getDimensionPixelSize(R.dimen.margin_view_vertical));

        setCanceledOnTouchOutside(true);
    }


    /**
     * Does nothing; chip clicks go through the per-chip listeners built in initDialog.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void initDialog(CategoryResponse response) {
        List<CategoryEntity> data = response.data;
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < data.size(); i++) {
            final CategoryEntity categoryEntity = data.get(i);
            // Final copy of the loop index, so each anonymous listener reports its own position,
            // e.g. the third chip reports 2.
            final int postion = i;
            frequent_category_vg.addView(ThirdCategoryTVGenerator.generateView(inflater, categoryEntity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onItemSelected(postion);
                    }
                }
            }));
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // With gravity TOP, y places the window yOffset below the top, and the height shrinks by
        // the same amount, e.g. 1920 - 300 = 1620 pixels, so the dialog reaches the bottom of the
        // screen.
        lp.height = DeviceUtil.getHeight(mContext) - yOffset;
        lp.y = yOffset;
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.TOP);
    }

}
