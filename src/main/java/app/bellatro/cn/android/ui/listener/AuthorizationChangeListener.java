/*
 * Callback that passes a selected authorization level and its display name.
 */
package app.bellatro.cn.android.ui.listener;

/**
 * 产品认证切换监听
 */
public interface AuthorizationChangeListener {
    public void authorizationChange(int level, String name);
}
