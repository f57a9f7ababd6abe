/*
 * Centered dialog that lists five expiry options. A tap reports that option's fixed number (1 to
 * 5) and its displayed text to the ExpiryTypeChangeListener, then closes the dialog.
 */
package app.bellatro.cn.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.listener.ExpiryTypeChangeListener;

/**
 * 有效日期选择dialog
 */
public class ExpiryDateDialog extends Dialog {
    private TextView expirty_type1, expirty_type2, expirty_type3, expirty_type4, expirty_type5;
    private ExpiryTypeChangeListener expiryTypeChangeListener = null;

    public ExpiryDateDialog(Context context, ExpiryTypeChangeListener expiryTypeChangeListener) {
        super(context, R.style.UnitDialogTheme);
        this.expiryTypeChangeListener = expiryTypeChangeListener;
        // init must run first, because setListener uses the five TextViews that init looks up.
        init(context);
        setListener();
    }

    private void init(Context context) {

        // This must come before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_expiry_time);
        context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(lp);
        expirty_type1 = (TextView) this.findViewById(R.id.expirty_type1);
        expirty_type2 = (TextView) this.findViewById(R.id.expirty_type2);
        expirty_type3 = (TextView) this.findViewById(R.id.expirty_type3);
        expirty_type4 = (TextView) this.findViewById(R.id.expirty_type4);
        expirty_type5 = (TextView) this.findViewById(R.id.expirty_type5);
    }


    private void setListener() {
        // Each option's number is hardcoded to its view id rather than its place in the layout, so
        // reordering the views changes what is shown, not what is reported.
        expirty_type1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The text is read at tap time, so it reflects the label in the layout, for
                // example "3 months" would be reported with number 1 if placed there.
                expiryTypeChangeListener.expiryTypeChange(1, expirty_type1.getText().toString());
                dismiss();

            }
        });

        expirty_type2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                expiryTypeChangeListener.expiryTypeChange(2, expirty_type2.getText().toString());
                dismiss();

            }
        });

        expirty_type3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                expiryTypeChangeListener.expiryTypeChange(3, expirty_type3.getText().toString());
                dismiss();

            }
        });

        expirty_type4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                expiryTypeChangeListener.expiryTypeChange(4, expirty_type4.getText().toString());
                dismiss();

            }
        });
        expirty_type5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // As in the other handlers, a null listener from the constructor throws here when
                // the option is tapped.
                expiryTypeChangeListener.expiryTypeChange(5, expirty_type5.getText().toString());
                dismiss();

            }
        });

    }


}
