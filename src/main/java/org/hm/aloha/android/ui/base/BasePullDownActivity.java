/*
 * Paged list screen built on TitleBarActivity. initData connects the ListPageView to this class,
 * sets the page size, installs the subclass's adapter and requests the first page. Each
 * onPageChanging call shows the list's progress bar, moves currentPage forward and calls
 * requestData again. canLoadData compares the rows already requested with totalNumber, which
 * subclasses are expected to update from responses.
 */
package org.hm.aloha.android.ui.base;

import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bellatro.cn.R;

import org.hm.aloha.android.ui.listener.OnPageLoadListener;
import org.hm.aloha.android.ui.widget.ListPageView;
import org.hm.aloha.framework.network.IResponseHandler;
import org.hm.aloha.framework.util.LogUtil;

/**
 * 基础下拉刷新的Activity
 */
public abstract class BasePullDownActivity extends TitleBarActivity implements IResponseHandler, OnPageLoadListener {
    private static final String TAG = "BasePullDownActivity";
    protected ListPageView common_listview;
    protected TextView no_message;
    protected int currentPage = 1;
    protected final int PAGESIZE = 10;

    /**
     * Equal to PAGESIZE, so canLoadData is false (1 * 10 < 10) until a subclass sets the real
     * total.
     */
    protected int totalNumber = 10;
    protected BaseAdapter baseAdapter;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_common_pull_refresh;
    }

    @Override
    protected void initViews() {
        super.initViews();
        common_listview = (ListPageView) findViewById(R.id.common_listview);
        no_message = (TextView) findViewById(R.id.no_message);
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    protected void initData() {
        super.initData();
        common_listview.setOnPageLoadListener(this);
        common_listview.setPageSize(PAGESIZE);
        baseAdapter = getAdapter();
        common_listview.setAdapter(baseAdapter);
        requestData();
    }

    public void resetData() {

    }

    public abstract BaseAdapter getAdapter();

    public abstract void requestData();

    @Override
    public void onPageChanging(int pageSize, int pageIndex) {
        LogUtil.i(TAG, "pageSize:" + pageSize);
        LogUtil.i(TAG, "pageIndex:" + pageIndex);
        common_listview.setProggressBarVisible(true);
        // The page number moves forward before requestData, so the subclass reads the page it
        // should fetch next.
        currentPage++;
        requestData();
    }

    @Override
    public boolean canLoadData() {
        // With totalNumber = 25: page 1 gives 10 < 25, so more can load; page 2 gives 20 < 25;
        // page 3 gives 30 < 25, false, and loading stops.
        return currentPage * PAGESIZE < totalNumber;
    }
}
