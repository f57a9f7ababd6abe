/*
 * Small popup that lists four search types and sits at a given x and y from the top-left of the
 * screen. Each tap maps the tapped view to an index from 0 to 3 and passes it to the
 * OnItemSelectedListener. The dialog does not dismiss itself, so the listener or an outside touch
 * must close it.
 */
package app.bellatro.cn.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.listener.OnItemSelectedListener;

public class SearchTypeDialog extends Dialog implements android.view.View.OnClickListener {

    private Context mContext;

    private View search_type_product_tv, search_type_purchase_tv, search_type_supplier_tv, search_type_purchaser_tv;

    private int xOffset, yOffset;

    private OnItemSelectedListener listener;

    public SearchTypeDialog(Context context, int xoffset, int yOffset, OnItemSelectedListener listener) {
        super(context, R.style.SearchDialogTheme);
        mContext = context;
        this.xOffset = xoffset;
        this.yOffset = yOffset;
        this.listener = listener;
        init();
        // initDialog positions the window after init has set the content.
        initDialog();
    }

    private void init() {
        setContentView(R.layout.dialog_search_type);

        findViewById(R.id.search_type_product_tv).setOnClickListener(this);
        findViewById(R.id.search_type_purchase_tv).setOnClickListener(this);
        findViewById(R.id.search_type_supplier_tv).setOnClickListener(this);
        findViewById(R.id.search_type_purchaser_tv).setOnClickListener(this);

        setCanceledOnTouchOutside(true);
    }


    @Override
    public void onClick(View v) {
        // Product is 0, purchase 1, supplier 2 and purchaser 3. An unlisted view id keeps the
        // default 0, the same as product.
        int index = 0;
        switch (v.getId()) {
            case R.id.search_type_product_tv:
                index = 0;
                break;
            case R.id.search_type_purchase_tv:
                index = 1;
                break;
            case R.id.search_type_supplier_tv:
                index = 2;
                break;
            case R.id.search_type_purchaser_tv:
                index = 3;
                break;
            default:
                break;
        }
        if(listener != null) {
            listener.onItemSelected(index);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void initDialog() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.x = xOffset;
        lp.y = yOffset;
        getWindow().setAttributes(lp);
        // With TOP|LEFT gravity, lp.x and lp.y become offsets from the top-left corner, e.g. x=40,
        // y=200 puts the popup 40 pixels right and 200 pixels down.
        getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
    }

}
