/*
 * Shows a centered action menu for one purchase entity and turns each tapped entry into a screen
 * launch, a nested delete dialog, or a numeric operation code passed to the supplied listener
 * together with the entity. The constructor sets the toggle entry's label and visibility from the
 * entity's auditStatus and purchaseStatus, and the click handlers re-read those same two fields,
 * so the two places must agree. Every handler closes this dialog after acting, except the edit
 * entry when it only shows a toast.
 */
package app.bellatro.cn.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.activity.PurchaseDetailActivity;
import app.bellatro.cn.android.ui.dialog.PurchaseDeleteDialog;
import app.bellatro.cn.android.ui.listener.MyPurchaseOperttionListener;
import app.bellatro.cn.services.model.entity.PurchaseEntity;

import org.hm.aloha.android.ui.util.ToastHelper;

public class MyPurchaseOpertionDialog extends Dialog {

	private Context context;
	private TextView review_tv;
	private TextView edit_tv;
	private TextView purchaseinfo_tv;
	private TextView delete_tv;
	private TextView down_or_up_tv;
	private View cancle_iv;
	private PurchaseEntity purchaseEntity;
	/**
	 * No handler below checks this for null; the edit, info and toggle entries call it directly.
	 */
	private MyPurchaseOperttionListener myPurchaseOperttionListener=null;

	public MyPurchaseOpertionDialog(Context context,PurchaseEntity purchaseEntity,MyPurchaseOperttionListener myPurchaseOperttionListener) {
		super(context, R.style.UnitDialogTheme);
		this.myPurchaseOperttionListener=myPurchaseOperttionListener;
		this.purchaseEntity=purchaseEntity;
		this.context = context;
		// init must run before setListener, because setListener attaches click handlers to the
		// views that init looks up.
		init(context);
		setListener();
	}

	private void init(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_goods_operation_);
		context.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
		review_tv = (TextView) findViewById(R.id.review_tv);
		edit_tv = (TextView) findViewById(R.id.edit_tv);
		purchaseinfo_tv = (TextView) findViewById(R.id.purchaseinfo_tv);
		down_or_up_tv = (TextView) findViewById(R.id.down_or_up_tv);
		delete_tv = (TextView) findViewById(R.id.delete_tv);
		cancle_iv = findViewById(R.id.cancle_iv);
		// Worked cases: auditStatus 1 with purchaseStatus 1 shows the stop label, auditStatus 1
		// with purchaseStatus 2 shows the start label, and auditStatus 1 with purchaseStatus 3
		// hides the entry; any other auditStatus hides it.
		int auditStatus=purchaseEntity.auditStatus;
		int purchaseStatus=purchaseEntity.purchaseStatus;
		if(auditStatus==1){
			if(purchaseStatus==3){
				down_or_up_tv.setVisibility(View.GONE);
			}else{
				if(purchaseStatus==1){
					down_or_up_tv.setText("停止采购");
				}else {
					down_or_up_tv.setText("开始采购");
				}
			}

		}else{
			down_or_up_tv.setVisibility(View.GONE);
		}

		
	}
	private boolean isUpState(PurchaseEntity purchaseEntity) {
		return true;
	}
	private void setListener() {
		review_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PurchaseDetailActivity.launch(context, purchaseEntity.id + "");
				dismiss();
			}
		});
		edit_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// auditStatus 0 blocks editing with a toast and leaves the dialog open; every
				// other value forwards code 4 and closes.
				int auditStatus=purchaseEntity.auditStatus;
				if(auditStatus==0){
					ToastHelper.toastShort(getOwnerActivity(), "审核中不能修改");
				}else{
					myPurchaseOperttionListener.purchaseOperation(purchaseEntity,4);
					dismiss();
				}
				
			}
		});

		purchaseinfo_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myPurchaseOperttionListener.purchaseOperation(purchaseEntity,5);
				dismiss();
			}
		});
		down_or_up_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int auditStatus=purchaseEntity.auditStatus;
				int purchaseStatus=purchaseEntity.purchaseStatus;
				// Mirrors the label chosen in init: purchaseStatus 1 (the stop label) sends code
				// 2, and anything else sends code 1. The dialog closes whether or not a code was
				// sent.
				if(auditStatus==1){
					if(purchaseStatus==1){
						myPurchaseOperttionListener.purchaseOperation(purchaseEntity,2);
					}else{
						myPurchaseOperttionListener.purchaseOperation(purchaseEntity,1);
					}
				}
				dismiss();
			}
		});
		delete_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // The delete dialog receives the same listener and entity, so that dialog reports
				 // the outcome; this menu closes right after showing it.
				 PurchaseDeleteDialog purchaseDeleteDialog =new PurchaseDeleteDialog(context, myPurchaseOperttionListener, purchaseEntity);
				 purchaseDeleteDialog.show();
				 dismiss();
			}
		});
		cancle_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
