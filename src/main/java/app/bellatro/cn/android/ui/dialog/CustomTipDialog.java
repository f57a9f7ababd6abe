/*
 * Full-width confirm-or-cancel dialog whose title, message and both button labels come from the
 * constructor. Cancel closes the dialog. Confirm does nothing of its own until the caller installs
 * a listener with setConfirmOnClickListener, which replaces this dialog as the confirm button's
 * listener.
 */
package app.bellatro.cn.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.bellatro.cn.R;

public class CustomTipDialog extends Dialog implements android.view.View.OnClickListener {
    private Context mContext;
    private TextView confirmTv;
    private TextView cancelTv;
    private TextView customtip_title_tv;
    private TextView customtip_content_tv;

    public CustomTipDialog(Context context, String title, String tips, String confirm, String cancel) {
        super(context, R.style.UpdateDialogTheme);
        mContext = context;
        init();
        initDialog(context, title, tips, confirm, cancel);
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_tip);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = dm.widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        confirmTv = (TextView) findViewById(R.id.confirm);
        cancelTv = (TextView) findViewById(R.id.cancel);
        customtip_title_tv = (TextView) findViewById(R.id.customtip_title_tv);
        customtip_content_tv = (TextView) findViewById(R.id.customtip_content_tv);

        setCanceledOnTouchOutside(true);
    }


    @Override
    public void onClick(View v) {
        // Only cancel is handled here. Confirm falls into the default branch, so without a custom
        // listener, tapping it leaves the dialog open.
        switch (v.getId()) {
            case R.id.cancel:
                cancel();
                break;
            default:
                break;
        }

    }

    public void initDialog(Context context, String title, String tips, String confirm, String cancel) {
        // Both buttons start with this dialog as their listener; setConfirmOnClickListener must be
        // called after construction to override confirm.
        confirmTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        customtip_title_tv.setText(title);
        customtip_content_tv.setText(tips);
        confirmTv.setText(confirm);
        cancelTv.setText(cancel);
    }

    /**
     * Replaces the listener on the confirm button. The dialog is not dismissed unless the given
     * listener dismisses it.
     */
    public void setConfirmOnClickListener(View.OnClickListener listener) {
        confirmTv.setOnClickListener(listener);
    }

}
