/*
 * Static holders for a test-toast flag and a build-time string; both are set directly through the
 * public fields and read back through the getters.
 */
package app.bellatro.cn.android.ui.utils;

public class ConfigUtils {
    public static boolean mIsShowTestToast;
    public static String mBuildTime;

    public static boolean isShowTestToast() {
        return mIsShowTestToast;
    }

    public static String getBuildTime() {
        return mBuildTime;
    }
}
