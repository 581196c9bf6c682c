package org.velvolix.android.db;

/**
 * Queries and transactions over a DatabaseHelper's database; the mapper decides what a record is.
 */
public class RecordQuery extends SqlQuery<Object> {

	public RecordQuery(DatabaseHelper helper) {
		super(helper);
	}
}
