/*
 * Callback that gives a chosen second-level category's id, its name and a search type code.
 */
package app.bellatro.cn.android.ui.listener;

/**
 * 二级分类监听
 */
public interface SecondCategoryChangeListener {
    public void secondCategoryChange(int id, String categoryName, int search_type);
}
