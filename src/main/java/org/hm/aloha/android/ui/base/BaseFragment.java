/*
 * Base fragment that wraps the subclass's content layout in the shared fragment_base frame with a
 * loading bar. The view tree is built once and cached in mRootView; on later onCreateView calls it
 * is detached from its old parent and returned again. onActivityCreated runs initViews,
 * setListener and initData; on a fresh start it also shows the loading state first. Both response
 * handlers end the loading state, and onDestroy cancels requests queued through executeRequest.
 */
package org.hm.aloha.android.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import app.bellatro.cn.R;

import com.android.volley.Request;

import org.hm.aloha.android.AlohaApplication;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.IDataloadListener;
import org.hm.aloha.framework.network.IResponseHandler;
import org.hm.aloha.framework.network.RequestManager;

/**
 * Fragment的基类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener,
        IDataloadListener, IResponseHandler {
    protected AlohaApplication mApplication;
    protected FragmentActivity mActivity;
    protected LayoutInflater mInflater;

    /**
     * 根布局
     */
    protected ViewGroup mRootView;

    /**
     * 内容父布局
     */
    protected ViewGroup mContentFL;

    /**
     * 加载的内容布局
     */
    protected View mContentView;

    /**
     * 加载条
     */
    protected View mProgressbar;


    /**
     * Runs after onCreateView, so mRootView and the findViewById helper already return real views
     * here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setListener();
        // Only a fresh start (no saved state) shows the loading bar with the content hidden; a
        // restored fragment skips that.
        if (null == savedInstanceState) {
            onDataLoadStart(false);
        }
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // These fields are refreshed on every call, including calls that reuse the cached view.
        mApplication = AlohaApplication.getInstance();
        mActivity = getActivity();
        mInflater = inflater;
        // The first call builds the view tree; later calls return the same tree, so views set up
        // in initViews survive view recreation.
        if (null == mRootView) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_base, container, false);
            // This is the class's own findViewById, which searches mRootView, so it works only
            // after the line above has assigned it.
            mContentFL = (ViewGroup) findViewById(R.id.content_fl);
            // The content is inflated without a parent, so its XML root layout params are ignored;
            // the params below make it fill the content frame.
            mContentView = inflater.inflate(getContentLayoutId(), null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mContentView.setLayoutParams(params);
            mContentFL.addView(mContentView);
            mProgressbar = findViewById(R.id.progressbar_ll);
        } else {
            // The cached view may still belong to the old container, and a view that has a parent
            // cannot be added to another one, so it is detached first.
            ViewParent parent = mRootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    /**
     * 根据ID查找布局中的View引用
     */
    protected View findViewById(int resId) {
        // Returns null until onCreateView has built mRootView.
        return null == mRootView ? null : mRootView.findViewById(resId);
    }

    protected abstract void initViews();

    protected abstract void setListener();

    protected abstract void initData();

    protected abstract int getContentLayoutId();

    @Override
    public void onDataLoadStart(boolean isShowOldContent) {
        mProgressbar.setVisibility(View.VISIBLE);
        if (isShowOldContent) {
            mContentFL.setVisibility(View.VISIBLE);
        } else {
            mContentFL.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDataLoadFinished() {
        mProgressbar.setVisibility(View.GONE);
        mContentFL.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same fragment object that executeRequest passes to addRequest.
        RequestManager.cancelAll(this);
    }

    /**
     * 管理请求，方便在Activity调用onDestroy()时关闭所有请求
     *
     * @param request
     */
    protected void executeRequest(Request request) {
        RequestManager.addRequest(request, this);
    }

    /**
     * Both outcomes hide the loading bar; a subclass that overrides these handlers has to call
     * super to keep that.
     */
    @Override
    public void handleFailureResponse(String errMsg) {
        onDataLoadFinished();
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        onDataLoadFinished();
    }

}
