/*
 * Implements LeaveTypeDao on a given Room database. The constructor prepares three statements: an
 * insert adapter, a delete adapter keyed on local_id, and a shared delete-all statement. Writes
 * run in a transaction ended in finally. Reads bind at most one id, map rows by column name into
 * new LeaveType objects, and close the cursor and release the query in finally.
 */
package ers.clock_pro.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hand-kept Room DAO for the leave_type table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LeaveTypeDao_Impl implements LeaveTypeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LeaveType> __insertionAdapterOfLeaveType;

  // Uses only localId. The other fields of the passed object play no part in which row is deleted.
  private final EntityDeletionOrUpdateAdapter<LeaveType> __deletionAdapterOfLeaveType;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LeaveTypeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLeaveType = new EntityInsertionAdapter<LeaveType>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores a localId of 0 as NULL. OR ABORT makes a constraint violation throw
        // instead of skipping the row.
        return "INSERT OR ABORT INTO `leave_type` (`local_id`,`remote_id`,`name`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LeaveType value) {
        stmt.bindLong(1, value.getLocalId());
        stmt.bindLong(2, value.getRemoteId());
        // A null name is stored as SQL NULL and is read back as a null name.
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
      }
    };
    this.__deletionAdapterOfLeaveType = new EntityDeletionOrUpdateAdapter<LeaveType>(__db) {
      @Override
      public String createQuery() {
        // Matches on local_id alone. An object still holding the default localId of 0 deletes only
        // a row whose local_id is 0, if one exists.
        return "DELETE FROM `leave_type` WHERE `local_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LeaveType value) {
        stmt.bindLong(1, value.getLocalId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM leave_type";
        return _query;
      }
    };
  }

  @Override
  public List<LeaveType> getAll() {
    final String _sql = "SELECT * FROM leave_type";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      // Sized to the row count. With no rows, the result is an empty list rather than null.
      final List<LeaveType> _result = new ArrayList<LeaveType>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LeaveType _item;
        _item = new LeaveType();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final long _tmpRemoteId;
        // Read with getLong to match the long remoteId field, so ids above the int range keep
        // their value.
        _tmpRemoteId = _cursor.getLong(_cursorIndexOfRemoteId);
        _item.setRemoteId(_tmpRemoteId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // remoteId is the server shift_container_id, so it is matched on remote_id.
  @Override
  public LeaveType getLeaveTypeById(final long remoteId) {
    // Without an ORDER BY, a remote_id shared by several rows maps whichever row comes first.
    final String _sql = "SELECT * FROM leave_type WHERE remote_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, remoteId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final LeaveType _result;
      // Zero matching rows leave moveToFirst false, and the method returns null.
      if (_cursor.moveToFirst()) {
        _result = new LeaveType();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final long _tmpRemoteId;
        _tmpRemoteId = _cursor.getLong(_cursorIndexOfRemoteId);
        _result.setRemoteId(_tmpRemoteId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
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
  public LeaveType getLeaveTypeByLocalId(final long localId) {
    // Looks up by local_id, which is the same key that delete uses.
    final String _sql = "SELECT * FROM leave_type WHERE local_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, localId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final LeaveType _result;
      if (_cursor.moveToFirst()) {
        _result = new LeaveType();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final long _tmpRemoteId;
        _tmpRemoteId = _cursor.getLong(_cursorIndexOfRemoteId);
        _result.setRemoteId(_tmpRemoteId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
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
  public void insertAll(final LeaveType... leaveTypes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every row in the call shares this transaction. If one insert aborts, the rows already
      // inserted in this call are rolled back too.
      __insertionAdapterOfLeaveType.insert(leaveTypes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final LeaveType leaveType) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of rows removed is discarded. A localId with no matching row deletes nothing and
      // raises no error.
      __deletionAdapterOfLeaveType.handle(leaveType);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement returns to the pool even on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns an empty list because the three columns map directly to int, long and String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
