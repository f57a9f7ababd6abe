/*
 * Holds a single static, mutable PhotoInfo list that any caller in the process can read and
 * change.
 */
package app.bellatro.cn.android.ui.photoalbum;

import java.util.ArrayList;
import java.util.List;

public class TourSendData {
    public static List<PhotoInfo> picDataList = new ArrayList<PhotoInfo>();
}
