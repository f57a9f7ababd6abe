/*
 * Static helpers that compile write statements and run raw queries, wrapping the results in
 * V2SQLiteStatement and V2Cursor. Overloads without a database argument open the DBHelper
 * singleton's writable or readable database; the others use the one passed in, so callers can keep
 * working on a database they already hold. Write methods are synchronized on the class, so they
 * serialize with each other but not with getCursor.
 */
package org.hm.aloha.framework.storage.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class BaseDao {

	public static synchronized V2SQLiteStatement getWritteSqlStatemnet(
			StringBuffer insertSql) {
		SQLiteDatabase writteDateBase = DBHelper.getInstance()
				.getWritableDatabase();
		// The StringBuffer becomes SQL text once; values are then bound through the returned
		// wrapper by 1-based index.
		SQLiteStatement insertStatemnet = writteDateBase.compileStatement(insertSql.toString());
		return new V2SQLiteStatement(insertStatemnet);
	}

	public static synchronized V2SQLiteStatement getWritteSqlStatemnet(
			StringBuffer insertSql, SQLiteDatabase writteDateBase) {
		SQLiteStatement insertStatemnet = writteDateBase
				.compileStatement(insertSql.toString());
		return new V2SQLiteStatement(insertStatemnet);
	}

	public static V2Cursor getCursor(StringBuffer sql, String[] param) {
		SQLiteDatabase readableDatabase = DBHelper.getInstance()
				.getReadableDatabase();
		// param fills the ? placeholders in order; pass null when the query has none.
		Cursor cursor = readableDatabase.rawQuery(sql.toString(), param);
		V2Cursor v2Cursor = new V2Cursor(cursor);
		return v2Cursor;
	}

	public static V2Cursor getCursor(StringBuffer sql, String[] param, SQLiteDatabase readableDatabase) {
		Cursor cursor = readableDatabase.rawQuery(sql.toString(), param);
		V2Cursor v2Cursor = new V2Cursor(cursor);
		return v2Cursor;
	}

	private static SQLiteDatabase getCursor(String string, String[] param) {
		return null;
	}

	public static synchronized void execSQL(String sql) {
		SQLiteDatabase writteDateBase = DBHelper.getInstance()
				.getWritableDatabase();
		writteDateBase.execSQL(sql);
	}

	public static synchronized void execSQL(String sql, Object[] bindArgs) {
		SQLiteDatabase writteDateBase = DBHelper.getInstance()
				.getWritableDatabase();
		writteDateBase.execSQL(sql, bindArgs);
	}

}
