package org.hm.aloha.android.ui.listener;

/**
 * Upload result callbacks; each receives the images string as given.
 */
public interface UpLoadImageListener {
    /**
     * 上传图片成功回调
     * @param imgs
     */
    void upLoadSucceess(String imgs);

    /**
     * 上传图片失败回调
     * @param imgs
     */
    void upLoadFail(String imgs);
}
