/*
 * Maps the employee table to Employee objects through Room. The constructor builds four reusable
 * statements, one insert adapter and one delete adapter, each tied to the given database. Each
 * read runs a query, looks up the column positions by name once, copies each cursor row into a new
 * Employee, then closes the cursor and releases the query. Each write runs inside a transaction
 * that is marked successful only after its statement has run. Search and the server-id lookups
 * filter on the name, PIN, export code or remote_id columns, while getByLocalId and delete match
 * on local_id.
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
 * Hand-kept Room DAO for the employee table. Ids coming from the server are matched on remote_id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EmployeeDao_Impl implements EmployeeDao {
  // Shared by every adapter and statement built below; each public method first calls
  // assertNotSuspendingTransaction on it before it touches the database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Employee> __insertionAdapterOfEmployee;

  private final EntityDeletionOrUpdateAdapter<Employee> __deletionAdapterOfEmployee;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateEmployeeNameAndExportCode;

  public EmployeeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEmployee = new EntityInsertionAdapter<Employee>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a local id of 0 into NULL, so an Employee that has not been stored yet is
        // inserted without a key of its own. OR ABORT makes a constraint conflict throw. Inside
        // insertAll that skips setTransactionSuccessful, so the whole batch is rolled back.
        return "INSERT OR ABORT INTO `employee` (`local_id`,`remote_id`,`employee_fullname`,`employee_pin`,`employee_export_code`,`last_remote_clock_direction`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Employee value) {
        // Placeholder numbers follow the column list above: 1 local_id, 2 remote_id, 3 name, 4
        // PIN, 5 export code, 6 last_remote_clock_direction; reordering either side silently
        // stores values in the wrong columns.
        stmt.bindLong(1, value.getLocalId());
        stmt.bindLong(2, value.getRemoteId());
        // Null strings are bound as SQL NULL rather than passed to bindString, and getAll reads
        // them back as null.
        if (value.getEmployeeFullname() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEmployeeFullname());
        }
        if (value.getEmployeePin() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEmployeePin());
        }
        if (value.getEmployeeExportCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEmployeeExportCode());
        }
        stmt.bindLong(6, value.getLastRemoteClockDirection());
      }
    };
    this.__deletionAdapterOfEmployee = new EntityDeletionOrUpdateAdapter<Employee>(__db) {
      @Override
      public String createQuery() {
        // Only local_id is compared, so deleting an Employee built in memory with local id 0
        // removes nothing unless a stored row happens to have local_id 0.
        return "DELETE FROM `employee` WHERE `local_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Employee value) {
        stmt.bindLong(1, value.getLocalId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every employee row is removed.
        final String _query = "DELETE FROM employee";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateEmployeeNameAndExportCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders are 1 name, 2 export code, 3 remote_id, matching the binding order in
        // updateEmployeeNameAndExportCode.
        final String _query = "UPDATE employee SET employee_fullname = ?, employee_export_code = ? WHERE remote_id = ?";
        return _query;
      }
    };
  }

  @Override
  public List<Employee> getAll() {
    final String _sql = "SELECT * FROM employee";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfEmployeeFullname = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_fullname");
      final int _cursorIndexOfEmployeePin = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_pin");
      final int _cursorIndexOfEmployeeExportCode = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_export_code");
      final int _cursorIndexOfLastRemoteClockDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "last_remote_clock_direction");
      // The list is sized to the row count up front, so it never has to grow while rows are added.
      final List<Employee> _result = new ArrayList<Employee>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Employee _item;
        _item = new Employee();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _item.setRemoteId(_tmpRemoteId);
        final String _tmpEmployeeFullname;
        // isNull is checked first so that a NULL text column becomes a null field instead of going
        // through getString.
        if (_cursor.isNull(_cursorIndexOfEmployeeFullname)) {
          _tmpEmployeeFullname = null;
        } else {
          _tmpEmployeeFullname = _cursor.getString(_cursorIndexOfEmployeeFullname);
        }
        _item.setEmployeeFullname(_tmpEmployeeFullname);
        final String _tmpEmployeePin;
        if (_cursor.isNull(_cursorIndexOfEmployeePin)) {
          _tmpEmployeePin = null;
        } else {
          _tmpEmployeePin = _cursor.getString(_cursorIndexOfEmployeePin);
        }
        _item.setEmployeePin(_tmpEmployeePin);
        final String _tmpEmployeeExportCode;
        if (_cursor.isNull(_cursorIndexOfEmployeeExportCode)) {
          _tmpEmployeeExportCode = null;
        } else {
          _tmpEmployeeExportCode = _cursor.getString(_cursorIndexOfEmployeeExportCode);
        }
        _item.setEmployeeExportCode(_tmpEmployeeExportCode);
        final int _tmpLastRemoteClockDirection;
        _tmpLastRemoteClockDirection = _cursor.getInt(_cursorIndexOfLastRemoteClockDirection);
        _item.setLastRemoteClockDirection(_tmpLastRemoteClockDirection);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The finally block closes the cursor and returns the query object to Room's pool even if
      // mapping a row throws; the statement must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final Employee... employee) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEmployee.insert(employee);
      // Reached only if every insert succeeded; if this line is skipped, endTransaction in the
      // finally block rolls the work back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Employee employee) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfEmployee.handle(employee);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins and is released only after it
    // ends, so the next caller can reuse the same compiled statement.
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

  // The pattern (callers pass "%text%") is matched against the name, the PIN and the export code.
  @Override
  public List<Employee> getEmployeesSearch(final String search) {
    // The same string is bound to all three placeholders. For example, "%12%" matches a PIN of
    // "1234" or an export code of "A120". A null search is bound as NULL, and LIKE NULL matches no
    // row, so the result is an empty list.
    final String _sql = "SELECT * FROM employee WHERE employee_fullname LIKE ? OR employee_pin LIKE ? OR employee_export_code LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    _argIndex = 2;
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    _argIndex = 3;
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfEmployeeFullname = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_fullname");
      final int _cursorIndexOfEmployeePin = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_pin");
      final int _cursorIndexOfEmployeeExportCode = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_export_code");
      final int _cursorIndexOfLastRemoteClockDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "last_remote_clock_direction");
      final List<Employee> _result = new ArrayList<Employee>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Employee _item;
        _item = new Employee();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _item.setRemoteId(_tmpRemoteId);
        final String _tmpEmployeeFullname;
        if (_cursor.isNull(_cursorIndexOfEmployeeFullname)) {
          _tmpEmployeeFullname = null;
        } else {
          _tmpEmployeeFullname = _cursor.getString(_cursorIndexOfEmployeeFullname);
        }
        _item.setEmployeeFullname(_tmpEmployeeFullname);
        final String _tmpEmployeePin;
        if (_cursor.isNull(_cursorIndexOfEmployeePin)) {
          _tmpEmployeePin = null;
        } else {
          _tmpEmployeePin = _cursor.getString(_cursorIndexOfEmployeePin);
        }
        _item.setEmployeePin(_tmpEmployeePin);
        final String _tmpEmployeeExportCode;
        if (_cursor.isNull(_cursorIndexOfEmployeeExportCode)) {
          _tmpEmployeeExportCode = null;
        } else {
          _tmpEmployeeExportCode = _cursor.getString(_cursorIndexOfEmployeeExportCode);
        }
        _item.setEmployeeExportCode(_tmpEmployeeExportCode);
        final int _tmpLastRemoteClockDirection;
        _tmpLastRemoteClockDirection = _cursor.getInt(_cursorIndexOfLastRemoteClockDirection);
        _item.setLastRemoteClockDirection(_tmpLastRemoteClockDirection);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Employee getFirstEmployee() {
    // With LIMIT 1 and no ORDER BY, SQLite decides which row comes first, so callers get some
    // employee rather than a particular one.
    final String _sql = "SELECT * FROM employee LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfEmployeeFullname = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_fullname");
      final int _cursorIndexOfEmployeePin = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_pin");
      final int _cursorIndexOfEmployeeExportCode = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_export_code");
      final int _cursorIndexOfLastRemoteClockDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "last_remote_clock_direction");
      final Employee _result;
      // moveToFirst returns false on an empty table, which sends control to the null result below.
      if (_cursor.moveToFirst()) {
        _result = new Employee();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _result.setRemoteId(_tmpRemoteId);
        final String _tmpEmployeeFullname;
        if (_cursor.isNull(_cursorIndexOfEmployeeFullname)) {
          _tmpEmployeeFullname = null;
        } else {
          _tmpEmployeeFullname = _cursor.getString(_cursorIndexOfEmployeeFullname);
        }
        _result.setEmployeeFullname(_tmpEmployeeFullname);
        final String _tmpEmployeePin;
        if (_cursor.isNull(_cursorIndexOfEmployeePin)) {
          _tmpEmployeePin = null;
        } else {
          _tmpEmployeePin = _cursor.getString(_cursorIndexOfEmployeePin);
        }
        _result.setEmployeePin(_tmpEmployeePin);
        final String _tmpEmployeeExportCode;
        if (_cursor.isNull(_cursorIndexOfEmployeeExportCode)) {
          _tmpEmployeeExportCode = null;
        } else {
          _tmpEmployeeExportCode = _cursor.getString(_cursorIndexOfEmployeeExportCode);
        }
        _result.setEmployeeExportCode(_tmpEmployeeExportCode);
        final int _tmpLastRemoteClockDirection;
        _tmpLastRemoteClockDirection = _cursor.getInt(_cursorIndexOfLastRemoteClockDirection);
        _result.setLastRemoteClockDirection(_tmpLastRemoteClockDirection);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Callers pass the server employee id, so the row is found by remote_id.
  @Override
  public void updateEmployeeNameAndExportCode(final String employeeFullname, final String employeeExportCode, final int remoteId) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound to the shared statement before the transaction starts. Null values
    // overwrite the stored name or export code with SQL NULL.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEmployeeNameAndExportCode.acquire();
    int _argIndex = 1;
    if (employeeFullname == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, employeeFullname);
    }
    _argIndex = 2;
    if (employeeExportCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, employeeExportCode);
    }
    _argIndex = 3;
    // If no row has this remote_id, executeUpdateDelete changes zero rows and the call still
    // commits without any error, so a missing employee goes unnoticed here.
    _stmt.bindLong(_argIndex, remoteId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateEmployeeNameAndExportCode.release(_stmt);
    }
  }

  @Override
  public Employee getByLocalId(final long localId) {
    final String _sql = "SELECT * FROM employee WHERE local_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, localId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfEmployeeFullname = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_fullname");
      final int _cursorIndexOfEmployeePin = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_pin");
      final int _cursorIndexOfEmployeeExportCode = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_export_code");
      final int _cursorIndexOfLastRemoteClockDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "last_remote_clock_direction");
      final Employee _result;
      // Only the first matching row is mapped; the LIMIT 1 in the query already caps the result at
      // one row.
      if (_cursor.moveToFirst()) {
        _result = new Employee();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _result.setRemoteId(_tmpRemoteId);
        final String _tmpEmployeeFullname;
        if (_cursor.isNull(_cursorIndexOfEmployeeFullname)) {
          _tmpEmployeeFullname = null;
        } else {
          _tmpEmployeeFullname = _cursor.getString(_cursorIndexOfEmployeeFullname);
        }
        _result.setEmployeeFullname(_tmpEmployeeFullname);
        final String _tmpEmployeePin;
        if (_cursor.isNull(_cursorIndexOfEmployeePin)) {
          _tmpEmployeePin = null;
        } else {
          _tmpEmployeePin = _cursor.getString(_cursorIndexOfEmployeePin);
        }
        _result.setEmployeePin(_tmpEmployeePin);
        final String _tmpEmployeeExportCode;
        if (_cursor.isNull(_cursorIndexOfEmployeeExportCode)) {
          _tmpEmployeeExportCode = null;
        } else {
          _tmpEmployeeExportCode = _cursor.getString(_cursorIndexOfEmployeeExportCode);
        }
        _result.setEmployeeExportCode(_tmpEmployeeExportCode);
        final int _tmpLastRemoteClockDirection;
        _tmpLastRemoteClockDirection = _cursor.getInt(_cursorIndexOfLastRemoteClockDirection);
        _result.setLastRemoteClockDirection(_tmpLastRemoteClockDirection);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // employeeId is the server id.
  @Override
  public Employee getEmployeeById(final long employeeId) {
    // Matches on remote_id; if several rows share a remote_id, LIMIT 1 returns just one of them,
    // chosen by SQLite.
    final String _sql = "SELECT * FROM employee WHERE remote_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, employeeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfEmployeeFullname = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_fullname");
      final int _cursorIndexOfEmployeePin = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_pin");
      final int _cursorIndexOfEmployeeExportCode = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_export_code");
      final int _cursorIndexOfLastRemoteClockDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "last_remote_clock_direction");
      final Employee _result;
      if (_cursor.moveToFirst()) {
        _result = new Employee();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _result.setRemoteId(_tmpRemoteId);
        final String _tmpEmployeeFullname;
        if (_cursor.isNull(_cursorIndexOfEmployeeFullname)) {
          _tmpEmployeeFullname = null;
        } else {
          _tmpEmployeeFullname = _cursor.getString(_cursorIndexOfEmployeeFullname);
        }
        _result.setEmployeeFullname(_tmpEmployeeFullname);
        final String _tmpEmployeePin;
        if (_cursor.isNull(_cursorIndexOfEmployeePin)) {
          _tmpEmployeePin = null;
        } else {
          _tmpEmployeePin = _cursor.getString(_cursorIndexOfEmployeePin);
        }
        _result.setEmployeePin(_tmpEmployeePin);
        final String _tmpEmployeeExportCode;
        if (_cursor.isNull(_cursorIndexOfEmployeeExportCode)) {
          _tmpEmployeeExportCode = null;
        } else {
          _tmpEmployeeExportCode = _cursor.getString(_cursorIndexOfEmployeeExportCode);
        }
        _result.setEmployeeExportCode(_tmpEmployeeExportCode);
        final int _tmpLastRemoteClockDirection;
        _tmpLastRemoteClockDirection = _cursor.getInt(_cursorIndexOfLastRemoteClockDirection);
        _result.setLastRemoteClockDirection(_tmpLastRemoteClockDirection);
      } else {
        // A null result means no stored employee has that server id, so callers must check for
        // null before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // An empty list means no type converters are needed, since every column maps to an int or a
  // String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
