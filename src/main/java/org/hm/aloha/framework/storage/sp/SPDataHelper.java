/*
 * Caches one wrapper per SharedPreferences name, opened in private mode, so every caller of a
 * given name shares the same preferences and editor. Each put writes through a lazily created
 * editor and commits at once, synchronously, so the value is stored when the call returns. Getters
 * return fixed defaults for missing keys: null for strings and -1 for int and long, while booleans
 * take the caller's default.
 */
package org.hm.aloha.framework.storage.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;

public class SPDataHelper {

	/**
	 * One helper per preferences name, reached only under the class lock; getInstance(context) and
	 * getInstance(context, "Bellatro_global") share one entry.
	 */
	private static HashMap<String, SPDataHelper> spCache = new HashMap<String, SPDataHelper>();

	private SharedPreferences sharePref;
	private SharedPreferences.Editor editor;

	public static SPDataHelper getInstance(Context context) {
		synchronized (SPDataHelper.class) {
			SPDataHelper result = spCache.get("Bellatro_global");
			if (result == null) {
				result = new SPDataHelper(context, "Bellatro_global");
				spCache.put("Bellatro_global", result);
			}
			return result;
		}
	}
	
	public static SPDataHelper getInstance(Context context, String name) {
		synchronized (SPDataHelper.class) {
			// Returns null instead of caching a helper for an empty name or a missing context, so
			// callers of this overload must check the result.
			if(TextUtils.isEmpty(name) || context == null) {
				return null;
			}
			SPDataHelper result = spCache.get(name);
			if (result == null) {
				result = new SPDataHelper(context, name);
				spCache.put(name, result);
			}
			return result;
		}
	}

	private SPDataHelper(Context context, String name) {
		sharePref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void putValue(String key, String value) {
		// The editor is created on the first write and reused for every later put on this helper.
		if (editor == null) {
			editor = sharePref.edit();
		}
		editor.putString(key, value);
		// commit writes synchronously before returning, unlike apply.
		editor.commit();
	}

	public void putValue(String key, int value) {
		if (editor == null) {
			editor = sharePref.edit();
		}
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void putValue(String key, long value) {
		if (editor == null) {
			editor = sharePref.edit();
		}
		editor.putLong(key, value);
		editor.commit();
	}
	
	public void putValue(String key, boolean value) {
		if (editor == null) {
			editor = sharePref.edit();
		}
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 不存在时返回 null
	 */
	public String getValue(String key) {
		return sharePref.getString(key, null);
	}

	/**
	 * 当取到的值为 -1 时，认为是不合法参数
	 */
	public int getInt(String key) {
		// A stored -1 reads the same as a missing key, so -1 should not be saved as a real value.
		return sharePref.getInt(key, -1);
	}
	
	/**
	 * 当取到的值为 -1 时，认为是不合法参数
	 */
	public long getLong(String key) {
		return sharePref.getLong(key, -1);
	}
	
	public boolean getBoolean(String key, boolean defValue) {
		return sharePref.getBoolean(key, defValue);
	}
}
