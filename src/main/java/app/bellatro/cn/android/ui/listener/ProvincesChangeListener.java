/*
 * Callback that reports a selected province by its numeric id and its name.
 */
package app.bellatro.cn.android.ui.listener;

/**
 * 省级监听
 */
public interface ProvincesChangeListener {
    public void provincesChange(int provincesId, String provincesName);
}
