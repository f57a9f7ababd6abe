/*
 * Reads and writes a properties file at a path, printing and swallowing every IOException. Loading
 * returns whatever was read before a failure, which is empty when the file cannot be opened.
 * Saving gives the caller no sign that the write failed.
 */
package org.hm.aloha.framework.web.cache.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 读写 properties 配置文件
 */
public class PropertiesTools {

	private PropertiesTools() {
	}

	/**
	 * 读取配置文件；文件不存在或读取失败时返回空的 Properties
	 */
	public static Properties loadConfig(String path) {
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// in stays null when the FileInputStream constructor throws, so close runs only on a
			// stream that was actually opened.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return properties;
	}

	/**
	 * 把配置写入文件（覆盖原内容）
	 */
	public static void saveConfig(String path, Properties properties) {
		OutputStream out = null;
		try {
			// Opening the stream truncates an existing file before store writes, and store still
			// writes a timestamp comment line although the comment argument is null.
			out = new FileOutputStream(path);
			properties.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
