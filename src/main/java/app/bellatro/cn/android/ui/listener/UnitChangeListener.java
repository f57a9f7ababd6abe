/*
 * Callback that reports a chosen unit by its display name and its int code.
 */
package app.bellatro.cn.android.ui.listener;

/**
 * 单位监听
 */
public interface UnitChangeListener {
    public void unitChange(String name, int unit);
}
