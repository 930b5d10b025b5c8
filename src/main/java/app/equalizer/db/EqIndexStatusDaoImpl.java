/*
 * Implements EqIndexStatusDao on a Room database for table_eq_index_status, whose rows are looked
 * up by address. The constructor prepares an insert that replaces a conflicting row and an update
 * matched by address alone. insert and update each run their adapter inside a transaction that
 * commits only if the statement returns normally. getByAddress binds the address to a pooled query
 * and maps at most the first row into an EqIndexStatusEntity. It returns null when nothing matches
 * and closes the cursor and releases the query in every case.
 */
package app.equalizer.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.SharedSQLiteStatement;

public final class EqIndexStatusDaoImpl implements EqIndexStatusDao {
  /**
   * Database whose transactions and query pool every method here uses.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<EqIndexStatusEntity> __insertionAdapterOfEqIndexStatusEntity;

  public final EntityDeletionOrUpdateAdapter<EqIndexStatusEntity> __updateAdapterOfEqIndexStatusEntity;

  public EqIndexStatusDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEqIndexStatusEntity = new EntityInsertionAdapter<EqIndexStatusEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns a uniqueness conflict into replacement of the old row instead of an
        // error.
        return "INSERT OR REPLACE INTO `table_eq_index_status` (`address`,`eqState`,`eqEntryNumber`,`eqEntryIndex`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EqIndexStatusEntity value) {
        if (value.getAddress() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAddress());
        }
        // eqState is a byte widened with its sign, so (byte)130 is stored as -126.
        stmt.bindLong(2, value.getEqState());
        stmt.bindLong(3, value.getEqEntryNumber());
        stmt.bindLong(4, value.getEqEntryIndex());
      }
    };
    this.__updateAdapterOfEqIndexStatusEntity = new EntityDeletionOrUpdateAdapter<EqIndexStatusEntity>(__db) {
      @Override
      public String createQuery() {
        // Slot 5 is the WHERE argument and repeats the address from slot 1. The update therefore
        // targets the row that already has this address and rewrites its three other columns.
        return "UPDATE OR ABORT `table_eq_index_status` SET `address` = ?,`eqState` = ?,`eqEntryNumber` = ?,`eqEntryIndex` = ? WHERE `address` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EqIndexStatusEntity value) {
        if (value.getAddress() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAddress());
        }
        stmt.bindLong(2, value.getEqState());
        stmt.bindLong(3, value.getEqEntryNumber());
        stmt.bindLong(4, value.getEqEntryIndex());
        if (value.getAddress() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAddress());
        }
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM table_eq_index_status";
        return _query;
      }
    };
  }

  @Override
  public void insert(EqIndexStatusEntity eqIndexStatusEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEqIndexStatusEntity.insert(eqIndexStatusEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(EqIndexStatusEntity eqIndexStatusEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An address with no row updates nothing and raises no error; only insert creates a row.
      __updateAdapterOfEqIndexStatusEntity.handle(eqIndexStatusEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public EqIndexStatusEntity getByAddress(String address) {
    final String _sql = "SELECT * FROM table_eq_index_status WHERE address=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null address binds NULL, which no row matches in an = comparison, so the result is null.
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfEqState = CursorUtil.getColumnIndexOrThrow(_cursor, "eqState");
      final int _cursorIndexOfEqEntryNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "eqEntryNumber");
      final int _cursorIndexOfEqEntryIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "eqEntryIndex");
      final EqIndexStatusEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final byte _tmpEqState;
        // Read as a short and narrowed, so a stored value outside -128..127 wraps; for example,
        // 130 becomes -126.
        _tmpEqState = (byte) _cursor.getShort(_cursorIndexOfEqState);
        final int _tmpEqEntryNumber;
        _tmpEqEntryNumber = _cursor.getInt(_cursorIndexOfEqEntryNumber);
        final int _tmpEqEntryIndex;
        _tmpEqEntryIndex = _cursor.getInt(_cursorIndexOfEqEntryIndex);
        // The constructor throws NullPointerException if the address column holds NULL.
        _result = new EqIndexStatusEntity(_tmpAddress,_tmpEqState,_tmpEqEntryNumber,_tmpEqEntryIndex);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
