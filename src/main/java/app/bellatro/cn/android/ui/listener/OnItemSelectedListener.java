/*
 * Callback that reports the position of a newly selected item as an int.
 */
package app.bellatro.cn.android.ui.listener;

/**
 * 选中监听器
 */
public interface OnItemSelectedListener {
    public void onItemSelected(int position);
}
