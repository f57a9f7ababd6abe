/*
 * Stores fetched page bodies as .html files named by a hash of the request URL, and keeps each
 * key's expiration time in registerCache.properties in the same directory. put writes both the
 * properties entry and the file. get returns the file path only when both exist, and drops the
 * entry if the file is gone. isOutTime compares the stored time with now. The loaded properties
 * object is shared state that every method reads and that remove reloads from disk; refresh
 * replaces the singleton with a freshly loaded instance.
 */
package org.hm.aloha.framework.web.cache;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;

import org.hm.aloha.framework.comms.AlohaConstants;
import org.hm.aloha.framework.web.cache.util.DateUtil;
import org.hm.aloha.framework.web.cache.util.FileUtil;
import org.hm.aloha.framework.web.cache.util.PropertiesTools;

/**
 * 缓存地址
 * 
 */
public class LimitedAgeDiskCache {
	private static LimitedAgeDiskCache limitedAgeDiskCache = null;
	private LinkedHashMap fileCache;
	/**
	 * File paths are built by plain concatenation with this value, so it has to end with a path
	 * separator.
	 */
	public String cacheDir = AlohaConstants.getWebCachePath();
	private String registerCacheFilePath = "registerCache.properties";
	private Properties registerCacheProperties = null;
	private int cacheSize = 1024 * 1024;

	private LimitedAgeDiskCache() {

		// Places the properties file directly under cacheDir.
		registerCacheFilePath = cacheDir + registerCacheFilePath;

 		File registerCacheFile = new File(registerCacheFilePath);
		File dir = new File(cacheDir);
		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}
			 
			if (!registerCacheFile.exists()) {
				registerCacheFile.createNewFile();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Runs after the file is created, so the load always finds an existing, possibly empty,
		// file.
		registerCacheProperties = PropertiesTools.loadConfig(registerCacheFilePath);
	}

	/**
	 * Unlike getInstance this is not synchronized; it rebuilds the instance and rereads the
	 * properties from disk.
	 */
	public static LimitedAgeDiskCache refresh() {
        limitedAgeDiskCache = new LimitedAgeDiskCache();
        return limitedAgeDiskCache;
    }
	
	/**
	 * 单例 初始化
	 */
	public static synchronized LimitedAgeDiskCache getInstance() {
		if (limitedAgeDiskCache == null) {
			limitedAgeDiskCache = new LimitedAgeDiskCache();
		}
		return limitedAgeDiskCache;
	}

	/**
	 * 向文件中写入数据：
	 * 
	 * @param requestUrl
	 * @param value
	 */
	public boolean put(String requestUrl, CacheObject value) {

		String key = getkey(requestUrl);
		// The entry is saved before the page file is written, so if writing fails the entry has no
		// file; get later removes such an entry.
		registerCacheProperties.put(key, value.getExpirationTime());
		PropertiesTools.saveConfig(registerCacheFilePath, registerCacheProperties);
		String cacheFilePath = cacheDir + key + ".html";

		File cacheFile = new File(cacheFilePath);
		// An existing file for the key is deleted and recreated, so the new body fully replaces
		// the old one; a null object leaves an empty file.
		if (cacheFile.exists()) {
			cacheFile.delete();
		}
		try {
			cacheFile.createNewFile();
			if (value.getObject() != null) {
				FileUtil.fileWriter(cacheFilePath, value.getObject().toString());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	private String getkey(String requestUrl) {
		String key = "";
		// For this one path the substring ends one character before '?', dropping that character
		// and the whole query, so requests that differ only in query share one key.
		if (requestUrl.contains("/h5/mysubscribe_getMysubpagesy.action?")) {
			requestUrl = requestUrl.substring(0, requestUrl.indexOf("?") - 1);
		}

		// The key is the decimal hash code, possibly with a leading minus sign, and it doubles as
		// the file name stem.
		key = requestUrl.hashCode() + "";
		return key;
	}

	/**
	 * 根据url 获取缓存文件路径 如果不存在返回null
	 * 
	 * @param requestUrl
	 */
	public String get(String requestUrl) {
		String key = getkey(requestUrl);
		String cacheFilePath = null;
		if (registerCacheProperties.containsKey(key)) {
			cacheFilePath = cacheDir + key + ".html";
			if (!new File(cacheFilePath).exists()) {
				remove(key);
				cacheFilePath = null;
			}
		}

		return cacheFilePath;
	}

	/**
	 * 是否过期 true 已过期或者缓存中不存在， false 没有过期
	 * 
	 * @param requestUrl
	 */
	public boolean isOutTime(String requestUrl) {
		Long nowTime = new Date().getTime();
		boolean expired = false;
		String key = getkey(requestUrl);
		// A URL that was never cached counts as expired, which makes callers fetch it.
		if (registerCacheProperties.get(key) != null) {
			String expirationTime = registerCacheProperties.get(key).toString();
			// The stored value is the string written by put, parsed back into a Date for
			// comparison.
			Date expirationDate = DateUtil.Date2StringyyyyMMddHHmmss(expirationTime);

			if (nowTime > expirationDate.getTime()) {
				expired = true;
			} else {
				expired = false;
			}
		} else {
			expired = true;
		}

		return expired;

	}

	/**
	 * 清理一次过期的数据
	 */
	 
 	private void removeExpirationTimeData() {
		// Removes each entry whose stored time is earlier than now, together with its file.
		Long nowTime = new Date().getTime();
		Enumeration<String> keys = (Enumeration<String>) registerCacheProperties
				.propertyNames();
		while (keys.hasMoreElements()) {
 			String key = keys.nextElement();
			if (null == key) {
				break;
			}
			if (registerCacheProperties.get(key) != null) {
				String expirationTime = registerCacheProperties.get(key)
						.toString();
				Date expirationDate = DateUtil
						.Date2StringyyyyMMddHHmmss(expirationTime);

				if (nowTime > expirationDate.getTime()) {
					remove(key.toString());
				}
			}
		}
	}

	/**
	 * 通过key 删除一条文件
	 * 
	 * @param key
	 */
	public void remove(String key) {
		// Reloads the properties from disk before removing and saving, so the in-memory copy is
		// replaced by the file's contents.
		if (new File(registerCacheFilePath).exists()) {
			registerCacheProperties = PropertiesTools.loadConfig(registerCacheFilePath);
			registerCacheProperties.remove(key);
			PropertiesTools.saveConfig(registerCacheFilePath, registerCacheProperties);
		}
		String cacheFilePath = cacheDir + key + ".html";
		File cacheFile = new File(cacheFilePath);
		if (cacheFile.exists()) {
			cacheFile.delete();
		}
	}

	/**
	 * Removes every registered entry and its file, regardless of expiration.
	 */
	public void clear() {
		Set<Object> keySet = registerCacheProperties.keySet();
 		Long nowTime = new Date().getTime();
 		for (Object key: keySet) {
			remove(key.toString());
		}
	}
}
