/*
 * Wraps SQLiteOpenHelper around a single cached database handle. open reuses that handle and
 * fetches a writable database only when it is missing or closed. execute hands the opened handle
 * to a SqlExecutor and returns its result. executeSQL runs a script statement by statement on the
 * cached handle, so open, onCreate or onUpgrade must have set it first. onCreate and onUpgrade
 * only cache the handle and create no tables.
 */
package org.velvolix.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	// 保存数据库的全局变量，一个app尽量使用同一个数据库的句柄
	private SQLiteDatabase db = null;

	/**
	 * 构造方法，本数据库是本地数据库，指定一个本地的文件作为数据库文件，不同的表为其中不同的表格
	 * @param context : 上下文
	 * @param name : 数据库文件的名字
	 * @param factory : 一个游标工厂，可以为null
	 * @param version : 现在数据库的版本
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		
		// 将上面的参数输入到父类的构造方法中
		super(context, name, factory, version);
	}
	
	public Object execute(SqlExecutor executor) {		
		return executor.execute(open());
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		this.db = db;
	}
	
	/**
	 * execute sql
	 * @param sql : SQL SOURCE
	 */
	public void executeSQL(String sql){
		if(sql == null || sql.length() == 0)
			return;
		
		String[] sqls = sql.split("\\);");
		
		if(sqls.length>0){
			
			for(String s : sqls){
			
				// Splitting on ");" removes that delimiter, so it is added back: "CREATE TABLE
				// a(x);CREATE TABLE b(y);" splits into "CREATE TABLE a(x" and "CREATE TABLE b(y",
				// and the trailing empty piece is discarded by split.
				db.execSQL(s  + ");");
				
			}
			
		}		
		
	}
	
	/**
	 * open database
	 * @return
	 */
	public SQLiteDatabase open() {
		// Also reopens a handle that was closed after an earlier use.
		if (db == null || !db.isOpen()) {
			db = this.getWritableDatabase();
		}
		return db;
	}
	
	public RecordQuery createRecordQuery(){		
		return new RecordQuery(this);
	}
}
