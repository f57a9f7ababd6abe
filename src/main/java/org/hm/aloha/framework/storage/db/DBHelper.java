/*
 * Lazily created singleton SQLiteOpenHelper for the database file bellatro.db at schema version 2,
 * built from the application context. onCreate builds both tables on a fresh install, and
 * onUpgrade adds only what a version-1 database lacks.
 */
package org.hm.aloha.framework.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.bellatro.cn.db.CategoryEntityDao;
import app.bellatro.cn.db.SearchHistoryDao;

import org.hm.aloha.android.AlohaApplication;

/**
 * 数据库加载工具类，获取DBHelper实例数据库加载和数据库升级都依赖于这个类，对应单例模式
 */
public class DBHelper extends SQLiteOpenHelper {

	private static String dbPath = "bellatro.db";
	private static volatile DBHelper dbHelper = null;

	private DBHelper(Context context, String dbName,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, dbName, cursorFactory, version);
	}

	/*
	 * (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		CategoryEntityDao.createCategoryEntity(db);
		SearchHistoryDao.createSearchHistory(db);
	}

	/*
	 * (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: a device holding a version-1 database gets oldVersion 1, so only the search
		// history table is created; any other oldVersion matches no case and leaves the schema as
		// it is.
		switch(oldVersion){
		case 1:
			SearchHistoryDao.createSearchHistory(db);
			break;
		}
	}

	public static synchronized DBHelper getInstance() {
		// DCL模式
		if (dbHelper == null) {
			synchronized (DBHelper.class) {
				if (dbHelper == null) {
					Context context = AlohaApplication
							.getInstance();
					// Raising 2 here makes existing installs run onUpgrade, so a matching case is
					// needed for the previous version.
					dbHelper = new DBHelper(context, dbPath, null, 2);
				}
			}
		}
		return dbHelper;
	}
}
