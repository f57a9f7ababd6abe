/*
 * Builds the footer shown under search results, which offers links to publish a purchase or
 * publish goods. generateView picks the texts and the order of the links from the search type. The
 * two static listener classes hold the login and profile checks, so either one can be attached to
 * either link.
 */
package app.bellatro.cn.android.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.activity.LoginActivity;
import app.bellatro.cn.android.ui.activity.MyBasicSettingActivity;
import app.bellatro.cn.android.ui.activity.ProductPublishActivity;
import app.bellatro.cn.android.ui.activity.PurchasePublishActivity;
import app.bellatro.cn.android.ui.dialog.CustomTipDialog;
import app.bellatro.cn.services.user.UserHelper;

import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.android.ui.util.ViewHolder;

public class SearchBottomViewGenerator {

	public static View generateView(LayoutInflater inflater, int searchType, boolean isContainData) {
		View searchBottomView = inflater.inflate(R.layout.widget_search_bottom, null);

		View no_more_result_ll = ViewHolder.get(searchBottomView, R.id.no_more_result_ll);
		// When the search returned nothing, the no-more-results block is hidden and only the
		// publish prompts remain.
		if (!isContainData) {
			no_more_result_ll.setVisibility(View.GONE);
		}
		TextView search_bottom_tip1 = (TextView) ViewHolder.get(searchBottomView, R.id.search_bottom_tip1);
		TextView search_bottom_jump1 = (TextView) ViewHolder.get(searchBottomView, R.id.search_bottom_jump1);
		TextView search_bottom_tip2 = (TextView) ViewHolder.get(searchBottomView, R.id.search_bottom_tip2);
		TextView search_bottom_jump2 = (TextView) ViewHolder.get(searchBottomView, R.id.search_bottom_jump2);
		// search type 1: purchase search
		if(1 == searchType){
			search_bottom_tip1.setText(R.string.no_fit_purchase);
			search_bottom_tip2.setText(R.string.i_want_purchase);
			search_bottom_jump1.setText(R.string.my_goods_empty_jump);
			search_bottom_jump2.setText(R.string.my_purchase_empty_jump);
			
			search_bottom_jump1.setOnClickListener(new PublishGoodsClickListener());
			search_bottom_jump2.setOnClickListener(new PublishPurchaseClickListener());
		
		}else{
			// This branch is reached for any searchType other than 1. Compared with type 1, the
			// two links swap places: here the purchase link comes first and the goods link second.
			search_bottom_tip1.setText(R.string.no_fit_goods);
			search_bottom_tip2.setText(R.string.i_have_goods);
			search_bottom_jump1.setText(R.string.my_purchase_empty_jump);
			search_bottom_jump2.setText(R.string.my_goods_empty_jump);
			
			search_bottom_jump1.setOnClickListener(new PublishPurchaseClickListener());
			search_bottom_jump2.setOnClickListener(new PublishGoodsClickListener());
		}
		return searchBottomView;
	}
	
	
	public static class PublishPurchaseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A null login response counts as logged out: a toast is shown and the login screen
			// opens instead of the publish screen.
			if (UserHelper.getUserLoginResponse() == null) {
				ToastHelper.toastShort(R.string.no_login_tip);
				LoginActivity.launch(v.getContext());
			} else {
				PurchasePublishActivity.launch(v.getContext());
			}
		}
	}
	
	public static class PublishGoodsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final Context ctx = v.getContext();
			// There are three outcomes: a user who is not logged in goes to login, a logged-in
			// user with incomplete basic info sees a tip dialog, and only a complete profile
			// reaches the goods publish screen.
			if (UserHelper.getUserLoginResponse() == null) {
				ToastHelper.toastShort(R.string.no_login_tip);
				LoginActivity.launch(ctx);
			} else if (UserHelper.isUserBasicInfoComplete() == false) {
				final CustomTipDialog dialog = new CustomTipDialog(ctx, ctx.getString(R.string.tip),
						ctx.getString(R.string.release_goods_tips), ctx.getString(R.string.complete_info),
						ctx.getString(R.string.cancel));
				// Confirming opens the basic-settings screen and closes the tip. ctx is declared
				// final so this inner listener can capture it.
				dialog.setConfirmOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						MyBasicSettingActivity.launch(ctx);
						dialog.dismiss();
					}
				});
				dialog.show();
			} else {
				ProductPublishActivity.launch(ctx);
			}
		}
	}

}
