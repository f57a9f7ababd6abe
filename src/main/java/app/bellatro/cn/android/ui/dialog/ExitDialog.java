/*
 * Shows a centred, title-less two-button confirmation. The constructors differ only in the
 * question shown: the default text, a caller's CharSequence (used by the delete dialogs through
 * the protected one), or a string resource. Each constructor stores its fields and then calls
 * init, which wires both buttons to onClick.
 */
package app.bellatro.cn.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.bellatro.cn.R;

/**
 * 退出确认dialog. Confirm closes the dialog and then calls onExitAction; cancel only closes it.
 */
public class ExitDialog extends Dialog implements android.view.View.OnClickListener {
    private OnExitActionListener listener;
    /**
     * A value of 0 means no resource was given; any other value replaces text in init.
     */
    private int textId = 0;
    private CharSequence text = "确定要退出吗？";

    protected Button confirm;
    private Button cancel;

    public ExitDialog(Activity activity, OnExitActionListener listener) {
        super(activity, R.style.CustomDialogTheme);
        this.listener = listener;
        // init runs last because it reads text and textId; setting either field afterwards would
        // leave the default question shown.
        init();
    }

    /**
     * A confirmation that asks text instead of the default question (the delete dialogs).
     */
    protected ExitDialog(Context context, OnExitActionListener listener, CharSequence text) {
        super(context, R.style.CustomDialogTheme);
        this.listener = listener;
        this.text = text;
        init();
    }

    /**
     * textId is a string resource shown instead of the default question.
     */
    public ExitDialog(Activity activity, OnExitActionListener listener, int textId) {
        super(activity, R.style.CustomDialogTheme);
        this.listener = listener;
        this.textId = textId;
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit);
        // Only height and gravity are changed; the rest of the window attributes come from
        // CustomDialogTheme.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        confirm = (Button) findViewById(R.id.confirm);
        cancel = (Button) findViewById(R.id.cancel);

        TextView upgrade_desc_tv = (TextView) findViewById(R.id.upgrade_desc_tv);
        upgrade_desc_tv.setText(text);
        // The CharSequence is set first and a non-zero resource overrides it, so the resource
        // constructor shows its string.
        if (textId != 0) {
            upgrade_desc_tv.setText(textId);
        }
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // A touch outside cancels like the cancel button, and the listener is not called.
        setCanceledOnTouchOutside(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                cancel();
                break;
            case R.id.confirm:
                // The dialog is closed before the callback runs. With a null listener, confirm
                // only closes it.
                dismiss();
                if (listener != null) {
                    listener.onExitAction();
                }
                break;
            default:
                break;
        }

    }

    public static interface OnExitActionListener {
        public void onExitAction();
    }

}
