package org.velvolix.android.db;

import android.database.Cursor;

/**
 * Turns the cursor's current row into one item; rowNum counts rows from 1.
 */
public interface RowMapper<T> {
	T handler(Cursor cursor, int rowNum);
}
