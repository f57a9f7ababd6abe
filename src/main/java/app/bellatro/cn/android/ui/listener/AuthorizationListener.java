/*
 * Callback with no arguments that asks the implementer to start an authorization request.
 */
package app.bellatro.cn.android.ui.listener;

/**
 * 认证监听
 */
public interface AuthorizationListener {

    public void authorizationRequest();
}
