package org.velvolix.android.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Work run by DatabaseHelper.execute on the helper's database; its result is handed back.
 */
public interface SqlExecutor {
	Object execute(SQLiteDatabase db);
}
