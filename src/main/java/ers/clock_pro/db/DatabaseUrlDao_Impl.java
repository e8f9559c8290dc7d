/*
 * Implements DatabaseUrlDao against the database_url table and its local_id and url columns.
 * Writes go through adapters and a shared delete statement built once in the constructor. Each
 * write runs inside a transaction that commits only when the statement finishes without throwing.
 * Reads run a SELECT, copy each cursor row into a DatabaseUrl, and close the cursor and release
 * the query object in finally.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class DatabaseUrlDao_Impl implements DatabaseUrlDao {
  // Every public DAO method here first asserts that it is not running inside a suspending
  // transaction on this database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DatabaseUrl> __insertionAdapterOfDatabaseUrl;

  private final EntityDeletionOrUpdateAdapter<DatabaseUrl> __deletionAdapterOfDatabaseUrl;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DatabaseUrlDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDatabaseUrl = new EntityInsertionAdapter<DatabaseUrl>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a localId of 0 into NULL, so an unsaved object does not insert key 0 and an
        // integer primary key gets a fresh rowid. OR ABORT makes a key clash throw instead of
        // replacing the row.
        return "INSERT OR ABORT INTO `database_url` (`local_id`,`url`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DatabaseUrl value) {
        stmt.bindLong(1, value.getLocalId());
        // bindString does not accept null, so a null url is bound as SQL NULL instead.
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
      }
    };
    this.__deletionAdapterOfDatabaseUrl = new EntityDeletionOrUpdateAdapter<DatabaseUrl>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on local_id alone; the url of the passed object is ignored, and a
        // localId with no row deletes nothing.
        return "DELETE FROM `database_url` WHERE `local_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DatabaseUrl value) {
        stmt.bindLong(1, value.getLocalId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM database_url";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final DatabaseUrl... url) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If any insert aborts, setTransactionSuccessful is skipped and endTransaction rolls back
      // the whole batch, so none of the passed URLs are kept.
      __insertionAdapterOfDatabaseUrl.insert(url);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DatabaseUrl url) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDatabaseUrl.handle(url);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is reused across calls. It is acquired before the transaction and released in
    // finally, after endTransaction, so it goes back even when the delete throws.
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
  public List<DatabaseUrl> getAll() {
    final String _sql = "SELECT * FROM database_url";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once per query; getColumnIndexOrThrow throws if the
      // table lacks the column.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      // The list is presized to the row count; an empty table yields an empty list, not null.
      final List<DatabaseUrl> _result = new ArrayList<DatabaseUrl>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DatabaseUrl _item;
        _item = new DatabaseUrl();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DatabaseUrl getDatabaseUrl() {
    // LIMIT 1 with no ORDER BY returns whichever row SQLite yields first; with no rows the method
    // returns null.
    final String _sql = "SELECT * FROM database_url LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final DatabaseUrl _result;
      if (_cursor.moveToFirst()) {
        _result = new DatabaseUrl();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _result.setUrl(_tmpUrl);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because no column here needs a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
