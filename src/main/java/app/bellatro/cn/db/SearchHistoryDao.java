/*
 * Keeps a search-keyword history in SQLite, identified by keywords plus search type.
 * updateSearchHistoryTime inserts a new search or refreshes the time of one already stored.
 * getSearchHistory returns the newest rows first, one per keyword, and clearSearchHistory empties
 * the table.
 */
package app.bellatro.cn.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.framework.storage.db.BaseDao;
import org.hm.aloha.framework.storage.db.V2Cursor;
import org.hm.aloha.framework.storage.db.V2SQLiteStatement;

public class SearchHistoryDao extends BaseDao {
	private static SearchHistoryEntity searchHistoryEntity;

	/**
	 * hashcode is unique, and its value comes from the SearchHistoryEntity constructor, not from
	 * SQL.
	 */
	public static void createSearchHistory(SQLiteDatabase db) {

		StringBuffer sql = new StringBuffer();
		sql.append("create table SearchHistory                  ");
		sql.append("(                                          ");
		sql.append("   keywords      text not null,  ");
		sql.append("   searchtype         integer,          ");
		sql.append("   hashcode           integer unique,      ");
		sql.append("   time               integer          ");
		sql.append(")                                       ");
		db.execSQL(sql.toString());

	}

	/**
	 * 插入表
	 * 
	 * @return
	 */
	private static long insertSearchHistory(SearchHistoryEntity searchHistoryEntity) {

		StringBuffer insertSql = new StringBuffer();
		insertSql.append("INSERT OR IGNORE INTO SearchHistory(keywords ,searchtype,hashcode,time) ");
		insertSql.append("VALUES (?,?,?,?)");
		V2SQLiteStatement statement = getWritteSqlStatemnet(insertSql);

		statement.bindString(1, searchHistoryEntity.keywords);
		statement.bindLong(2, searchHistoryEntity.searchtype);
		statement.bindLong(3, searchHistoryEntity.hashcode);
		statement.bindLong(4, searchHistoryEntity.time);

		long fontId = statement.executeInsert();
		statement.close();
		return fontId;

	}

	/**
	 * The entity's time is set when it is built, so passing a freshly built entity records the
	 * current moment.
	 */
	public static void updateSearchHistoryTime(SearchHistoryEntity categoryEntity) {
		SearchHistoryEntity entity = getSearchHistoryByHashcode(categoryEntity.hashcode);
		if (entity == null) {
			insertSearchHistory(categoryEntity);
		} else {
			String key = "time";
			StringBuffer updateSql = new StringBuffer();
			updateSql.append(" UPDATE SearchHistory set " + key + " =? WHERE hashcode = ?");
			String[] param = { categoryEntity.time + "", categoryEntity.hashcode + "" };
			execSQL(updateSql.toString(), param);
		}

	}

	public static SearchHistoryEntity getSearchHistoryByHashcode(int hashcode) {
		SearchHistoryEntity searchHistoryEntity = null;
		StringBuffer selectSql = new StringBuffer();
		selectSql.append(" select *  ");
		selectSql.append(" from  SearchHistory  WHERE hashcode = ?");

		String[] params = { hashcode + "" };
		V2Cursor cursor = getCursor(selectSql, params);
		if (cursor.moveToNext()) {
			searchHistoryEntity = allColumnMap(cursor);
		}
		cursor.close();

		return searchHistoryEntity;

	}

	/**
	 * The subquery picks each keyword's latest time, so a keyword stored under two search types
	 * shows up once. Rows come newest first, with at most count of them.
	 */
	public static List<SearchHistoryEntity> getSearchHistory(int count) {
		StringBuffer selectSql = new StringBuffer();
		selectSql.append("select * from SearchHistory where time in (select max(time) from SearchHistory group by keywords ) order by time DESC limit 0,"+count);
		String[] params = null;
		V2Cursor cursor = getCursor(selectSql, params);
		List<SearchHistoryEntity> list = new ArrayList<SearchHistoryEntity>();
		while (cursor.moveToNext()) {
			SearchHistoryEntity categoryEntity = allColumnMap(cursor);
			list.add(categoryEntity);
		}
		cursor.close();
		return list;
	}
	public static void clearSearchHistory() {
		String sql = "delete from SearchHistory";
		execSQL(sql);
	}

	/**
	 * Rows are rebuilt through the constructor, so the returned hashcode is recomputed and time is
	 * the moment of mapping, not the stored time.
	 */
	private static SearchHistoryEntity allColumnMap(V2Cursor cursor) {
		int searchtype = cursor.getInt("searchtype");
		String keywords = cursor.getString("keywords");
		SearchHistoryEntity searchHistoryEntity = new SearchHistoryEntity(keywords, searchtype);

		return searchHistoryEntity;
	}

	public static class SearchHistoryEntity {

		public String keywords;
		public int searchtype;
		private int hashcode;
		private long time;

		public SearchHistoryEntity(String keywords, int type) {
			this.keywords = keywords;
			this.searchtype = type;
			// Keywords and search type together identify a history row
			StringBuilder sb = new StringBuilder(keywords);
			sb.append(type);
			hashcode = sb.toString().hashCode();
			time = System.currentTimeMillis();
		}

	}

}
