package app.bellatro.cn.android.ui.dialog;

import android.content.Context;

import app.bellatro.cn.android.ui.listener.MyPurchaseOperttionListener;
import app.bellatro.cn.services.model.entity.PurchaseEntity;

/**
 * 删除采购确认dialog. Confirm closes the dialog and hands the entity to the listener with operation 3
 * (delete); cancel only closes it.
 */
public class PurchaseDeleteDialog extends ExitDialog {

    public PurchaseDeleteDialog(Context context, final MyPurchaseOperttionListener listener, final PurchaseEntity purchaseEntity) {
        super(context, new OnExitActionListener() {
            @Override
            public void onExitAction() {
                if (listener != null) {
                    listener.purchaseOperation(purchaseEntity, 3);
                }
            }
        }, "确定要删除该采购吗？");
    }
}
