package app.bellatro.cn.android.ui.dialog;

import android.content.Context;

import app.bellatro.cn.android.ui.listener.MyGoodsOperttionListener;
import app.bellatro.cn.services.model.entity.GoodsEntity;

/**
 * 删除商品确认dialog. Confirm closes the dialog and hands the entity to the listener with operation 3
 * (delete); cancel only closes it.
 */
public class GoodDeleteDialog extends ExitDialog {

    public GoodDeleteDialog(Context context, final MyGoodsOperttionListener listener, final GoodsEntity goodsEntity) {
        super(context, new OnExitActionListener() {
            @Override
            public void onExitAction() {
                if (listener != null) {
                    listener.goodsOperation(goodsEntity, 3);
                }
            }
        }, "确定要删除该产品吗？");
    }
}
