/*
 * Centered confirmation dialog for deleting one image, which remembers the image position passed
 * in. Confirm closes the dialog and then hands that position to the ImageDeleteListener. Cancel or
 * a touch outside only closes it.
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
import app.bellatro.cn.android.ui.listener.ImageDeleteListener;

public class ImageDeleteDialog extends Dialog implements android.view.View.OnClickListener {
    private Activity activity;
    /**
     * Position of the image to delete, passed back unchanged to listener.deleteImage.
     */
    private int postion;
    private ImageDeleteListener listener;

    protected Button confirm;
    private Button cancel;

    private TextView upgrade_desc_tv;

    public ImageDeleteDialog(Activity activity, ImageDeleteListener listener, int postion) {
        super(activity, R.style.CustomDialogTheme);
        this.activity = activity;
        this.listener = listener;
        this.postion = postion;
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the dialog_exit layout, and the description text is overwritten below.
        setContentView(R.layout.dialog_exit);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        confirm = (Button)findViewById(R.id.confirm);
        cancel = (Button)findViewById(R.id.cancel);

        upgrade_desc_tv = (TextView)findViewById(R.id.upgrade_desc_tv);

        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);

        setCanceledOnTouchOutside(true);

        upgrade_desc_tv.setText("确定要删除该图片吗？");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                cancel();
                break;
            case R.id.confirm:
                // Dismisses before calling the listener, so the dialog is already closing when the
                // deletion runs. With a null listener it only closes.
                dismiss();
                if(listener != null) {
                    listener.deleteImage(postion);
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
