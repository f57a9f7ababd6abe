/*
 * Shows the logged-in user's notices as a pull-down paged list, ten per request, and reloads from
 * the first page whenever a PullMessage event arrives on the EventBus. requestData sends a page
 * request only when a login exists, handleSuccessResponse fills or extends messageDetailsList, and
 * handleFailureResponse steps the page counter back. On resume, a logged-out user sees only the
 * no-login view.
 */
package app.bellatro.cn.android.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.adapter.NoticeListAdpter;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.message.MesageListRequest;
import app.bellatro.cn.services.model.entity.MessageDetailsEntity;
import app.bellatro.cn.services.model.entity.PullMessage;
import app.bellatro.cn.services.model.response.MessageListResponse;
import app.bellatro.cn.services.model.response.UserLoginResponse;
import app.bellatro.cn.services.user.UserHelper;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.fragment.BasePullDownFragment;
import org.hm.aloha.framework.network.BaseResponse;

/**
 * 通知列表，收到推送消息后刷新
 */
public class NoticeListFragment extends BasePullDownFragment {

    /**
     * Null until the first response or reset; later pages are appended to it, and resetData
     * replaces it with an empty list.
     */
    private List<MessageDetailsEntity> messageDetailsList = null;
    private NoticeListAdpter noticeListAdpter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The guard keeps a repeated onActivityCreated from registering the same subscriber twice
        // on the default bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated so that no events are delivered after
        // the fragment is destroyed.
        EventBus.getDefault().unregister(this);

    }

    /**
     * Delivered on the main thread, so resetData can touch views directly; it reloads the list
     * from page 1.
     */
    public void onEventMainThread(PullMessage event) {
        resetData();
    }

    public void onEventMainThread(UserLoginResponse res) {

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NoticeListFragment");
        // When logged out, loading is ended, the list and empty message are hidden and the
        // no-login view is shown with this fragment's own text.
        if (needLogin() && UserHelper.getUserLoginResponse() == null) {
            onDataLoadFinished();
            common_listview.setVisibility(View.GONE);// 把用户未登录或者登录过期时的数据全部隐藏
            no_message.setVisibility(View.GONE);
            no_login.setVisibility(View.VISIBLE);

            if (getNoLoginMessageId() != 0) {
                no_login_message_tv.setText(getNoLoginMessageId());
                no_login_message_tv.invalidate();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NoticeListFragment");
    }

    @Override
    public int getNoLoginMessageId() {
        return R.string.no_login_notice_message;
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
        noticeListAdpter = new NoticeListAdpter(mActivity);
        return noticeListAdpter;
    }

    @Override
    public void requestData() {

        if (UserHelper.getUserLoginResponse() != null) {

            MesageListRequest mesageListRequest = new MesageListRequest(this);
            mesageListRequest.setPageindex(currentPage);
            // Ten per page; with currentPage 3 the request asks for notices 21 to 30.
            mesageListRequest.setPagesize(10);
            mesageListRequest.start(new ResponseListener(this, true));
        }
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        if (baseRes instanceof MessageListResponse) {
            MessageListResponse messageListResponse = (MessageListResponse) baseRes;

            // A total of zero means there are no notices at all, so the empty message is shown
            // instead of the list.
            totalNumber = messageListResponse.data.totalCounts;

            if (totalNumber == 0) {

                no_message.setVisibility(View.VISIBLE);
                no_message.setText(R.string.no_notice_message);
                onDataLoadFinished();

            } else {

                no_message.setVisibility(View.GONE);
                // The first response's list is used as is and later pages are added to it; for
                // example, 25 notices load as 10, 10 and 5 across pages 1 to 3, leaving 25 in the
                // list.
                if (messageDetailsList == null) {

                    messageDetailsList = messageListResponse.data.models;
                } else {
                    messageDetailsList.addAll(messageListResponse.data.models);
                }

                // Covers a first response whose models list is null, so the adapter always
                // receives a list.
                if (messageDetailsList == null) {
                    messageDetailsList = new ArrayList<>();
                }
                noticeListAdpter.setData(messageDetailsList);

                common_listview.setProggressBarVisible(false);
                onDataLoadFinished();

            }

        }
    }

    @Override
    public void handleFailureResponse(String errMsg) {
        common_listview.setProggressBarVisible(false);
        // The page counter is stepped back so the next request asks again for the page that
        // failed; page 1 is never lowered.
        if (currentPage > 1) currentPage--;
        onDataLoadFinished();
    }

    @Override
    public void resetData() {
        onDataLoadStart(false);
        // The adapter exists only after getAdapter has run, so a reset before the list is set up
        // does nothing beyond the load-start call.
        if (noticeListAdpter != null) {
            messageDetailsList = new ArrayList<>();
            noticeListAdpter.setData(messageDetailsList);
            currentPage = 1;
            common_listview.setVisibility(View.VISIBLE);
            no_login.setVisibility(View.GONE);
            requestData();
        }

    }

}
