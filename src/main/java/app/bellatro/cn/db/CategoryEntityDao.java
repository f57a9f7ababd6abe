/*
 * Stores product categories in a local SQLite table and counts clicks per category for two kinds
 * of click. Lists from the server are inserted level by level, and existing ids are kept as they
 * are. Click counts are raised one at a time, and the most-clicked level-3 categories are read
 * back in descending order. Every query maps its rows through allColumnMap.
 */
package app.bellatro.cn.db;

import android.database.sqlite.SQLiteDatabase;

import app.bellatro.cn.services.model.entity.CategoryEntity;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.framework.storage.db.BaseDao;
import org.hm.aloha.framework.storage.db.V2Cursor;
import org.hm.aloha.framework.storage.db.V2SQLiteStatement;

public class CategoryEntityDao extends BaseDao {

	/**
	 * categoryEntityId is declared as INTEGER primary key, so SQLite makes it the rowid. The
	 * insert leaves it out, which means SQLite assigns it, while id holds the unique server-side
	 * category id.
	 */
	public static void createCategoryEntity(SQLiteDatabase db) {

		StringBuffer sql = new StringBuffer();
		sql.append("create table CategoryEntity                 ");
		sql.append("(                                          ");
		sql.append("   categoryEntityId      integer not null,  ");
		sql.append("   category_level           integer,           ");
		sql.append("   id                 integer unique,          ");
		sql.append("   name                 text,           ");
		sql.append("   icon             text,           ");
		sql.append("   description             text,           ");
		sql.append("   bigImage             text,           ");
		sql.append("   fatherId             integer,           ");
		sql.append("   goodsClickCount             integer,           ");
		sql.append("   purchaseClickCount             integer,           ");
		sql.append("   primary key (categoryEntityId)           ");
		sql.append(")                                          ");
		db.execSQL(sql.toString());

	}

	/**
	 * The level is written into each passed entity before insert, so the caller's objects change
	 * too. A null or empty list does nothing.
	 */
	public static void insertCategoryEntityList(List<CategoryEntity> categoryList, int level) {
		if (categoryList != null && categoryList.size() >= 1) {
			for (CategoryEntity entity : categoryList) {
				entity.category_level = level;
				insertCategoryEntity(entity);
			}
		}

	}

	/**
	 * 插入表
	 * 
	 * @return
	 */
	public static long insertCategoryEntity(CategoryEntity categoryEntity) {

		StringBuffer insertSql = new StringBuffer();
		insertSql
				.append("INSERT OR IGNORE INTO CategoryEntity(category_level ,id,name,icon,description,bigImage,fatherId,goodsClickCount,purchaseClickCount) ");
		insertSql.append("VALUES (?,?,?,?,?,?,?,?,?)");
		V2SQLiteStatement statement = getWritteSqlStatemnet(insertSql);

		statement.bindLong(1, categoryEntity.category_level);
		statement.bindLong(2, categoryEntity.id);
		statement.bindString(3, categoryEntity.name);
		statement.bindString(4, categoryEntity.icon);
		statement.bindString(5, categoryEntity.description);
		statement.bindString(6, categoryEntity.bigImage);
		statement.bindLong(7, categoryEntity.fatherId);
		statement.bindLong(8, categoryEntity.goodsClickCount);
		statement.bindLong(9, categoryEntity.purchaseClickCount);
		long fontId = statement.executeInsert();
		statement.close();
		return fontId;

	}

	/**
	 * Type 0 raises goodsClickCount and any other type raises purchaseClickCount. If no row has
	 * this id, the given entity is inserted first and its counts are the base. For example,
	 * goodsClickCount 4 and type 0 store 5.
	 */
	public static void incClickCountById(CategoryEntity categoryEntity, int type) {
		CategoryEntity entity = getCategoryById(categoryEntity.id);
		if (entity == null) {
			insertCategoryEntity(categoryEntity);
			entity = categoryEntity;
		}
		String key = "purchaseClickCount";
		int count = entity.purchaseClickCount + 1;
		if (type == 0) {
			key = "goodsClickCount";
			count = entity.goodsClickCount + 1;
		}
		StringBuffer updateSql = new StringBuffer();
		updateSql.append(" UPDATE CategoryEntity set " + key + " =? WHERE id = ?");
		// The new value is computed in Java from the row just read and bound as a string; SQL does
		// not do the increment.
		String[] param = { count + "", entity.id + "" };
		execSQL(updateSql.toString(), param);
	}

