/*
 * Asks the user to confirm pushing one purchase. It reuses the exit-dialog layout, shows the
 * purchase title as the body text and relabels the confirm button. Confirming hands the entity to
 * the listener's myPurchaseSelect and closes the dialog; cancelling only closes it.
 */
package app.bellatro.cn.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.listener.MyPurchaseChangeListener;
import app.bellatro.cn.services.model.entity.PurchaseEntity;

public class PurchaserSendMessageDialog extends Dialog {

	private Button confirm;
	private Button cancel;
	private TextView title_tv;
	private TextView upgrade_desc_tv;
	private TextView title;

	private MyPurchaseChangeListener myPurchaseChangeListener;
	private PurchaseEntity purchaseEntity;
	public PurchaserSendMessageDialog(Context context,MyPurchaseChangeListener myPurchaseChangeListener,PurchaseEntity purchaseEntity) {
		super(context, R.style.UnitDialogTheme);
		this.myPurchaseChangeListener=myPurchaseChangeListener;
		this.purchaseEntity=purchaseEntity;
		init(context);
		// setListener needs the confirm and cancel buttons that init looks up, so init must run
		// first.
		setListener();
	}

	private void init(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_exit);
		context.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
		upgrade_desc_tv = (TextView) findViewById(R.id.upgrade_desc_tv);
		title_tv=(TextView)findViewById(R.id.title_tv) ;
		confirm = (Button) findViewById(R.id.confirm);
		cancel = (Button) findViewById(R.id.cancel);
		confirm.setText("推送");
		// This reads purchaseEntity, which the constructor assigns before calling init; swapping
		// those two steps would dereference null here.
		upgrade_desc_tv.setText(purchaseEntity.title);
	}

	private void setListener() {
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener is called without a null check, so callers must pass a non-null
				// one.
				myPurchaseChangeListener.myPurchaseSelect(purchaseEntity);
				dismiss();

			}
		});   

	}

}
