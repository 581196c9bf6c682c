package org.velvolix.android.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Work done inside one database transaction; an SQLException from it rolls the transaction back.
 */
public interface Transaction {
	Object execute(SQLiteDatabase db);
}
