/*
 * Callback that asks the implementer to delete the image at a given index.
 */
package app.bellatro.cn.android.ui.listener;

/**
 * 图片删除监听
 */
public interface ImageDeleteListener {
    public void deleteImage(int index);
}
