/*
 * Confirmation dialog with a fixed prompt. Confirm closes the dialog and then calls the listener's
 * authorizationRequest. Cancel, or a tap outside, cancels the dialog without calling the listener.
 */
package app.bellatro.cn.android.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.listener.AuthorizationListener;

/**
 * 授权确认dialog
 */
public class AuthorizationDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    protected Button confirm, cancel;
    private TextView upgrade_desc_tv;
    private AuthorizationListener authorizationListener = null;


    public AuthorizationDialog(Activity activity, AuthorizationListener authorizationListener) {
        super(activity, R.style.CustomDialogTheme);
        this.activity = activity;
        this.authorizationListener = authorizationListener;
        init();
    }

    private void init() {

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must run before this call, or Android throws.
        this.setContentView(R.layout.dialog_exit);
        activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(lp);

        upgrade_desc_tv = (TextView) this.findViewById(R.id.upgrade_desc_tv);
        confirm = (Button) this.findViewById(R.id.confirm);
        cancel = (Button) this.findViewById(R.id.cancel);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        this.setCanceledOnTouchOutside(true);

        // This prompt replaces whatever text the dialog_exit layout holds in this view.
        upgrade_desc_tv.setText("确认要对该用户授权吗？");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // The dialog is dismissed first, so it is already closing when the callback runs,
                // even if the callback opens other UI.
                dismiss();
                // The listener may be null; confirm then only closes the dialog.
                if (authorizationListener != null) {
                    authorizationListener.authorizationRequest();
                }
                break;
            case R.id.cancel:
                // cancel() is used rather than dismiss(), so any OnCancelListener the caller set
                // fires, the same as on a tap outside.
                cancel();
                break;
        }

    }

}
