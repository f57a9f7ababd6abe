/*
 * Wraps an Android Cursor so that columns are read by name. Each getter looks up the column index
 * on every call and throws IllegalArgumentException when the column does not exist.
 */
package org.hm.aloha.framework.storage.db;

import android.database.Cursor;

/**
 * 对 Cursor 的封装，按列名取值
 */
public class V2Cursor {

	private Cursor cursor;

	public V2Cursor(Cursor cursor) {
		this.cursor = cursor;
	}

	public boolean moveToNext() {
		return cursor.moveToNext();
	}

	public int getInt(String columnName) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
	}

	public String getString(String columnName) {
		return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
	}

	/**
	 * 用完必须关闭
	 */
	public void close() {
		cursor.close();
	}
}
