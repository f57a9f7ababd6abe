/*
 * Binds one goods row of the publish-purchase form to its views and listeners. init must run
 * first: it looks up each view under the given root, stores the row position, and wires the unit
 * and category controls so the dialogs and the category picker learn which row they serve.
 * secondCategoryChange then records the chosen second-level category id and forwards the event
 * with this row's position.
 */
package app.bellatro.cn.services.model.entity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.activity.ProductCategoryChooseActivity;
import app.bellatro.cn.android.ui.listener.SecondCategoryChangeListener;
import app.bellatro.cn.android.ui.listener.UnitChangeListener;
import app.bellatro.cn.android.ui.widget.UnitDialog;

/**
 * 发布供求中的商品。
 */
public class PurchaseGoodViewBean implements SecondCategoryChangeListener {
    public EditText product_name_tv;
    public TextView three_category_id_tv;
    public View three_categpry_ll;
    public EditText count_tv;
    public View unit_ll;
    public TextView purchase_unit_tv;
    public EditText product_desc_name_tv;
    public int scend_category_id;
    public int three_category_id;
    SecondCategoryChangeListener secondCategoryChangeListener;
    Activity activity;
    public int postion = 0;

    /**
     * The position passed here is stored, and each listener reads the field at click time, so a
     * later change to postion is what the dialogs receive.
     */
    public void init(View root, int postion, final Activity activity, final UnitChangeListener unitChangeListener) {
        this.product_name_tv = (EditText) root.findViewById(R.id.product_name_tv);
        this.three_category_id_tv = (TextView) root.findViewById(R.id.three_category_id_tv);
        this.three_categpry_ll = root.findViewById(R.id.three_categpry_ll);
        this.count_tv = (EditText) root.findViewById(R.id.count_tv);
        this.unit_ll = root.findViewById(R.id.unit_ll);
        this.product_desc_name_tv = (EditText) root.findViewById(R.id.product_desc_name_tv);
        this.purchase_unit_tv = (TextView) root.findViewById(R.id.purchase_unit_tv);
        this.secondCategoryChangeListener = this;
        this.postion = postion;

        // Tapping the unit row opens the unit dialog, which reports back through
        // unitChangeListener with this row's position.
        unit_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnitDialog dialog = new UnitDialog(activity, unitChangeListener, PurchaseGoodViewBean.this.postion);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        count_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // When focus leaves the count field and no unit has been chosen, the unit dialog
                // opens so the quantity gets a unit.
                if (!b && TextUtils.isEmpty(purchase_unit_tv.getText().toString())) {
                    UnitDialog dialog = new UnitDialog(activity, unitChangeListener, PurchaseGoodViewBean.this.postion);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            }
        });
        three_categpry_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the category picker tagged with this row's position so the result can be
                // routed back to the right row.
                ProductCategoryChooseActivity.launch(activity, 0, PurchaseGoodViewBean.this.postion, false);
            }
        });
    }

    SecondCategoryChangeListener secondCategoryChangeListenerTmp;

    @Override
    public void secondCategoryChange(int id, String name, int postion) {
        this.scend_category_id = id;
        // Forwards this row's stored position, not the postion argument passed in.
        secondCategoryChangeListenerTmp.secondCategoryChange(id,name,this.postion);
    }
}
