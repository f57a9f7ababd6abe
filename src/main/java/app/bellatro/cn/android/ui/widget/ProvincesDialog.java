/*
 * Lists provinces in a dialog. Building the view starts a network request; a successful
 * ProvincesResponse is cached through AreaHelper and bound to a ProvincesAdpter that reports taps
 * back to this dialog. A tap closes the dialog and relays the chosen id and name to the caller's
 * listener, if one was given. The list stays empty until a response arrives and also stays empty
 * after a failure.
 */
package app.bellatro.cn.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.adapter.ProvincesAdpter;
import app.bellatro.cn.android.ui.listener.ProvincesChangeListener;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.area.AreaHelper;
import app.bellatro.cn.services.area.ProvincesRequest;
import app.bellatro.cn.services.model.response.ProvincesResponse;

import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.IResponseHandler;

public class ProvincesDialog extends Dialog implements IResponseHandler,ProvincesChangeListener {
	private Context context;
	private ProvincesAdpter mAdapter;
	private ListView category_listview;
	private ProvincesChangeListener provincesChangeListener=null;
	public ProvincesDialog(Context context,ProvincesChangeListener provincesChangeListener) {
		super(context);
		this.context=context;
		this.provincesChangeListener=provincesChangeListener;
		init(context);
	}

	private void init(Context context) {
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.dialog_category);
		 context.getResources().getDisplayMetrics();
		 WindowManager.LayoutParams lp = getWindow().getAttributes();
		 lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
		 lp.gravity=Gravity.CENTER;
		 getWindow().setAttributes(lp);
		 category_listview=(ListView)findViewById(R.id.category_listview);
		 // This runs from the constructor, so the request is sent as soon as the dialog is
		 // created, even if it is never shown.
		 requestData();
		 
	}

	
	private void requestData() {
		ProvincesRequest request = new ProvincesRequest(this);
		request.start(new ResponseListener(this, true));
	}
	@Override
	public void handleSuccessResponse(BaseResponse baseRes) {
		if (baseRes instanceof ProvincesResponse) {
			AreaHelper.cacheProvincesResponse((ProvincesResponse)baseRes);
			// The adapter gets this dialog as its listener, so a row tap arrives at
			// provincesChange below.
			mAdapter = new ProvincesAdpter(context,this);
			mAdapter.setData(((ProvincesResponse)baseRes).data);
			category_listview.setAdapter(mAdapter);
		}
		
	}

	@Override
	public void handleFailureResponse(String errMsg) {
		
	}

	@Override
	public void provincesChange(int provincesId, String name) {
	   // The dialog is dismissed before the result is relayed, so the caller's callback runs while
	   // this dialog is already closing.
	   this.dismiss();
	   if(provincesChangeListener!=null){
		  provincesChangeListener.provincesChange(provincesId, name);
	   }
		
		
	}

	
	


}
