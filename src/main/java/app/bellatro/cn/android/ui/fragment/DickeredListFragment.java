/*
 * Shows a paged list of inquiry quote messages for the logged-in user, ten per request, using
 * BasePullDownFragment's list and empty-state views. requestData starts an InquiryQuoteRequest for
 * currentPage, and handleSuccessResponse appends each page to one list that it passes to the
 * adapter. EventBus events for a quote reply or a pulled message call resetData, which clears the
 * list and reloads from page 1.
 */
package app.bellatro.cn.android.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.adapter.DickeredListAdpter;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.message.InquiryQuoteRequest;
import app.bellatro.cn.services.model.entity.InquiryMessageEntity;
import app.bellatro.cn.services.model.entity.PullMessage;
import app.bellatro.cn.services.model.response.InquiryQuoteReplyResponse;
import app.bellatro.cn.services.model.response.InquiryQuoteRespones;
import app.bellatro.cn.services.model.response.UserLoginResponse;
import app.bellatro.cn.services.user.UserHelper;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.fragment.BasePullDownFragment;
import org.hm.aloha.framework.network.BaseResponse;

public class DickeredListFragment extends BasePullDownFragment {
	private DickeredListAdpter dickeredListAdpter;
	private List<InquiryMessageEntity> inquiryMessageEntityList = null;
	private boolean isinit = true;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The isRegistered check keeps a repeated onActivityCreated from registering the same
		// subscriber twice; onDestroy removes the registration.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a login no request runs, because requestData and resetData make the same check.
		// The list and empty message are hidden and the login prompt is shown instead.
		if (needLogin() && UserHelper.getUserLoginResponse() == null) {
			onDataLoadFinished();
			common_listview.setVisibility(View.GONE);
			no_message.setVisibility(View.GONE);
			no_login.setVisibility(View.VISIBLE);
			if (getNoLoginMessageId() != 0) {
				no_login_message_tv.setText(getNoLoginMessageId());
				no_login_message_tv.invalidate();
			}
		}
		MobclickAgent.onPageStart("DickeredListFragment");
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DickeredListFragment");
	}

	@Override
	public int getNoLoginMessageId() {
		return R.string.no_login_dicker_message;
	}

	@Override
	public boolean needLogin() {
		return true;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public BaseAdapter getAdapter() {
		dickeredListAdpter = new DickeredListAdpter(getActivity());
		return dickeredListAdpter;
	}

	@Override
	public void requestData() {
		if (UserHelper.getUserLoginResponse() != null) {
			InquiryQuoteRequest inquiryQuoteRequest = new InquiryQuoteRequest(this);
			inquiryQuoteRequest.setPageindex(currentPage);
			inquiryQuoteRequest.setPagesize(10);
			inquiryQuoteRequest.start(new ResponseListener(this,true));
		}
	}

	@Override
	public void handleSuccessResponse(BaseResponse baseRes) {
		if (baseRes instanceof InquiryQuoteRespones) {
			InquiryQuoteRespones inquiryQuoteRespones = (InquiryQuoteRespones) baseRes;
			// A totalCounts of 0 shows the empty message instead of the list. Otherwise the first
			// page's models list becomes the backing list and later pages are appended to it. The
			// second null check covers a first page whose models is null, so the adapter is not
			// given null.
			totalNumber = inquiryQuoteRespones.data.totalCounts;
			no_message.setVisibility(View.GONE);
			if (totalNumber == 0) {
				no_message.setVisibility(View.VISIBLE);
				no_message.setText(R.string.no_dicker_message);
				onDataLoadFinished();
			} else {
				if (inquiryMessageEntityList == null) {
					inquiryMessageEntityList = inquiryQuoteRespones.data.models;
				} else {
					inquiryMessageEntityList
							.addAll(inquiryQuoteRespones.data.models);
				}
				if (inquiryMessageEntityList == null) {
					inquiryMessageEntityList = new ArrayList<InquiryMessageEntity>();
				}
				dickeredListAdpter.setData(inquiryMessageEntityList);
				common_listview.setProggressBarVisible(false);
				onDataLoadFinished();// 数据刷新完毕
			}
		}
	}

	@Override
	public void handleFailureResponse(String errMsg) {
		common_listview.setProggressBarVisible(false);
		// Steps currentPage back by one but never below 1, so a failed page 3 leaves it at 2.
		if (currentPage > 1) currentPage--;
		onDataLoadFinished();
	
	}

	/**
	 * EventBus runs onEventMainThread methods on the main thread, so resetData can change views
	 * directly.
	 */
	public void onEventMainThread(InquiryQuoteReplyResponse inquiryQuoteReplyResponse) {
		resetData();
	}

	public void onEventMainThread(UserLoginResponse res) {
	}
	
	public void onEventMainThread(PullMessage event) {
		resetData();
	}
	
	/**
	 * 重置数据
	 */
	@Override
	public void resetData() {
		// Does nothing before getAdapter has created the adapter, or while logged out. Otherwise a
		// new empty list replaces the old one before page 1 is requested, so new pages are not
		// appended to old data.
		if (null != dickeredListAdpter
				&& UserHelper.getUserLoginResponse() != null) {
			onDataLoadStart(false);
			inquiryMessageEntityList = new ArrayList<InquiryMessageEntity>();
			dickeredListAdpter.setData(inquiryMessageEntityList);
			currentPage = 1;
			common_listview.setVisibility(View.VISIBLE);
			no_login.setVisibility(View.GONE);
			requestData();
		}
	}
	
}
