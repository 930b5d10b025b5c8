/*
 * Robolectric tests on an in-memory SQLite database with a one-column table. They check that a
 * built ProjectionMap rejects changes and renames a column when given to SQLiteQueryBuilder. They
 * also check how TransactionManager's nested begins, success marking and end calls decide whether
 * rows are committed.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelpersTest {

    private SQLiteDatabase db;

    @Before
    public void open() {
        // create(null) opens an in-memory database, so each test starts with an empty table and
        // close discards it.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (title TEXT)");
    }

    @After
    public void close() {
        db.close();
    }

    private long rows() {
        return DatabaseUtils.queryNumEntries(db, "t");
    }

    @Test
    public void projectionMapRenamesColumnsInAQuery() {
        db.execSQL("INSERT INTO t VALUES (?)", new Object[] {"buds"});
        // Aliases the output column name to the expression t.title.
        ProjectionMap map = ProjectionMap.builder().addAliasedColumn("name", "t.title").build();
        // The built map rejects put, so a projection can't change after it is built.
        assertThrows(UnsupportedOperationException.class, () -> map.put("x", "y"));

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("t");
        qb.setProjectionMap(map);
        // The map's own column list is passed as the projection, so the cursor's column is named
        // by the alias.
        try (Cursor c = qb.query(db, map.columns, null, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("buds", c.getString(c.getColumnIndexOrThrow("name")));
        }
    }

    @Test
    public void transactionsCommitOnlyWhenMarkedSuccessful() {
        TransactionManager tm = new TransactionManager(false);
        // Two begins on the same database make a nested transaction; one success mark and one end
        // call must still commit the inserted row.
        tm.beginTransaction(db, "main");
        tm.beginTransaction(db, "main");
        db.execSQL("INSERT INTO t VALUES ('kept')");
        tm.setTransactionsSuccessful(false);
        tm.endTransactions(false);
        assertEquals(1, rows());

        // With no success mark this time, ending rolls the insert back, so the count stays at 1.
        tm.beginTransaction(db, "main");
        db.execSQL("INSERT INTO t VALUES ('dropped')");
        tm.endTransactions(false);
        assertEquals(1, rows());
    }

    @Test
    public void outermostManagerEndsOnlyWhenAborting() {
        // With a manager built with true, ending without aborting leaves the transaction open;
        // only endTransactions(true) closes it.
        TransactionManager tm = new TransactionManager(true);
        tm.beginTransaction(db, "main");
        tm.endTransactions(false);
        assertEquals(true, db.inTransaction());
        tm.endTransactions(true);
        assertEquals(false, db.inTransaction());
    }
}
