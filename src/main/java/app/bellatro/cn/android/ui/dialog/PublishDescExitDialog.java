/*
 * Centered dialog asking whether to leave without saving edits. The message is a fixed default
 * unless the second constructor is given a nonzero string resource id. Confirm closes the dialog
 * and then calls the listener with result 0. Cancel or a touch outside only closes it.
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

public class PublishDescExitDialog extends Dialog implements android.view.View.OnClickListener {
    private Activity activity;
    private PublishDescExitActionListener listener;
    /**
     * Zero means no custom message. The field initializer runs before the constructor body, so the
     * two-argument constructor leaves it at 0 when init reads it.
     */
    private int textId = 0;

    protected Button confirm;
    private Button cancel;

    public PublishDescExitDialog(Activity activity, PublishDescExitActionListener listener) {
        super(activity, R.style.CustomDialogTheme);
        this.activity = activity;
        this.listener = listener;
        init();
    }

    public PublishDescExitDialog(Activity activity, PublishDescExitActionListener listener, int textId) {
        super(activity, R.style.CustomDialogTheme);
        this.activity = activity;
        this.listener = listener;
        this.textId = textId;
        // textId is set before init so that init can read it.
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit_publish);
        activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        confirm = (Button) findViewById(R.id.confirm);
        cancel = (Button) findViewById(R.id.cancel);

        TextView upgrade_desc_tv = (TextView) findViewById(R.id.upgrade_desc_tv);
        upgrade_desc_tv.setText("编辑的内容还未保存，确定要退出吗？");
        // A nonzero id replaces the default text. 0 counts as absent, since valid resource ids are
        // nonzero.
        if(textId != 0) {
            upgrade_desc_tv.setText(textId);
        }
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);

        setCanceledOnTouchOutside(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                cancel();
                break;
            case R.id.confirm:
                dismiss();
                if (listener != null) {
                    // The result passed here is always 0.
                    listener.onExitAction(0);
                }
                break;
            default:
                break;
        }

    }

    public static interface PublishDescExitActionListener {
        public void onExitAction(int result);
    }

}
