package app.bellatro.cn.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.listener.MyPurchaseOperttionListener;
import app.bellatro.cn.services.model.entity.PurchaseEntity;

/**
 * 删除采购确认dialog. Confirm hands the purchase to the listener with operation 3 (delete); the
 * listener sends the delete request.
 */
public class PurchaseDeleteDialog extends Dialog implements android.view.View.OnClickListener {
    private MyPurchaseOperttionListener listener;
    private PurchaseEntity purchaseEntity;

    protected Button confirm;
    private Button cancel;

    private TextView upgrade_desc_tv;

    public PurchaseDeleteDialog(Context context, MyPurchaseOperttionListener listener, PurchaseEntity purchaseEntity) {
        super(context, R.style.CustomDialogTheme);
        this.listener = listener;
        this.purchaseEntity = purchaseEntity;
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        confirm = (Button) findViewById(R.id.confirm);
        cancel = (Button) findViewById(R.id.cancel);

        upgrade_desc_tv = (TextView) findViewById(R.id.upgrade_desc_tv);

        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);

        setCanceledOnTouchOutside(true);

        upgrade_desc_tv.setText("确定要删除该采购吗？");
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
                    listener.purchaseOperation(purchaseEntity, 3);
                }
                break;
            default:
                break;
        }

    }

}
