/*
 * Base screen that sets the layout, runs subclass setup hooks, tracks itself in the application,
 * cancels its network requests and makes the status bar translucent. onCreate registers the
 * activity with AlohaApplication, sets the layout from getLayoutId(), and then calls initViews,
 * initData and setListener in that order. initTranslucentStatusBar runs last because it looks up
 * activity_root_view inside that layout. executeRequest and onDestroy pass this same activity to
 * RequestManager, so the object that queues requests is also the one used to cancel them.
 * onDestroy then removes the activity from the application again.
 */
package org.hm.aloha.android.ui.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.bellatro.cn.R;

import com.android.volley.Request;

import org.hm.aloha.android.AlohaApplication;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.IResponseHandler;
import org.hm.aloha.framework.network.RequestManager;
import org.hm.aloha.framework.util.DeviceUtil;

/**
 * Activity的基类
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, IResponseHandler {
    protected AlohaApplication mApplication;
    protected BaseActivity mActivity;
    protected LayoutInflater mInflater;

    /**
     * Inner view of the status bar strip, created only when initTranslucentStatusBar adds padding;
     * it stays null otherwise, and updateStatusBarPaddingColor then does nothing.
     */
    View paddingView;

    /**
     * Activity创建后调用
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mInflater = getLayoutInflater();
        super.onCreate(savedInstanceState);
        // 将Activity加入到Application的Activity管理堆栈中
        mApplication = AlohaApplication.getInstance();
        mApplication.addActivity(this);
        mActivity = this;
        // The layout must be set before the hooks below so that subclasses can find their views,
        // and before initTranslucentStatusBar, which needs the root view from this layout.
        setContentView(getLayoutId());
        initViews();
        initData();
        setListener();
        initTranslucentStatusBar();
    }

    /**
     * 是否沉浸式的状态栏，通过继承该类，重写该方法，来自定义是否沉浸式状态栏。
     * 默认设置沉浸式状态栏，即透明状态栏。
     *
     * @return
     */
    protected boolean isTranslucentStatusBar() {
        return true;
    }

    /**
     * 是否沉浸式的导航栏，通过继承该类，重写该方法，来自定义是否沉浸式导航栏。
     * 默认不设置沉浸式导航栏，即导航栏不透明。
     *
     * @return
     */
    protected boolean isTranslucentNavigationBar() {
        return false;
    }

    /**
     * 默认设置空白填充
     *
     * @return
     */
    protected boolean isPaddingStatusBar() {
        return true;
    }

    /**
     * The strip's outer frame is painted theme_main_color and paddingView starts transparent, so
     * the theme color shows until this paints paddingView over it with the given color resource.
     */
    public void updateStatusBarPaddingColor(int colorResId) {
        if (null != paddingView) {
            paddingView.setBackgroundResource(colorResId);
        }
    }

    /**
     * 初始化状态栏，使用透明来沉浸式状态栏的行为。
     * 透明状态栏策略step:
     * 1.首先设置状态栏为透明。
     * 2.导航栏可以自定义是否透明。
     * 3.需要填充时，给根布局设置高度为statusBarHeight的顶部内边距，
     * 并在DecorView中加入一个同样高度的填充View，保证状态栏的颜色一直生效。
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void initTranslucentStatusBar() {
        // Below KitKat nothing is changed, so the status bar keeps the system default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View root = findViewById(R.id.activity_root_view);
            // When padding is wanted but the layout has no activity_root_view, the method returns
            // before any window flag is set; when padding is off, a missing root is fine and the
            // flags are still applied.
            if (null == root && isPaddingStatusBar()) {
                return;
            }
            Window window = getWindow();
            if (isTranslucentStatusBar()) {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            if (isTranslucentNavigationBar()) {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            // root is not null here, because the early return above covers a null root whenever
            // padding is on.
            if (isPaddingStatusBar()) {
                // 根布局下移状态栏的高度，状态栏区域由下面加入的填充View显示颜色
                root.setPadding(0, DeviceUtil.getStatusBarHeight(this), 0, 0);
                FrameLayout fl = new FrameLayout(this);
                // The strip is as wide as the window and exactly one status bar high, matching the
                // top padding given to root.
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.getStatusBarHeight(this));
                fl.setBackgroundResource(R.color.theme_main_color);
                fl.setLayoutParams(lParams);

                ViewGroup viewG = (ViewGroup) getWindow().getDecorView();
                // The strip goes into the decor view rather than the content layout, so it covers
                // the status bar area left free by the padding.
                viewG.addView(fl);
                // paddingView fills the whole strip and is kept in a field so that
                // updateStatusBarPaddingColor can recolor it later.
                paddingView = new View(this);
                FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                paddingView.setBackgroundResource(R.color.transparent_color);
                paddingView.setLayoutParams(fParams);
                fl.addView(paddingView);
            }
        }
    }

    /**
     * 返回
     */
    public void onBackClick(View view) {
        // Its View parameter gives it the signature Android needs for an android:onClick attribute
        // in a layout.
        finish();
    }

    /**
     * Activity销毁后调用
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 将Activity从Application管理堆栈中删除
        mApplication.removeActivity(this);
        // cancelAll receives the same object that executeRequest hands to addRequest, so requests
        // queued by this activity can be matched and dropped.
        RequestManager.cancelAll(this);
    }

    /**
     * Empty default; subclasses that register this activity as a click listener override it.
     */
    @Override
    public void onClick(View v) {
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
     * Empty default handlers; subclasses override them to react to responses of their requests.
     */
    @Override
    public void handleFailureResponse(String errMsg) {
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
    }

    /**
     * 获取布局ID
     *
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * 初始化页面元素
     */
    protected abstract void initViews();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 设置监听
     */
    protected abstract void setListener();

}
