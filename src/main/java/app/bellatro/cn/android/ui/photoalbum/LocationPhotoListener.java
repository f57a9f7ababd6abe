/*
 * Callback that receives the list of AlbumInfo items once a location-based album lookup finishes.
 */
package app.bellatro.cn.android.ui.photoalbum;

import java.util.List;

/**
 * 获取同一地图的相册列表
 */
public interface LocationPhotoListener {
    void onGetLocationAlbumFinished(List<AlbumInfo> albumList);
}
