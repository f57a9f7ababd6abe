/*
 * Centered prompt showing a message resource, with two buttons that send the user to login or
 * registration. The confirm button launches LoginActivity and the cancel button launches
 * RegisterActivity, each from the activity given to the constructor, and then the dialog closes.
 * Touching outside closes it without launching anything.
 */
package app.bellatro.cn.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.activity.LoginActivity;
import app.bellatro.cn.android.ui.activity.RegisterActivity;

public class LoginOrRegisterDialog extends Dialog implements android.view.View.OnClickListener {
    private Activity activity;
    /**
     * String resource id shown as the message. It must be a valid resource, because setText(int)
     * looks it up.
     */
    private int messageId;

    protected Button confirm;
    private Button cancel;

    private TextView upgrade_desc_tv;

    public LoginOrRegisterDialog(Activity activity, int messageId) {
        super(activity, R.style.CustomDialogTheme);
        this.activity = activity;
        this.messageId = messageId;
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login_register);
        activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        upgrade_desc_tv = (TextView) findViewById(R.id.upgrade_desc_tv);
        upgrade_desc_tv.setText(messageId);

        confirm = (Button) findViewById(R.id.confirm);
        cancel = (Button) findViewById(R.id.cancel);

        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);

        setCanceledOnTouchOutside(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // The cancel-id button opens registration rather than only dismissing; cancel()
                // then closes the dialog.
                RegisterActivity.launch(activity);
                cancel();
                break;
            case R.id.confirm:
                // The launch happens before dismiss and uses the stored activity as the launching
                // context.
                LoginActivity.launch(activity);
                dismiss();
                break;
            default:
                break;
        }
    }

}
