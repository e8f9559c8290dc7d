/*
 * Implements TemplateDao for the template table, which ties a stored fingerprint template, kept as
 * text, to an employee id and a finger id. Writes use an insert adapter, a delete-by-key adapter
 * and three shared statements: delete all rows, delete one employee's finger, and change a finger
 * id. Each write runs in its own transaction and releases its shared statement in finally. Reads
 * bind their arguments into a pooled RoomSQLiteQuery, map rows onto Template by column name, and
 * release the query after closing the cursor. The single-row lookup returns null when nothing
 * matches, and the list reads return an empty list.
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
 * Hand-kept Room DAO for the template table; the SQL is that of the annotations on TemplateDao.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TemplateDao_Impl implements TemplateDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Template> __insertionAdapterOfTemplate;

  private final EntityDeletionOrUpdateAdapter<Template> __deletionAdapterOfTemplate;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEMPFing;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFingerId;

  public TemplateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTemplate = new EntityInsertionAdapter<Template>(__db) {
      @Override
      public String createQuery() {
        // As in the notification insert, nullif(?, 0) sends NULL for a local id of 0, so the
        // database assigns the key; OR ABORT turns a conflict into an exception that rolls back
        // insertAll's transaction.
        return "INSERT OR ABORT INTO `template` (`local_id`,`remote_id`,`base64_template`,`employee_id`,`finger_id`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Template value) {
        // The five columns are bound in the INSERT's order; only base64_template can be NULL,
        // because the ids are primitives bound as longs.
        stmt.bindLong(1, value.getLocalId());
        stmt.bindLong(2, value.getRemoteId());
        if (value.getBase64Template() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBase64Template());
        }
        stmt.bindLong(4, value.getEmployeeId());
        stmt.bindLong(5, value.getFingerId());
      }
    };
    this.__deletionAdapterOfTemplate = new EntityDeletionOrUpdateAdapter<Template>(__db) {
      @Override
      public String createQuery() {
        // Removes by local_id alone, so the passed Template must carry the key it was stored with,
        // as one read back from a query does.
        return "DELETE FROM `template` WHERE `local_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Template value) {
        stmt.bindLong(1, value.getLocalId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM template";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEMPFing = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row that has both the given employee id and the given finger id.
        final String _query = "DELETE FROM template where employee_id = ? and finger_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFingerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Moves one stored template, found by its local key, to another finger id.
        final String _query = "UPDATE template SET finger_id = ? WHERE local_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final Template... templates) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers the whole array, so a failing row undoes the rows already inserted
      // in this call.
      __insertionAdapterOfTemplate.insert(templates);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Template getTemplateByEmployeeAndFinger(final long employeeId, final int fingerId) {
    final String _sql = "SELECT * FROM template WHERE employee_id = ? AND finger_id = ?";
    // 2 is the number of placeholders; the pooled query is sized by it and bound below by 1-based
    // index.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // employee_id goes to placeholder 1 and finger_id to placeholder 2, in the order the WHERE
    // clause names them.
    _statement.bindLong(_argIndex, employeeId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, fingerId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfBase64Template = CursorUtil.getColumnIndexOrThrow(_cursor, "base64_template");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
      final int _cursorIndexOfFingerId = CursorUtil.getColumnIndexOrThrow(_cursor, "finger_id");
      final Template _result;
      // Only the first matching row is read; any others are ignored, and no match returns null,
      // which callers must check.
      if (_cursor.moveToFirst()) {
        _result = new Template();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _result.setRemoteId(_tmpRemoteId);
        final String _tmpBase64Template;
        if (_cursor.isNull(_cursorIndexOfBase64Template)) {
          _tmpBase64Template = null;
        } else {
          _tmpBase64Template = _cursor.getString(_cursorIndexOfBase64Template);
        }
        _result.setBase64Template(_tmpBase64Template);
        final long _tmpEmployeeId;
        _tmpEmployeeId = _cursor.getLong(_cursorIndexOfEmployeeId);
        _result.setEmployeeId(_tmpEmployeeId);
        final int _tmpFingerId;
        _tmpFingerId = _cursor.getInt(_cursorIndexOfFingerId);
        _result.setFingerId(_tmpFingerId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released in finally, so both are freed even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete(final Template template) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTemplate.handle(template);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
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
  public List<Template> getAll() {
    // No ORDER BY, so the list comes back in whatever order SQLite returns the rows.
    final String _sql = "SELECT *from template";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfBase64Template = CursorUtil.getColumnIndexOrThrow(_cursor, "base64_template");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
      final int _cursorIndexOfFingerId = CursorUtil.getColumnIndexOrThrow(_cursor, "finger_id");
      // Sized by the row count; an empty table gives an empty list.
      final List<Template> _result = new ArrayList<Template>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Template _item;
        _item = new Template();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _item.setRemoteId(_tmpRemoteId);
        final String _tmpBase64Template;
        if (_cursor.isNull(_cursorIndexOfBase64Template)) {
          _tmpBase64Template = null;
        } else {
          _tmpBase64Template = _cursor.getString(_cursorIndexOfBase64Template);
        }
        _item.setBase64Template(_tmpBase64Template);
        final long _tmpEmployeeId;
        _tmpEmployeeId = _cursor.getLong(_cursorIndexOfEmployeeId);
        _item.setEmployeeId(_tmpEmployeeId);
        final int _tmpFingerId;
        _tmpFingerId = _cursor.getInt(_cursorIndexOfFingerId);
        _item.setFingerId(_tmpFingerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Template> getEmployeeTemplates(final long id) {
    // Same row mapping as getAll, limited to one employee; an employee with no templates yields an
    // empty list.
    final String _sql = "SELECT * FROM template where employee_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfBase64Template = CursorUtil.getColumnIndexOrThrow(_cursor, "base64_template");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
      final int _cursorIndexOfFingerId = CursorUtil.getColumnIndexOrThrow(_cursor, "finger_id");
      final List<Template> _result = new ArrayList<Template>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Template _item;
        _item = new Template();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _item.setRemoteId(_tmpRemoteId);
        final String _tmpBase64Template;
        if (_cursor.isNull(_cursorIndexOfBase64Template)) {
          _tmpBase64Template = null;
        } else {
          _tmpBase64Template = _cursor.getString(_cursorIndexOfBase64Template);
        }
        _item.setBase64Template(_tmpBase64Template);
        final long _tmpEmployeeId;
        _tmpEmployeeId = _cursor.getLong(_cursorIndexOfEmployeeId);
        _item.setEmployeeId(_tmpEmployeeId);
        final int _tmpFingerId;
        _tmpFingerId = _cursor.getInt(_cursorIndexOfFingerId);
        _item.setFingerId(_tmpFingerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteEMPFing(final long employee_id, final long finger_id) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after it ends, so the shared statement is free
    // for the next caller even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEMPFing.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, employee_id);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, finger_id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteEMPFing.release(_stmt);
    }
  }

  @Override
  public void updateFingerId(final int localId, final int fingerId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFingerId.acquire();
    int _argIndex = 1;
    // The placeholders run SET first and WHERE second, so fingerId binds to 1 and localId to 2,
    // the reverse of the parameter order. For example, updateFingerId(7, 3) runs UPDATE template
    // SET finger_id = 3 WHERE local_id = 7.
    _stmt.bindLong(_argIndex, fingerId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, localId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFingerId.release(_stmt);
    }
  }

  @Override
  public int getEmployeeTemplateCount(final long employeeId) {
    final String _sql = "SELECT COUNT(*) FROM template where employee_id = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, employeeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always returns one row, for example 0 for an employee with no templates, so the
      // else branch is only a fallback.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every Template column maps to a primitive or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
