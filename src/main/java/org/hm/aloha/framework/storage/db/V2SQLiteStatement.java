/*
 * Thin wrapper over a compiled SQLiteStatement that binds values by 1-based index and turns null
 * strings into SQL NULL before execution.
 */
package org.hm.aloha.framework.storage.db;

import android.database.sqlite.SQLiteStatement;

public class V2SQLiteStatement {

	private SQLiteStatement sqliteStatement;

	public V2SQLiteStatement(SQLiteStatement sqliteStatement) {
		this.sqliteStatement = sqliteStatement;
	}

	/**
	 * 第一个参数index对应变量，多个查询条件对应多个index，按顺序从1开始；value为null时绑定NULL
	 */
	public void bindString(int index, String value) {
		if (value != null) {
			sqliteStatement.bindString(index, value);
		} else {
			sqliteStatement.bindNull(index);
		}
	}

	public void bindLong(int index, long value) {
		sqliteStatement.bindLong(index, value);
	}

	public long executeInsert() {
		// Returns the new row id, or -1 if the insert failed.
		return sqliteStatement.executeInsert();
	}

	public void execute() {
		sqliteStatement.execute();
	}

	public void close() {
		sqliteStatement.close();
	}

}
