/*
 * Builds storage paths. The root is the external storage directory when it is mounted, and
 * otherwise the parent of the app's files directory; both forms end in a slash. The web cache path
 * adds a fixed folder to that root.
 */
package org.hm.aloha.framework.comms;

import android.os.Environment;

import org.hm.aloha.android.AlohaApplication;

public class AlohaConstants {

	public static String getWebCachePath() {

		return getRootPath() + "mytianWeb/";
	}

	public static String getRootPath() {
		boolean isExistSdCard = false;
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			isExistSdCard = true;
		}
		// This is computed even when unused, so the application instance must already exist.
		String systemRootPath = AlohaApplication.getInstance().getFilesDir().getParentFile().getPath() + "/";
		String extPath = isExistSdCard ? Environment
				.getExternalStorageDirectory().getPath() + "/" : systemRootPath;
		return extPath;
	}
}
