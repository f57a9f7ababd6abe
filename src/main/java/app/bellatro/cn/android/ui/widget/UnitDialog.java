/*
 * Shows a list of units from a UnitAdpter that reports taps back to this dialog. The dialog then
 * relays the unit type, with the position given at construction, to the caller's listener.
 */
package app.bellatro.cn.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.adapter.UnitAdpter;
import app.bellatro.cn.android.ui.listener.UnitChangeListener;

public class UnitDialog extends Dialog implements UnitChangeListener {
	private Context context;
	private ListView category_listview;
	private UnitChangeListener unitChangeListener;
	private int postion;

	public UnitDialog(Context context, UnitChangeListener unitChangeListener,
			int postion) {
		super(context, R.style.UnitDialogTheme);
		this.context = context;
		this.unitChangeListener = unitChangeListener;
		this.postion = postion;
		init(context);
		setListener();
	}

	private void init(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_category);
		context.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
		category_listview = (ListView) findViewById(R.id.category_listview);
		UnitAdpter unitAdpter = new UnitAdpter(context, this);
		// No data is passed in here, so the list's contents come entirely from UnitAdpter.
		category_listview.setAdapter(unitAdpter);
	}

	private void setListener() {

	}

	@Override
	public void unitChange(String unitType,int postionTmp) {
		// With a null listener, a tap neither reports nor dismisses, and the dialog stays open.
		// The adapter's postionTmp is ignored in favour of the stored postion.
		if (unitChangeListener != null) {
			unitChangeListener.unitChange(unitType, postion);
			this.dismiss();
		}

	}

}
