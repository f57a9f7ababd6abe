/*
 * Base for paged list fragments. It inflates a shared pull-refresh layout, binds a ListPageView to
 * the subclass's adapter, and fetches pages through requestData. initViews, setListener and
 * initData must run in that order, because the later two use the views found in initViews.
 * initData either shows a login prompt, when needLogin is true and no login response is stored, or
 * requests the first page. After that the list view drives paging: it asks canLoadData whether
 * more rows exist, then calls onPageChanging, which increments currentPage and requests again.
 */
package org.hm.aloha.android.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.activity.LoginActivity;
import app.bellatro.cn.services.user.UserHelper;

import org.hm.aloha.android.ui.base.BaseFragment;
import org.hm.aloha.android.ui.listener.OnPageLoadListener;
import org.hm.aloha.android.ui.widget.ListPageView;
import org.hm.aloha.framework.network.IResponseHandler;
import org.hm.aloha.framework.util.LogUtil;

/**
 * 所有需要分页的列表的Fragment的基类 (默认不需要登录)
 *
 */
public abstract class BasePullDownFragment extends BaseFragment implements OnPageLoadListener, IResponseHandler {
    private static final String TAG = "BasePullDownFragment";
    protected ListPageView common_listview;
    protected BaseAdapter baseAdapter;
    protected TextView no_message;
    /**
     * Number of the page requestData should fetch; onPageChanging increments it before each
     * further request.
     */
    protected int currentPage = 1; // 设置当前默认请求第一页数据
    protected final int PAGESIZE = 10; // 设置默认每页的数量是10
    /**
     * Total row count used by canLoadData; at its default of 10, equal to PAGESIZE, canLoadData
     * gives 1 * 10 < 10, which is false, so no second page is requested.
     */
    protected int totalNumber = 10;
    protected View no_login;
    private TextView login_tv;
    protected TextView no_login_message_tv;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected final int getContentLayoutId() {
        return R.layout.fragment_common_pull_refresh;
    }

    @Override
    protected void initViews() {
        common_listview = (ListPageView) findViewById(R.id.common_listview);
        no_login = findViewById(R.id.no_login);
        no_message = (TextView) findViewById(R.id.no_message);
        no_login_message_tv = (TextView) findViewById(R.id.no_login_message_tv);
        login_tv = (TextView) findViewById(R.id.login_tv);

    }

    @Override
    protected void setListener() {
        common_listview.setOnPageLoadListener(this);
        login_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.launch(getActivity());
            }
        });
    }

    @Override
    protected void initData() {
        common_listview.setPageSize(PAGESIZE);
        // ListPageView.setAdapter builds its loading footer only if a page listener is already
        // set, so setListener must have run first.
        baseAdapter = getAdapter();
        common_listview.setAdapter(baseAdapter);
        // With login required and no stored login response, no request is made; onDataLoadFinished
        // is called as if a load had ended, the list is hidden and the login prompt shown.
        if (needLogin() && UserHelper.getUserLoginResponse() == null) {
            onDataLoadFinished();
            common_listview.setVisibility(View.GONE);
            no_login.setVisibility(View.VISIBLE);
            // 0 means no custom message, so the layout's own text stays.
            if (getNoLoginMessageId() != 0) {
                no_login_message_tv.setText(getNoLoginMessageId());
                no_login_message_tv.invalidate();
            }
        } else {
            requestData();
        }
    }

    /**
     * Subclasses override to return a string resource id for the login prompt; 0 keeps the layout
     * text.
     */
    public int getNoLoginMessageId() {
        return 0;
    }

    /**
     * Subclasses override to return true if data may only be requested after login.
     */
    public boolean needLogin() {
        return false;
    }

    @Override
    public void onPageChanging(int pageSize, int pageIndex) {
        LogUtil.i(TAG, "pageSize:" + pageSize);
        LogUtil.i(TAG, "pageIndex:" + pageIndex);
        // A visible footer also stops ListPageView from firing another page request until it is
        // hidden again.
        common_listview.setProggressBarVisible(true);
        currentPage++;
        requestData();
    }

    @Override
    public boolean canLoadData() {
        // Example: currentPage 2, PAGESIZE 10, totalNumber 35 gives 20 < 35, so a third page may
        // load; at currentPage 4, 40 is not below 35 and loading stops.
        if (currentPage * PAGESIZE < totalNumber) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 初始化适配器
     */
    public abstract BaseAdapter getAdapter();

    /**
     * 请求接口的方法
     */
    public abstract void requestData();


    public void resetData() {

    }
}
