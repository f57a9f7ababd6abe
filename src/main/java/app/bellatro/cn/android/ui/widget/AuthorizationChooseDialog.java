/*
 * Centered, title-less dialog that offers three text options. Tapping an option reports its fixed
 * number (1, 2 or 3) and its displayed text to the AuthorizationChangeListener, then closes the
 * dialog.
 */
package app.bellatro.cn.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.listener.AuthorizationChangeListener;

/**
 * 为店员选择账号dialog
 */
public class AuthorizationChooseDialog extends Dialog {
    private TextView auth1, auth2, auth3;
    private AuthorizationChangeListener authorizationChangeListener;

    public AuthorizationChooseDialog(Context context, AuthorizationChangeListener authorizationChangeListener) {
        super(context, R.style.UnitDialogTheme);
        this.authorizationChangeListener = authorizationChangeListener;
        // init must run before setListener, because the auth1 to auth3 fields stay null until init
        // sets the content view and looks the views up.
        init(context);
        setListener();
    }

    private void init(Context context) {
        // requestWindowFeature has to come before setContentView; Android throws if content was
        // already added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_authorzation);
        context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The height wraps the layout's content, while the width keeps whatever the dialog theme
        // gives it.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(lp);
        auth1 = (TextView) this.findViewById(R.id.auth1);
        auth2 = (TextView) this.findViewById(R.id.auth2);
        auth3 = (TextView) this.findViewById(R.id.auth3);
    }


    private void setListener() {
        // Each option sends a hardcoded number tied to its view id, so moving the TextViews around
        // in the layout changes the order on screen but not the number reported.
        auth1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The listener is used without a null check, so a null listener passed to the
                // constructor throws here when an option is tapped.
                authorizationChangeListener.authorizationChange(1, auth1.getText().toString());
                dismiss();

            }
        });

        auth2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                authorizationChangeListener.authorizationChange(2, auth2.getText().toString());

                dismiss();

            }
        });

        auth3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                authorizationChangeListener.authorizationChange(3, auth3.getText().toString());

                dismiss();

            }
        });

    }

}
