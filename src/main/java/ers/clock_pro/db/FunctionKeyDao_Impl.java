/*
 * Implements FunctionKeyDao with Room. The constructor prepares an insert adapter and a shared
 * delete statement. Four read methods each acquire a pooled query, run it, and map the rows back
 * into FunctionKey objects column by column. getAll and getAllDesc build a list sized to the
 * cursor's row count, while getByDirectionId and getByLocalId bind one argument and return the
 * first matching row or null. Writes run inside a transaction that commits only after the
 * statement succeeds, and each insert, delete and query method asserts it is not in a suspending
 * transaction.
 */
package ers.clock_pro.db;

import android.database.Cursor;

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
 * Hand-kept Room DAO for the function_key table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FunctionKeyDao_Impl implements FunctionKeyDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FunctionKey> __insertionAdapterOfFunctionKey;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // The adapter and the delete statement are built once per DAO and reused by every insertAll and
  // deleteAll call.
  public FunctionKeyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFunctionKey = new EntityInsertionAdapter<FunctionKey>(__db) {
      @Override
      public String createQuery() {
        // nullif sends a localId of 0 as NULL, so only keys given a non-zero id through setLocalId
        // carry that id into local_id; OR ABORT throws on a conflicting row.
        return "INSERT OR ABORT INTO `function_key` (`local_id`,`remote_id`,`function_key`,`description`,`direction_id`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FunctionKey value) {
        // Bind indexes 1 to 5 follow the column order in the INSERT text; changing one without the
        // other shifts values into the wrong columns.
        stmt.bindLong(1, value.getLocalId());
        stmt.bindLong(2, value.getRemoteId());
        stmt.bindLong(3, value.getFunctionKey());
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        stmt.bindLong(5, value.getDirectionId());
      }
    };
    // A single compiled DELETE clears the whole table; deleteAll runs it with executeUpdateDelete
    // and does not use the returned row count.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM function_key";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final FunctionKey... functionKeys) {
    // This throws if called inside a suspending Room transaction, before any transaction is opened
    // here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A failure on any key skips setTransactionSuccessful, so endTransaction rolls back every
      // key inserted in this call and none are left half-saved.
      __insertionAdapterOfFunctionKey.insert(functionKeys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The compiled DELETE is shared, so it is acquired before the transaction and released in
    // finally, which hands it back even if the delete throws.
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

  @Override
  public List<FunctionKey> getAll() {
    // There is no ORDER BY, so row order is whatever SQLite returns; use getAllDesc when order
    // matters.
    final String _sql = "SELECT * FROM function_key";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, so a missing column throws
      // here rather than partway through the read.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfFunctionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "function_key");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfDirectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "direction_id");
      // The list is sized to the row count; an empty table gives an empty list, never null.
      final List<FunctionKey> _result = new ArrayList<FunctionKey>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FunctionKey _item;
        _item = new FunctionKey();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _item.setRemoteId(_tmpRemoteId);
        final int _tmpFunctionKey;
        _tmpFunctionKey = _cursor.getInt(_cursorIndexOfFunctionKey);
        _item.setFunctionKey(_tmpFunctionKey);
        final String _tmpDescription;
        // A NULL description stays null instead of taking the class's empty-string default.
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final int _tmpDirectionId;
        // direction_id is copied as a plain int, with no check that keeps it to the codes listed
        // on FunctionKey.
        _tmpDirectionId = _cursor.getInt(_cursorIndexOfDirectionId);
        _item.setDirectionId(_tmpDirectionId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query in finally keeps both from leaking when
      // a column read throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Highest key number first, so the last item, which the clock screens select by default, is the lowest key.
  @Override
  public List<FunctionKey> getAllDesc() {
    // For example, keys 3, 1 and 2 come back as 3, 2, 1. Rows with the same function_key have no
    // stated order.
    final String _sql = "SELECT * FROM function_key ORDER BY function_key DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfFunctionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "function_key");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfDirectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "direction_id");
      // As in getAll, the list is sized to the cursor count and filled in the cursor's descending
      // order.
      final List<FunctionKey> _result = new ArrayList<FunctionKey>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FunctionKey _item;
        _item = new FunctionKey();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _item.setRemoteId(_tmpRemoteId);
        final int _tmpFunctionKey;
        _tmpFunctionKey = _cursor.getInt(_cursorIndexOfFunctionKey);
        _item.setFunctionKey(_tmpFunctionKey);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final int _tmpDirectionId;
        _tmpDirectionId = _cursor.getInt(_cursorIndexOfDirectionId);
        _item.setDirectionId(_tmpDirectionId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FunctionKey getByDirectionId(final int directionId) {
    // With LIMIT 1, if several rows share a direction_id, only the first one SQLite yields is
    // returned.
    final String _sql = "SELECT * FROM function_key WHERE direction_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Argument indexes start at 1, and the single placeholder takes directionId.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, directionId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfFunctionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "function_key");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfDirectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "direction_id");
      final FunctionKey _result;
      // moveToFirst is false on an empty result, and that is the only path to a null return.
      if (_cursor.moveToFirst()) {
        _result = new FunctionKey();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _result.setRemoteId(_tmpRemoteId);
        final int _tmpFunctionKey;
        _tmpFunctionKey = _cursor.getInt(_cursorIndexOfFunctionKey);
        _result.setFunctionKey(_tmpFunctionKey);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.setDescription(_tmpDescription);
        final int _tmpDirectionId;
        _tmpDirectionId = _cursor.getInt(_cursorIndexOfDirectionId);
        _result.setDirectionId(_tmpDirectionId);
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
  public FunctionKey getByLocalId(final long localId) {
    // This looks up a row by local_id with LIMIT 1; when no row matches, the method returns null,
    // so callers must check for it.
    final String _sql = "SELECT * FROM function_key WHERE local_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // localId arrives as a long and is bound as given, although FunctionKey.getLocalId returns an
    // int.
    _statement.bindLong(_argIndex, localId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfFunctionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "function_key");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfDirectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "direction_id");
      final FunctionKey _result;
      // This uses the same mapping as getByDirectionId: one FunctionKey from the first row, or
      // null when the cursor is empty.
      if (_cursor.moveToFirst()) {
        _result = new FunctionKey();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _result.setRemoteId(_tmpRemoteId);
        final int _tmpFunctionKey;
        _tmpFunctionKey = _cursor.getInt(_cursorIndexOfFunctionKey);
        _result.setFunctionKey(_tmpFunctionKey);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.setDescription(_tmpDescription);
        final int _tmpDirectionId;
        _tmpDirectionId = _cursor.getInt(_cursorIndexOfDirectionId);
        _result.setDirectionId(_tmpDirectionId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every column is an int or text, so no type converters are needed and the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
