/*
 * Implements RealtimeEqDao on a Room database for table_realtime_eq, whose rows are keyed in
 * updates by address and sample rate. The constructor prepares an insert that replaces a
 * conflicting row and an update matched on both columns. Each write runs inside a transaction that
 * commits only if the statement returns normally. Both lookups bind their arguments to a pooled
 * query and read at most the first matching row into a RealtimeEqEntity. They return null when
 * nothing matches and always close the cursor and release the query.
 */
package app.equalizer.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public final class RealtimeEqDaoImpl implements RealtimeEqDao {
  /**
   * Database whose transactions and query pool every method here uses.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<RealtimeEqEntity> __insertionAdapterOfRealtimeEqEntity;

  public final EntityDeletionOrUpdateAdapter<RealtimeEqEntity> __updateAdapterOfRealtimeEqEntity;

  public RealtimeEqDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRealtimeEqEntity = new EntityInsertionAdapter<RealtimeEqEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns a uniqueness conflict into replacement of the old row instead of an
        // error.
        return "INSERT OR REPLACE INTO `table_realtime_eq` (`address`,`sampleRate`,`defaultEqData`,`customizeEqData1`,`customizeEqData2`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RealtimeEqEntity value) {
        if (value.getAddress() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAddress());
        }
        // The byte sample rate is sign-extended here just as in the update's WHERE slot, so both
        // writes store the same number.
        stmt.bindLong(2, value.getSampleRate());
        if (value.getDefaultEqData() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDefaultEqData());
        }
        if (value.getCustomizeEqData1() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCustomizeEqData1());
        }
        if (value.getCustomizeEqData2() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCustomizeEqData2());
        }
      }
    };
    this.__updateAdapterOfRealtimeEqEntity = new EntityDeletionOrUpdateAdapter<RealtimeEqEntity>(__db) {
      @Override
      public String createQuery() {
        // SET and WHERE share the same address and sampleRate. An update can therefore only
        // rewrite the three data strings of an existing row; storing a new sample rate for an
        // address needs insert.
        return "UPDATE OR ABORT `table_realtime_eq` SET `address` = ?,`sampleRate` = ?,`defaultEqData` = ?,`customizeEqData1` = ?,`customizeEqData2` = ? WHERE `address` = ? AND `sampleRate` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RealtimeEqEntity value) {
        if (value.getAddress() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAddress());
        }
        stmt.bindLong(2, value.getSampleRate());
        if (value.getDefaultEqData() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDefaultEqData());
        }
        if (value.getCustomizeEqData1() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCustomizeEqData1());
        }
        if (value.getCustomizeEqData2() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCustomizeEqData2());
        }
        // The sixth and seventh slots are the WHERE arguments: the row's own address and rate. The
        // byte is widened with its sign, so (byte)200 is bound as -56.
        stmt.bindString(6, value.getAddress());
        stmt.bindLong(7, value.getSampleRate());
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM table_realtime_eq";
        return _query;
      }
    };
  }

  @Override
  public void insert(RealtimeEqEntity realtimeEqEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // setTransactionSuccessful is reached only if insert returned normally. Otherwise
      // endTransaction rolls the write back.
      __insertionAdapterOfRealtimeEqEntity.insert(realtimeEqEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(RealtimeEqEntity realtimeEqEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count is ignored, so an update with no matching row passes silently.
      __updateAdapterOfRealtimeEqEntity.handle(realtimeEqEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public RealtimeEqEntity getByAddress(String address) {
    // The sample rate is not part of this query, and there is no ORDER BY. When an address has
    // several rows, which one LIMIT 1 returns is left to SQLite.
    final String _sql = "SELECT * FROM table_realtime_eq WHERE address=? LIMIT 1";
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
      final int _cursorIndexOfSampleRate = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleRate");
      final int _cursorIndexOfDefaultEqData = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultEqData");
      final int _cursorIndexOfCustomizeEqData1 = CursorUtil.getColumnIndexOrThrow(_cursor, "customizeEqData1");
      final int _cursorIndexOfCustomizeEqData2 = CursorUtil.getColumnIndexOrThrow(_cursor, "customizeEqData2");
      final RealtimeEqEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final byte _tmpSampleRate;
        // Read as a short and narrowed back to a byte, which reverses the sign extension applied
        // on insert; a stored -56 stays -56.
        _tmpSampleRate = (byte) _cursor.getShort(_cursorIndexOfSampleRate);
        final String _tmpDefaultEqData;
        _tmpDefaultEqData = _cursor.getString(_cursorIndexOfDefaultEqData);
        final String _tmpCustomizeEqData1;
        _tmpCustomizeEqData1 = _cursor.getString(_cursorIndexOfCustomizeEqData1);
        final String _tmpCustomizeEqData2;
        _tmpCustomizeEqData2 = _cursor.getString(_cursorIndexOfCustomizeEqData2);
        // The constructor throws NullPointerException if address or any of the three data columns
        // holds NULL.
        _result = new RealtimeEqEntity(_tmpAddress,_tmpSampleRate,_tmpDefaultEqData,_tmpCustomizeEqData1,_tmpCustomizeEqData2);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RealtimeEqEntity getByAddressAndSampleRate(String address, int sampleRate) {
    // sampleRate arrives as an int, but stored values are sign-extended bytes. A rate written as
    // (byte)200 is therefore found only by passing -56, not 200.
    final String _sql = "SELECT * FROM table_realtime_eq WHERE address=? and sampleRate=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 2;
    // The int is widened to long unchanged; for example, -56 stays -56.
    _statement.bindLong(_argIndex, sampleRate);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfSampleRate = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleRate");
      final int _cursorIndexOfDefaultEqData = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultEqData");
      final int _cursorIndexOfCustomizeEqData1 = CursorUtil.getColumnIndexOrThrow(_cursor, "customizeEqData1");
      final int _cursorIndexOfCustomizeEqData2 = CursorUtil.getColumnIndexOrThrow(_cursor, "customizeEqData2");
      final RealtimeEqEntity _result;
      // Only the first row is read; extra matches are cut off by LIMIT 1.
      if(_cursor.moveToFirst()) {
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final byte _tmpSampleRate;
        _tmpSampleRate = (byte) _cursor.getShort(_cursorIndexOfSampleRate);
        final String _tmpDefaultEqData;
        _tmpDefaultEqData = _cursor.getString(_cursorIndexOfDefaultEqData);
        final String _tmpCustomizeEqData1;
        _tmpCustomizeEqData1 = _cursor.getString(_cursorIndexOfCustomizeEqData1);
        final String _tmpCustomizeEqData2;
        _tmpCustomizeEqData2 = _cursor.getString(_cursorIndexOfCustomizeEqData2);
        _result = new RealtimeEqEntity(_tmpAddress,_tmpSampleRate,_tmpDefaultEqData,_tmpCustomizeEqData1,_tmpCustomizeEqData2);
      } else {
        // No match yields null, so callers must check before use.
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
