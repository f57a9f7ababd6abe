package app.bellatro.cn.android.ui.photoalbum;

import java.io.Serializable;

/**
 * One local photo album, as handed to LocationPhotoListener. No code reads any of its data yet.
 */
public class AlbumInfo implements Serializable {
}
