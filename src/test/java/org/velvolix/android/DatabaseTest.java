/*
 * Tests the SQLite helper under Robolectric: before each test runScript opens the helper and seeds
 * a movie table of three rows, and close() shuts it after. count() reads the row total through the
 * helper's execute callback, so the tests check both what the query object returns and what stayed
 * in the table.
 */
package org.velvolix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velvolix.android.db.DatabaseHelper;
import org.velvolix.android.db.RecordQuery;
import org.velvolix.android.db.RowMapper;

/** DatabaseHelper and SqlQuery on a real SQLite file. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private DatabaseHelper helper;

    @Before
    public void runScript() {
        helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), "movie.db", null, 1);
        helper.open();
        // One string holds several statements split by semicolons, and the test expects all three
        // rows, so executeSQL must run each statement; the inserts give ids 1, 2 and 3 to A, B and
        // C.
        helper.executeSQL("CREATE TABLE movie (id INTEGER PRIMARY KEY, name TEXT);"
                + "INSERT INTO movie (name) VALUES ('A');INSERT INTO movie (name) VALUES ('B');"
                + "INSERT INTO movie (name) VALUES ('C');");
    }

    @After
    public void close() {
        helper.close();
    }

    private long count() {
        return (Long) helper.execute(db -> DatabaseUtils.queryNumEntries(db, "movie"));
    }

    @Test
    public void scriptAndExecutorRunOnTheHelpersDatabase() {
        assertEquals(3L, count());
    }

    @Test
    public void queryMapsRowsAndPagesThem() {
        RecordQuery q = helper.createRecordQuery();
        RowMapper<Object> mapper = (c, rowNum) -> rowNum + ":" + c.getString(0);
        assertEquals(List.of("1:A", "2:B", "3:C"), q.query("SELECT name FROM movie ORDER BY id", null, mapper));
        q.setPageSize(2);
        // With page size 2 the second page skips A and B and leaves C, and rowNum restarts at 1
        // within the page, so the mapper gives "1:C"; pages therefore count from 1.
        assertEquals(List.of("1:C"),
                q.query("SELECT name FROM movie WHERE id > ? ORDER BY id", new String[] {"0"}, mapper, 2));
    }

    @Test
    public void transactionCommitsOrLeavesNothingOnSqlError() {
        RecordQuery q = helper.createRecordQuery();
        assertEquals("ok", q.transaction(db -> {
            db.execSQL("INSERT INTO movie (name) VALUES ('D')");
            return "ok";
        }));
        // The second insert names a table that does not exist, so the whole transaction rolls
        // back, the delete included, and gives null instead of "ok"; 4 is the 3 seeded rows plus D
        // from the first transaction.
        assertNull(q.transaction(db -> {
            db.execSQL("DELETE FROM movie");
            db.execSQL("INSERT INTO no_table VALUES (1)");
            return "ok";
        }));
        assertEquals(4L, count());
    }
}
