/*
 * Callback that gives a chosen third-level category's id, its type string and an int oid.
 */
package app.bellatro.cn.android.ui.listener;

/**
 * 三级分类切换监听
 */
public interface ThreeCategoryChangeListener {
    public void threeCategoryChange(int threeCategoryId, String threeCategoryType, int oid);
}
