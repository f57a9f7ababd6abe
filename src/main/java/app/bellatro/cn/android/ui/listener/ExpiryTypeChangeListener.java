/*
 * Callback that reports a chosen purchase validity as an int dayPpurchase and an expiry type
 * string.
 */
package app.bellatro.cn.android.ui.listener;

/**
 * 采购有效期监听
 */
public interface ExpiryTypeChangeListener {
    public void expiryTypeChange(int dayPpurchase, String expiryType);
}
