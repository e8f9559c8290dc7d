/*
 * Implements EmployeeApiKeyDao against the employee_api_key table. It maps the table's seven
 * columns (local and remote ids, API key, account and employee ids, full name and a Firebase
 * token) to an EmployeeApiKey. The constructor builds the insert and delete adapters and the
 * shared delete-all statement once. Each write wraps its statement in a transaction that commits
 * only if nothing throws. The two reads map cursor rows to objects and close the cursor and
 * release the query in finally.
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
public final class EmployeeApiKeyDao_Impl implements EmployeeApiKeyDao {
  // Every public DAO method first asserts that it is not inside a suspending transaction on this
  // database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EmployeeApiKey> __insertionAdapterOfEmployeeApiKey;

  private final EntityDeletionOrUpdateAdapter<EmployeeApiKey> __deletionAdapterOfEmployeeApiKey;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public EmployeeApiKeyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEmployeeApiKey = new EntityInsertionAdapter<EmployeeApiKey>(__db) {
      @Override
      public String createQuery() {
        // The placeholders map one-to-one, in order, to the seven listed columns. nullif makes a
        // localId of 0 insert NULL, so the key is assigned by the table rather than stored as 0.
        // OR ABORT makes a conflicting row throw.
        return "INSERT OR ABORT INTO `employee_api_key` (`local_id`,`remote_id`,`api_key`,`account_id`,`employee_id`,`employee_fullname`,`firebase_token`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EmployeeApiKey value) {
        // Index 1 is local_id. Numeric fields are bound directly, while each string is checked for
        // null first.
        stmt.bindLong(1, value.getLocalId());
        stmt.bindLong(2, value.getRemoteId());
        // bindString does not accept null, so a null API key is bound as SQL NULL and reads back
        // as null.
        if (value.getApiKey() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getApiKey());
        }
        // accountId and employeeId are bound as longs, while both read methods fetch them back
        // with getInt.
        stmt.bindLong(4, value.getAccountId());
        stmt.bindLong(5, value.getEmployeeId());
        if (value.getEmployeeFullname() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEmployeeFullname());
        }
        // The Firebase token gets the same null handling as the other strings.
        if (value.getFirebaseToken() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFirebaseToken());
        }
      }
    };
    this.__deletionAdapterOfEmployeeApiKey = new EntityDeletionOrUpdateAdapter<EmployeeApiKey>(__db) {
      @Override
      public String createQuery() {
        // Only local_id decides which row is removed; a key with no matching row deletes nothing
        // and does not throw.
        return "DELETE FROM `employee_api_key` WHERE `local_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EmployeeApiKey value) {
        stmt.bindLong(1, value.getLocalId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM employee_api_key";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final EmployeeApiKey... employeeApiKey) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A failing insert skips setTransactionSuccessful, so endTransaction also rolls back the
      // keys inserted earlier in the same batch.
      __insertionAdapterOfEmployeeApiKey.insert(employeeApiKey);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final EmployeeApiKey employeeApiKey) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the delete statement bound with this object's localId.
      __deletionAdapterOfEmployeeApiKey.handle(employeeApiKey);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so the reusable statement goes back even when the delete throws.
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
  public List<EmployeeApiKey> getAll() {
    final String _sql = "SELECT * FROM employee_api_key";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by column name, not by position, so the table's column order does not
      // matter here; a missing column throws.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "api_key");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
      final int _cursorIndexOfEmployeeFullname = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_fullname");
      final int _cursorIndexOfFirebaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "firebase_token");
      // Capacity is the row count; no rows gives an empty list.
      final List<EmployeeApiKey> _result = new ArrayList<EmployeeApiKey>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EmployeeApiKey _item;
        _item = new EmployeeApiKey();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _item.setRemoteId(_tmpRemoteId);
        final String _tmpApiKey;
        if (_cursor.isNull(_cursorIndexOfApiKey)) {
          _tmpApiKey = null;
        } else {
          _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
        }
        _item.setApiKey(_tmpApiKey);
        final int _tmpAccountId;
        _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
        _item.setAccountId(_tmpAccountId);
        final int _tmpEmployeeId;
        _tmpEmployeeId = _cursor.getInt(_cursorIndexOfEmployeeId);
        _item.setEmployeeId(_tmpEmployeeId);
        final String _tmpEmployeeFullname;
        if (_cursor.isNull(_cursorIndexOfEmployeeFullname)) {
          _tmpEmployeeFullname = null;
        } else {
          _tmpEmployeeFullname = _cursor.getString(_cursorIndexOfEmployeeFullname);
        }
        _item.setEmployeeFullname(_tmpEmployeeFullname);
        final String _tmpFirebaseToken;
        if (_cursor.isNull(_cursorIndexOfFirebaseToken)) {
          _tmpFirebaseToken = null;
        } else {
          _tmpFirebaseToken = _cursor.getString(_cursorIndexOfFirebaseToken);
        }
        _item.setFirebaseToken(_tmpFirebaseToken);
        // Rows are added in cursor order, and with no ORDER BY that order is whatever SQLite
        // returns.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public EmployeeApiKey getEmployeeApiKey() {
    // LIMIT 1 with no ORDER BY picks whichever row SQLite yields first.
    final String _sql = "SELECT * FROM employee_api_key LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "api_key");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
      final int _cursorIndexOfEmployeeFullname = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_fullname");
      final int _cursorIndexOfFirebaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "firebase_token");
      final EmployeeApiKey _result;
      if (_cursor.moveToFirst()) {
        _result = new EmployeeApiKey();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _result.setRemoteId(_tmpRemoteId);
        final String _tmpApiKey;
        if (_cursor.isNull(_cursorIndexOfApiKey)) {
          _tmpApiKey = null;
        } else {
          _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
        }
        _result.setApiKey(_tmpApiKey);
        final int _tmpAccountId;
        _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
        _result.setAccountId(_tmpAccountId);
        final int _tmpEmployeeId;
        _tmpEmployeeId = _cursor.getInt(_cursorIndexOfEmployeeId);
        _result.setEmployeeId(_tmpEmployeeId);
        final String _tmpEmployeeFullname;
        if (_cursor.isNull(_cursorIndexOfEmployeeFullname)) {
          _tmpEmployeeFullname = null;
        } else {
          _tmpEmployeeFullname = _cursor.getString(_cursorIndexOfEmployeeFullname);
        }
        _result.setEmployeeFullname(_tmpEmployeeFullname);
        final String _tmpFirebaseToken;
        if (_cursor.isNull(_cursorIndexOfFirebaseToken)) {
          _tmpFirebaseToken = null;
        } else {
          _tmpFirebaseToken = _cursor.getString(_cursorIndexOfFirebaseToken);
        }
        _result.setFirebaseToken(_tmpFirebaseToken);
      } else {
        // When the table is empty, moveToFirst fails and the caller gets null, not an empty
        // object.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released on both return and throw.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because none of the mapped columns needs a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
