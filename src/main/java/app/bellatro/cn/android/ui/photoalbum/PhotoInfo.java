package app.bellatro.cn.android.ui.photoalbum;

import java.io.Serializable;

/**
 * One local photo, as kept in TourSendData.picDataList. No code reads any of its data yet.
 */
public class PhotoInfo implements Serializable {
}
