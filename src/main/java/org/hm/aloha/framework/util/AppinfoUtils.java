/*
 * Reads the app's own version code and name from the PackageManager and finds the name of the
 * running process. The version lookups share getPackageInfo, which turns a missing package into
 * null, so callers fall back to 0 or an empty string.
 */
package org.hm.aloha.framework.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

/**
 * 应用信息：版本号、版本名、当前进程名
 */
public class AppinfoUtils {

    private AppinfoUtils() {
    }

    /**
     * 清单中的 versionCode，取不到时返回 0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 清单中的 versionName，取不到时返回 ""
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 当前进程的名字（主进程与包名相同），找不到时返回 null
     */
    public static String getCurProcessName(Context context) {
        // From Android 9 on, the framework returns the process name directly, without a list of
        // running processes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        // On older versions, this process's pid is matched against ActivityManager's list of
        // running processes; when that list is null or has no match, the result is null.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
