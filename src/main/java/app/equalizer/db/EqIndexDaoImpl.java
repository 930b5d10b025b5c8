/*
 * Implements EqIndexDao on a Room database for table_eq_index. The constructor builds three
 * reusable statements: an insert that replaces a conflicting row, an update matched by address and
 * eqIndex, and a delete of all rows. Each write runs inside a transaction that commits only when
 * the statement returns without throwing. Each read binds its arguments to a pooled query and maps
 * cursor rows into EqIndexEntity objects. In every case it closes the cursor and releases the
 * query. Every method first asserts that no suspending transaction is open on the calling thread.
 */
package app.equalizer.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public final class EqIndexDaoImpl implements EqIndexDao {
  /**
   * Database whose transactions and query pool every method in this class uses.
   */
  public final RoomDatabase __db;

  /**
   * OR REPLACE turns a uniqueness conflict into deletion of the old row followed by this insert,
   * instead of an error.
   */
  public final EntityInsertionAdapter<EqIndexEntity> __insertionAdapterOfEqIndexEntity;

  /**
   * The SET and WHERE slots take the same address and eqIndex. An update therefore only rewrites
   * the other four columns of a row that already has that key, and it changes nothing when no row
   * matches.
   */
  public final EntityDeletionOrUpdateAdapter<EqIndexEntity> __updateAdapterOfEqIndexEntity;

  /**
   * Shared statement reused by every deleteAll call; each acquire must be paired with a release.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public EqIndexDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEqIndexEntity = new EntityInsertionAdapter<EqIndexEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `table_eq_index` (`address`,`eqIndex`,`nickName`,`sampleRate`,`defaultEqData`,`customizeEqData`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EqIndexEntity value) {
        // Placeholder numbers start at 1 and follow the column order written in the query text.
        if (value.getAddress() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAddress());
        }
        stmt.bindLong(2, value.getEqIndex());
        if (value.getNickName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNickName());
        }
        // sampleRate is a byte widened with its sign, so an entity value of (byte)200 reaches the
        // column as -56.
        stmt.bindLong(4, value.getSampleRate());
        if (value.getDefaultEqData() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDefaultEqData());
        }
        if (value.getCustomizeEqData() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCustomizeEqData());
        }
      }
    };
    this.__updateAdapterOfEqIndexEntity = new EntityDeletionOrUpdateAdapter<EqIndexEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `table_eq_index` SET `address` = ?,`eqIndex` = ?,`nickName` = ?,`sampleRate` = ?,`defaultEqData` = ?,`customizeEqData` = ? WHERE `address` = ? AND `eqIndex` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EqIndexEntity value) {
        if (value.getAddress() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAddress());
        }
        stmt.bindLong(2, value.getEqIndex());
        if (value.getNickName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNickName());
        }
        stmt.bindLong(4, value.getSampleRate());
        if (value.getDefaultEqData() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDefaultEqData());
        }
        if (value.getCustomizeEqData() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCustomizeEqData());
        }
        // The seventh and eighth slots are the WHERE arguments: the row's own address and index.
        // They must stay after the six SET slots.
        stmt.bindString(7, value.getAddress());
        stmt.bindLong(8, value.getEqIndex());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM table_eq_index";
        return _query;
      }
    };
  }

  @Override
  public void insert(EqIndexEntity eqIndexEntity) {
    // setTransactionSuccessful is reached only if insert returned normally. Otherwise
    // endTransaction in the finally block rolls the write back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEqIndexEntity.insert(eqIndexEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(EqIndexEntity eqIndexEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this one entity. Its affected-row count is ignored, so a
      // missing row passes without error.
      __updateAdapterOfEqIndexEntity.handle(eqIndexEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<EqIndexEntity> getAllByAddress(String address) {
    // Rows come back ordered by eqIndex ascending, so list position follows index order.
    final String _sql = "SELECT * from table_eq_index WHERE address=? ORDER BY eqIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null address binds NULL. In SQL, address=NULL is never true, so the query returns an empty
    // list.
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop. A missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfEqIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "eqIndex");
      final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
      final int _cursorIndexOfSampleRate = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleRate");
      final int _cursorIndexOfDefaultEqData = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultEqData");
      final int _cursorIndexOfCustomizeEqData = CursorUtil.getColumnIndexOrThrow(_cursor, "customizeEqData");
      // The row count is used as the initial capacity, so the list does not grow while it fills.
      final List<EqIndexEntity> _result = new ArrayList<EqIndexEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final int _tmpEqIndex;
        _tmpEqIndex = _cursor.getInt(_cursorIndexOfEqIndex);
        final String _tmpNickName;
        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
        final byte _tmpSampleRate;
        // The column is read as a short and narrowed to a byte, so a stored 200 becomes -56, and a
        // stored -56 stays -56.
        _tmpSampleRate = (byte) _cursor.getShort(_cursorIndexOfSampleRate);
        final String _tmpDefaultEqData;
        _tmpDefaultEqData = _cursor.getString(_cursorIndexOfDefaultEqData);
        final String _tmpCustomizeEqData;
        _tmpCustomizeEqData = _cursor.getString(_cursorIndexOfCustomizeEqData);
        // The entity constructor rejects null strings. A row with NULL in address, nickName,
        // defaultEqData or customizeEqData therefore throws NullPointerException here and ends the
        // whole read.
        final EqIndexEntity _item = new EqIndexEntity(_tmpAddress,_tmpEqIndex,_tmpNickName,_tmpSampleRate,_tmpDefaultEqData,_tmpCustomizeEqData);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public EqIndexEntity getByAddressAndIndex(String address, int eqIndex) {
    // LIMIT 1 together with moveToFirst means at most one row is read.
    final String _sql = "SELECT * FROM table_eq_index WHERE address=? and eqIndex=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    _argIndex = 2;
    // eqIndex is widened to long; for example, 3 is bound as 3L.
    _statement.bindLong(_argIndex, eqIndex);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfEqIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "eqIndex");
      final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
      final int _cursorIndexOfSampleRate = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleRate");
      final int _cursorIndexOfDefaultEqData = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultEqData");
      final int _cursorIndexOfCustomizeEqData = CursorUtil.getColumnIndexOrThrow(_cursor, "customizeEqData");
      final EqIndexEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final int _tmpEqIndex;
        _tmpEqIndex = _cursor.getInt(_cursorIndexOfEqIndex);
        final String _tmpNickName;
        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
        final byte _tmpSampleRate;
        _tmpSampleRate = (byte) _cursor.getShort(_cursorIndexOfSampleRate);
        final String _tmpDefaultEqData;
        _tmpDefaultEqData = _cursor.getString(_cursorIndexOfDefaultEqData);
        final String _tmpCustomizeEqData;
        _tmpCustomizeEqData = _cursor.getString(_cursorIndexOfCustomizeEqData);
        _result = new EqIndexEntity(_tmpAddress,_tmpEqIndex,_tmpNickName,_tmpSampleRate,_tmpDefaultEqData,_tmpCustomizeEqData);
      } else {
        // No matching row yields null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released only after it ends, so
    // the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The returned count of deleted rows is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
