/*
 * Confirmation dialog that shows a goods entity's image and title. Confirm hands the entity to
 * MyGoodsChangeListener.myGooodSelect and closes the dialog; cancel only closes it.
 */
package app.bellatro.cn.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.listener.MyGoodsChangeListener;
import app.bellatro.cn.services.model.entity.GoodsEntity;

import com.android.volley.toolbox.NetworkImageView;

import org.hm.aloha.framework.network.RequestManager;

/**
 * 发送商品消息dialog
 */
public class GoodsSendMessageDialog extends Dialog {
    private Button cancel;
    private Button confirm;
    private NetworkImageView goods_img;
    private TextView upgrade_desc_tv;
    private TextView title;
    private MyGoodsChangeListener myGoodsChangeListener;
    private GoodsEntity goodsEntity;

    public GoodsSendMessageDialog(Context context, MyGoodsChangeListener myGoodsChangeListener, GoodsEntity goodsEntity) {
        super(context, R.style.UnitDialogTheme);
        this.myGoodsChangeListener = myGoodsChangeListener;
        // goodsEntity must be set before init, because init reads its images and title.
        this.goodsEntity = goodsEntity;
        init(context);
        setListener();
    }

    private void init(Context context) {

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_goods_send_message);
        context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(lp);

        goods_img = (NetworkImageView) this.findViewById(R.id.goods_img);
        upgrade_desc_tv = (TextView) this.findViewById(R.id.upgrade_desc_tv);
        confirm = (Button) this.findViewById(R.id.confirm);
        cancel = (Button) this.findViewById(R.id.cancel);

        // Passes the entity's images value and the details_moren drawable to RequestManager for
        // the network image view.
        RequestManager.setImageUrl(goodsEntity.images, goods_img, R.drawable.details_moren);

        // The title goes into upgrade_desc_tv, the description view of the layout.
        upgrade_desc_tv.setText(goodsEntity.title);
    }


    private void setListener() {
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The callback runs before dismiss. A null listener from the constructor throws
                // here.
                myGoodsChangeListener.myGooodSelect(goodsEntity);
                dismiss();
            }
        });

    }

}
