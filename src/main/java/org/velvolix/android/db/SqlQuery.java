package org.velvolix.android.db;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each query opens a writable database and closes it before returning. A mapper must copy what it
 * needs out of the cursor inside handler.
 */
public class SqlQuery<T> {

	private SQLiteOpenHelper helper = null;
	private SQLiteDatabase db = null;
	
	private int pageSize = 20;	
	
	public SqlQuery(SQLiteOpenHelper helper) {
		this.helper = helper;
	}
	
	/**
	 * @return the pageSize
	 */
	public int getPageSize() {
		return pageSize;
	}
	/**
	 * @param pageSize the pageSize to set
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	/**
	 * query all rows
	 * @param sql : sql statement
	 * @param params : params 
	 * @param mapper : mapper
	 * @return
	 */
	public List<T> query(String sql, String[] params, RowMapper<T> mapper) {
		
		this.open();
		
		List<T> list = new ArrayList<T>();
		Cursor cursor = this.db.rawQuery(sql, params);
		try {
			if (cursor != null) {
				int rowNum = 0;
				while (cursor.moveToNext()) {
					++rowNum;
					// rowNum starts at 1.
					list.add(mapper.handler(cursor, rowNum));
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
			// This closes the database that the helper handed out. The next open gets a fresh one
			// through getWritableDatabase.
			this.close();
		}
		
		return list;
	}

	/**
	 * query limit page size
	 * @param sql
	 * @param params
	 * @param mapper
	 * @param pageIndex
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public List<T> query(String sql, String[] params, RowMapper<T> mapper, int pageIndex) {
		
		this.open();
		
		List<T> list = new ArrayList<T>();
		StringBuilder pagedSql = new StringBuilder(sql);
		// pageIndex starts at 1. For example, pageIndex 3 with pageSize 20 appends "LIMIT 40,20".
		// This is skipped when sql already contains " limit " in any case.
		if (!sql.toLowerCase(Locale.US).contains(" limit ")) {
			pagedSql.append(" LIMIT " + (pageIndex - 1) * pageSize + ","
					+ pageSize);
		}
		Cursor cursor = this.db.rawQuery(pagedSql.toString(), params);
		try {
			if (cursor != null) {
				int rowNum = 0;
				while (cursor.moveToNext()) {
					++rowNum;
					list.add(mapper.handler(cursor, rowNum));
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
			this.close();
		}
		
		return list;
	}
	
	private void open(){
		// reopen when a previous query has closed the database
		if(this.db == null || !this.db.isOpen())
			this.db = this.helper.getWritableDatabase();
	}
	
	private void close(){
		if(this.db != null && this.db.isOpen())
		this.db.close();
	}
	
	public Object transaction(Transaction t){
		Object result = null;
		
		if(t == null)
			return result;
		
		if (helper != null)
			db = helper.getWritableDatabase();

		// An SQLException from the callback yields null, and setTransactionSuccessful is not
		// reached, so endTransaction rolls it back.
		db.beginTransaction();
		try {
			result = t.execute(db);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			result = null;
		} finally {
			db.endTransaction();

			// The database is closed and the field cleared only when a helper exists.
			if (helper != null) {
				db.close();
				db = null;
			}
		}
		
		return result;
		
	}
}