	/**
	 * Returns the first row with this id, or null when none exists.
	 */
	public static CategoryEntity getCategoryById(int id) {
		CategoryEntity categoryEntity = null;
		StringBuffer selectSql = new StringBuffer();
		selectSql.append(" select *  ");
		selectSql.append(" from  CategoryEntity  WHERE id = ?");

		String[] params = { id + "" };
		V2Cursor cursor = getCursor(selectSql, params);
		if (cursor.moveToNext()) {
			categoryEntity = allColumnMap(cursor);
		}
		cursor.close();

		return categoryEntity;

	}

	/**
	 * Returns an empty list, never null, when no row has this level.
	 */
	public static List<CategoryEntity> getAllCategoryByLevel(int level) {
		StringBuffer selectSql = new StringBuffer();
		selectSql.append(" select *  ");
		selectSql.append(" from  CategoryEntity  WHERE category_level = ?");
		String[] params = { level + "" };
		V2Cursor cursor = getCursor(selectSql, params);
		List<CategoryEntity> list = new ArrayList<CategoryEntity>();
		while (cursor.moveToNext()) {
			CategoryEntity categoryEntity = allColumnMap(cursor);
			list.add(categoryEntity);
		}
		cursor.close();
		return list;
	}

	
	/**
	 * Children are matched on fatherId, and the result is empty when a parent has none.
	 */
	public static List<CategoryEntity> getAllCategoryByParentId(int pId) {
		StringBuffer selectSql = new StringBuffer();
		selectSql.append(" select *  ");
		selectSql.append(" from  CategoryEntity where fatherId = ?");
		String[] params = { pId+""};
		V2Cursor cursor = getCursor(selectSql, params );
		List<CategoryEntity> list = new ArrayList<CategoryEntity>();
		while (cursor.moveToNext()) {
			CategoryEntity categoryEntity = allColumnMap(cursor);
			list.add(categoryEntity);
		}
		cursor.close();
		return list;
	}

	/**
	 * Only level-3 rows are read. Ties in the count are ordered by ascending id.
	 */
	public static List<CategoryEntity> getCategoryMostClickedByType(int type,int count) {
		String key = "purchaseClickCount";
		if (type == 0) {
			key = "goodsClickCount";
		}
		StringBuffer selectSql = new StringBuffer();
		selectSql.append(" select *  ");
		// The column name is added to the SQL text and can only be one of the two counters chosen
		// just above.
		selectSql.append(" from  CategoryEntity where category_level = 3 order by "+key+" DESC, id");
		V2Cursor cursor = getCursor(selectSql, null);
		List<CategoryEntity> list = new ArrayList<CategoryEntity>();
		int size = 0;
		while (cursor.moveToNext()) {
			CategoryEntity categoryEntity = allColumnMap(cursor);
			// Sorted descending, so the first never-clicked entry ends the list
			if ( (type == 0 && categoryEntity.goodsClickCount <= 0 ) ||( 1 == type && categoryEntity.purchaseClickCount <= 0 )) {
				break;
			}
			
			list.add(categoryEntity);
			size ++;
			// The limit is checked after a row is added, so a count of 0 or less still returns one
			// row when the first row has clicks.
			if (size >= count) {
				break;
			}
			
		}
		cursor.close();
		return list;
	}

	/**
	 * categoryEntityId is not read back, so mapped entities carry only the server-side fields.
	 */
	private static CategoryEntity allColumnMap(V2Cursor cursor) {
		CategoryEntity categoryEntity = new CategoryEntity();
		categoryEntity.category_level = cursor.getInt("category_level");
		categoryEntity.id = cursor.getInt("id");
		categoryEntity.name = cursor.getString("name");
		categoryEntity.icon = cursor.getString("icon");
		categoryEntity.description = cursor.getString("description");
		categoryEntity.bigImage = cursor.getString("bigImage");
		categoryEntity.fatherId = cursor.getInt("fatherId");
		categoryEntity.goodsClickCount = cursor.getInt("goodsClickCount");
		categoryEntity.purchaseClickCount = cursor.getInt("purchaseClickCount");

		return categoryEntity;
	}

}
