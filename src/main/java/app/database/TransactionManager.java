/*
 * Tracks the SQLite databases on which one unit of work has opened a transaction, at most one per
 * name, and closes them together. Callers begin through beginTransaction, mark them with
 * setTransactionsSuccessful, then call endTransactions, which ends them newest first and resets
 * the manager for reuse. The outermost manager skips both steps unless nesting is used or an abort
 * is requested.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransactionManager {

    public final boolean outermost;
    public final List<SQLiteDatabase> transactions;
    public final Map<String, SQLiteDatabase> databasesByName;

    public boolean successful;
    public boolean lockRequired;

    public TransactionManager(boolean outermost) {
        this.outermost = outermost;
        this.transactions = new ArrayList<>();
        this.databasesByName = new HashMap<>();
        this.successful = false;
    }

    public void requireLock() {
        this.lockRequired = true;
    }

    public boolean hasDatabase(String name) {
        return databasesByName.containsKey(name);
    }

    public boolean isOutermost() {
        return this.outermost;
    }

    public void beginTransaction(SQLiteDatabase database, String name) {
        if (!hasDatabase(name)) {
            // Front insertion gives the end order newest first: beginning A then B yields [B, A].
            this.transactions.add(0, database);
            this.databasesByName.put(name, database);

            database.beginTransaction();
        }
    }

    public void markSuccessful() {
        successful = true;
    }

    public boolean isSuccessful() {
        return this.successful;
    }

    public void endTransactions(boolean abortNested) {
        if (outermost && !abortNested) return;

        for (SQLiteDatabase db : transactions) {
            // When a lock is required, a database whose lock this thread does not hold is not
            // ended, yet it is still dropped from the lists below.
            if (!lockRequired || db.isDbLockedByCurrentThread()) {
                db.endTransaction();
            }
        }

        transactions.clear();
        databasesByName.clear();
        successful = false;
    }

    public void setTransactionsSuccessful(boolean useNestedTransactions) {
        if (!outermost || useNestedTransactions) {
            for (SQLiteDatabase db : transactions) {
                db.setTransactionSuccessful();
            }
        }
    }

    public SQLiteDatabase getDatabase(String name) {
        return databasesByName.get(name);
    }
}
