/*
 * Creates the one down_list table when SQLiteOpenHelper finds no existing database; a version
 * change only logs.
 */
package cn.com.peltetix.htapad.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The app's database: the down_list table of the movies whose download finished.
 */
public class MyDBHelper extends SQLiteOpenHelper {

    private static final String TAG         = "MYDBHelper";
    private static final String DBNAME      = "imove.db";
    public static final String  TB_DOWNLIST = "down_list";
    private static final int    DBVERSION   = 1;

    // 构造
    public MyDBHelper(Context context) {
        // 第一个参数是上下文,第2个参数是数据库名称,第3个参数是游标工厂,使用系统默认的,传递一个null,
        // 第4个参数是版本号
        super(context, DBNAME, null, DBVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table name is written out here as a literal and must stay equal to TB_DOWNLIST,
        // which other code uses to address the table. SQLite assigns id, and every inserted row
        // must supply mov_id.
        String createDownList = "create table down_list ("+
                "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                " mov_id INTEGER not null,"+
                "mov_name varchar(50)," +
                "down_time date " +
                ")";
        Log.i(TAG, "create Database------------->");
        db.execSQL(createDownList);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs, so raising DBVERSION leaves existing tables exactly as onCreate built them.
        Log.i(TAG, "update Database------------->");
    }
}
