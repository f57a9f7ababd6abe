/*
 * Action menu for one goods entity: preview, edit, purchase info, a listing toggle, delete and
 * close. init sets the toggle's visibility and label from auditStatus and saleStatus, and the
 * click handlers check the same fields again before choosing an operation code for
 * MyGoodsOperttionListener.goodsOperation. Preview launches GoodsDetailActivity directly, and
 * delete hands off to a GoodDeleteDialog.
 */
package app.bellatro.cn.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.activity.GoodsDetailActivity;
import app.bellatro.cn.android.ui.dialog.GoodDeleteDialog;
import app.bellatro.cn.android.ui.listener.MyGoodsOperttionListener;
import app.bellatro.cn.services.model.entity.GoodsEntity;

import org.hm.aloha.android.ui.util.ToastHelper;

/**
 * 我的商品操作dialog
 */
public class MyGoodsOperationDialog extends Dialog {
    private TextView review_tv, edit_tv, purchaseinfo_tv, down_or_up_tv, delete_tv;
    private MyGoodsOperttionListener myGoodsOperttionListener = null;
    private GoodsEntity goodsEntity;
    private View cancle_iv;
    private Context context;

    public MyGoodsOperationDialog(Context context, GoodsEntity goodsEntity, MyGoodsOperttionListener myGoodsOperttionListener) {
        super(context, R.style.UnitDialogTheme);
        this.myGoodsOperttionListener = myGoodsOperttionListener;
        this.goodsEntity = goodsEntity;
        // The context is kept for the click handlers, which launch an activity and a second dialog
        // from it.
        this.context = context;
        init(context);
        setListener();
    }

    private void init(Context context) {

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_goods_operation_);
        context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(lp);
        // A tap outside closes the dialog without any listener call.
        this.setCanceledOnTouchOutside(true);
        review_tv = (TextView) this.findViewById(R.id.review_tv);
        edit_tv = (TextView) this.findViewById(R.id.edit_tv);
        purchaseinfo_tv = (TextView) this.findViewById(R.id.purchaseinfo_tv);
        down_or_up_tv = (TextView) this.findViewById(R.id.down_or_up_tv);
        delete_tv = (TextView) this.findViewById(R.id.delete_tv);
        cancle_iv = (View) this.findViewById(R.id.cancle_iv);
        // The toggle is shown only when auditStatus is 2. Within that, saleStatus 5 also hides it,
        // saleStatus 1 labels it 下架, and any other value labels it 上架.
        if (goodsEntity.auditStatus == 2) {// 审核通过
            if (goodsEntity.saleStatus == 5) {
                down_or_up_tv.setVisibility(View.GONE);
            } else if (goodsEntity.saleStatus == 1) {
                down_or_up_tv.setText("下架");
            } else {
                down_or_up_tv.setText("上架");
            }
        } else {
            down_or_up_tv.setVisibility(View.GONE);

        }
    }

    private boolean isUpState(GoodsEntity goodsEntity) {

        return true;
    }

    private void setListener() {
        review_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The id is turned into a String by concatenation, so 42 becomes "42".
                GoodsDetailActivity.launch(context, goodsEntity.id + "");
                dismiss();

            }
        });

        edit_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // auditStatus 1 blocks editing with a toast and leaves the dialog open; any other
                // value sends code 4 and closes.
                if (goodsEntity.auditStatus == 1) {
                    ToastHelper.toastShort("审核中不能修改");
                } else {
                    myGoodsOperttionListener.goodsOperation(goodsEntity, 4);
                    dismiss();
                }

            }
        });

        purchaseinfo_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Purchase info sends code 5 in every audit state.
                myGoodsOperttionListener.goodsOperation(goodsEntity, 5);
                dismiss();

            }
        });

        down_or_up_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (goodsEntity.auditStatus == 2) {
                    // saleStatus 1 sends code 2 and other values send 1, which matches the label
                    // set in init. saleStatus 5 never gets here, because the toggle is hidden in
                    // that case.
                    if (goodsEntity.saleStatus == 1) {
                        myGoodsOperttionListener.goodsOperation(goodsEntity, 2);

                    } else {
                        myGoodsOperttionListener.goodsOperation(goodsEntity, 1);
                    }
                }
                // The dialog closes even when auditStatus is not 2 and no code was sent; the
                // toggle is hidden in that state anyway.
                dismiss();
            }
        });

        delete_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The same listener and entity are passed on to the delete confirmation, which is
                // shown before this dialog closes.
                GoodDeleteDialog goodDeleteDialog = new GoodDeleteDialog(context, myGoodsOperttionListener, goodsEntity);
                goodDeleteDialog.show();
                dismiss();
            }
        });

        cancle_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The close icon only dismisses the dialog and sends nothing to the listener.
                dismiss();
            }
        });
    }

}
