/*
 * "More" menu screen: a two-row list for about and app update, plus a logout button. Each list row
 * takes its id from listitemids and uses the activity as its click listener, so row taps and the
 * logout tap all arrive in onClick and are dispatched by view id. Logout asks for confirmation
 * through ExitDialog, whose confirmation calls onExitAction to clear the session and return to the
 * login screen.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.BellatroApp;
import app.bellatro.cn.android.ui.dialog.ExitDialog;
import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.settings.UpdatesHelper;
import app.bellatro.cn.services.user.UserHelper;
import app.bellatro.cn.services.user.UserLogoutRequest;

import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.android.ui.util.ViewHolder;
import org.hm.aloha.framework.util.AppinfoUtils;

public class MineMoreActivity extends TitleBarActivity implements
		ExitDialog.OnExitActionListener {


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MineMoreActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MineMoreActivity");
		MobclickAgent.onPause(this);
	}

	public static void launch(Context context) {
		if (context != null) {
			context.startActivity(buildIntent(context));
		}
	}

	public static Intent buildIntent(Context context) {
		Intent intent = new Intent(context, MineMoreActivity.class);
		// Puts the localized text of R.string.more under the key "title".
		intent.putExtra("title", context.getText(R.string.more));
		return intent;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_mine_more;
	}

	private ListView content_lv;
	private View user_logout_tv;

	private MineMoreAdapter mAdapter;

	/**
	 * The three arrays are parallel: position i in each describes the same row. getCount uses the
	 * length of listitemids, so all three must keep the same length and order.
	 */
	private int[] listitemids = new int[] { R.id.mine_more_about,
			R.id.mine_more_app_update };
	private int[] listitemdrawables = new int[] { R.drawable.person_more_02,
			R.drawable.person_more_03 };
	private int[] listitemtexts = new int[] { R.string.about,
			R.string.app_update };

	@Override
	protected void initViews() {
		super.initViews();

		user_logout_tv = findViewById(R.id.user_logout_tv);
		content_lv = (ListView) findViewById(R.id.content_lv);

	}

	@Override
	protected void initData() {
		super.initData();

		mAdapter = new MineMoreAdapter();
		content_lv.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		onDataLoadFinished();
	}

	@Override
	protected void setListener() {
		super.setListener();

		// Without a cached login response the logout view is disabled and gets no listener, so
		// logout can only be reached while logged in. This is decided once, when listeners are set
		// up.
		if (UserHelper.getUserLoginResponse() == null) {
			user_logout_tv.setEnabled(false);
		} else {
			user_logout_tv.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_more_feedback:
			ToastHelper.toastShort("意见反馈正在施工");
			break;
		case R.id.mine_more_about:
			MobclickAgent.onEvent(mActivity, "11801");
			// The about page is a web page on the configured web server, shown in WebActivity.
			String url = NetworkConstants.WEB_SERVER_URL + "/web/aboutus";
			WebActivity.launch(this, "关于我们", url);
			break;
		case R.id.mine_more_app_update:
			MobclickAgent.onEvent(mActivity, "11802");
			ToastHelper.toastShort("正在检查更新，请稍候！");
			new UpdatesHelper(this).checkUpdates(true);
			break;
		case R.id.user_logout_tv:
			MobclickAgent.onEvent(mActivity, "11803");
			ExitDialog exitDialog = new ExitDialog(this, this);
			exitDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onExitAction() {

		// The logout request is sent with no activity-bound listener, and local login data is
		// cleared at once without waiting for the reply, so the user is logged out locally even if
		// the request fails.
		UserLogoutRequest userLogoutRequest = new UserLogoutRequest(
				BellatroApp.getInstance());
		userLogoutRequest.start(new ResponseListener(null, false));
		UserHelper.clearLoginData(this);
		LoginActivity.launch(this);
		// Refreshes the same two home tabs that a successful login refreshes.
		BellatroApp.getInstance().getHomeTabSwitcher().refreshTab(2);
		BellatroApp.getInstance().getHomeTabSwitcher().refreshTab(3);
		// Registers for Tencent push again once the session is gone.
		XGPushManager.registerPush(getApplicationContext());
		finish();
	}

	/**
	 * Builds each row from its position in the parallel arrays; rows carry no item object.
	 */
	class MineMoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listitemids.length;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused, and only a new row is inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.listitem_mine_more, null);
			}

			ImageView mine_more_item_iv = ViewHolder.get(convertView,
					R.id.mine_more_item_iv);
			mine_more_item_iv.setImageResource(listitemdrawables[position]);

			TextView mine_more_item_tv = ViewHolder.get(convertView,
					R.id.mine_more_item_tv);
			mine_more_item_tv.setText(listitemtexts[position]);

			TextView mine_more_item_desc_tv = ViewHolder.get(convertView,
					R.id.mine_more_item_desc_tv);
			// Only the update row shows a description, the current version name. Other rows clear
			// it because a recycled view may still hold that text.
			if (R.id.mine_more_app_update == listitemids[position]) {
				mine_more_item_desc_tv.setText(getResources().getString(
						R.string.app_current_version,
						AppinfoUtils.getVersionName(MineMoreActivity.this)));
			} else {
				mine_more_item_desc_tv.setText("");
			}

			// Setting the row view's id to the item id is what lets onClick tell rows apart.
			convertView.setId(listitemids[position]);
			convertView.setOnClickListener(MineMoreActivity.this);
			return convertView;
		}
	}

}
