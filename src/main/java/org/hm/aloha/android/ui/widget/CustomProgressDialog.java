/*
 * Progress dialog with no title bar. createDialog builds it through a themed private constructor
 * and an inflated progress layout centered in the window. The public constructor sets neither
 * theme nor layout. setMessage therefore only finds its text view when the content contains that
 * id, as it does with createDialog.
 */
package org.hm.aloha.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.bellatro.cn.R;

import org.hm.aloha.android.AlohaApplication;

public class CustomProgressDialog extends Dialog {
    public CustomProgressDialog(Context context) {
        super(context);
    }

    private CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        // requestWindowFeature has to run before setContentView, which createDialog calls
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.customprogressdialog);

        View contentView = getContentView(context);

        if (contentView != null) {
            dialog.setContentView(getContentView(context));
            // Gravity is changed on the window attributes after content is attached, which centers
            // the dialog.
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        }

        return dialog;
    }

    public static View getContentView(Context context) {
        // Inflates with the application context and a null root, so the layout's root parameters
        // are not applied against any parent.
        LayoutInflater inflater = (LayoutInflater) AlohaApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mContentView = inflater.inflate(R.layout.dialog_custom_progress, null);
        return mContentView;
    }

    public void setMessage(String strMessage) {
        TextView tvMsg = (TextView) findViewById(R.id.customprogressdialog_tv_msg);

        // Null when the content lacks the message view; the call then does nothing.
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
    }
}
