/*
 * Stores and reads JobCode rows in the jobcode table of a Room database. The constructor prepares
 * three reusable write statements against one shared database handle, and insertAll, delete and
 * deleteAll run them inside a transaction. Each read acquires a pooled RoomSQLiteQuery, binds its
 * arguments, runs it through DBUtil.query and copies every cursor row field by field into a new
 * JobCode. List reads return an empty list when nothing matches, while the single-row lookups read
 * only the first matching row and return null when there is none. Every read and write frees its
 * cursor, statement or transaction in a finally block, so they are freed even when a step throws.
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
public final class JobCodeDao_Impl implements JobCodeDao {
  // Database handle that runs every statement and query here and opens and ends the transactions
  // around the writes.
  private final RoomDatabase __db;

  // Holds the INSERT statement and binds one JobCode into it for each entity inserted.
  private final EntityInsertionAdapter<JobCode> __insertionAdapterOfJobCode;

  // Holds the DELETE statement, which is keyed by the entity's local id alone.
  private final EntityDeletionOrUpdateAdapter<JobCode> __deletionAdapterOfJobCode;

  // Reusable DELETE statement with no arguments, acquired and released around each deleteAll call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public JobCodeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfJobCode = new EntityInsertionAdapter<JobCode>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound local id of 0 into NULL, so an entity whose local id is still
        // 0 is written with no explicit key, while any other value, for example 7, is written as
        // given. OR ABORT makes a constraint violation throw, which stops insertAll before the
        // transaction is marked successful.
        return "INSERT OR ABORT INTO `jobcode` (`local_id`,`remote_id`,`jobcode`,`jobname`,`job_description`,`export_code`,`parent_job_code`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JobCode value) {
        // Parameter positions 1 to 7 must follow the column order in the INSERT above. The two ids
        // are always bound as numbers and never as NULL.
        stmt.bindLong(1, value.getLocalId());
        stmt.bindLong(2, value.getRemoteId());
        // Each text field binds an explicit SQL NULL when it is null, because bindString is only
        // handed non-null values. The same pattern repeats for columns 4 to 7.
        if (value.getJobcode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getJobcode());
        }
        if (value.getJobName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getJobName());
        }
        if (value.getJobDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getJobDescription());
        }
        if (value.getExportCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getExportCode());
        }
        if (value.getParentJobCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getParentJobCode());
        }
      }
    };
    this.__deletionAdapterOfJobCode = new EntityDeletionOrUpdateAdapter<JobCode>(__db) {
      @Override
      public String createQuery() {
        // Only local_id is matched, so the other fields of the passed entity play no part. A local
        // id with no matching row deletes nothing and raises no error.
        return "DELETE FROM `jobcode` WHERE `local_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, JobCode value) {
        stmt.bindLong(1, value.getLocalId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row in the table is removed.
        final String _query = "DELETE FROM jobcode";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final JobCode... jobcodes) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole batch. If the third of five inserts throws,
    // setTransactionSuccessful is skipped and endTransaction rolls all five back, so none of them
    // are stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfJobCode.insert(jobcodes);
      __db.setTransactionSuccessful();
    } finally {
      // Commits only if the transaction was marked successful above; otherwise it rolls back. It
      // runs in finally so the transaction is always closed.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final JobCode jobcode) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds the entity's local id and runs the DELETE inside the open transaction.
      __deletionAdapterOfJobCode.handle(jobcode);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction begins and handed back in the finally
    // block after the transaction ends, so the next deleteAll call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of removed rows that this returns is not used; an empty table simply removes
      // nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<JobCode> getAll() {
    final String _sql = "SELECT * FROM jobcode";
    // Takes a pooled query with zero arguments; the release in the finally block returns it to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for no cursor copy and null gives no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if a column is missing from the result, so a renamed column fails here instead of filling
      // in the wrong field.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfJobcode = CursorUtil.getColumnIndexOrThrow(_cursor, "jobcode");
      final int _cursorIndexOfJobName = CursorUtil.getColumnIndexOrThrow(_cursor, "jobname");
      final int _cursorIndexOfJobDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "job_description");
      final int _cursorIndexOfExportCode = CursorUtil.getColumnIndexOrThrow(_cursor, "export_code");
      final int _cursorIndexOfParentJobCode = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_job_code");
      // The list is presized from the row count, and a table with no rows yields an empty list,
      // never null.
      final List<JobCode> _result = new ArrayList<JobCode>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final JobCode _item;
        _item = new JobCode();
        final int _tmpLocalId;
        // Both ids are read with getInt and so stored as int, while getByLocalId and getByRemoteId
        // bind their id arguments as long.
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _item.setRemoteId(_tmpRemoteId);
        final String _tmpJobcode;
        // Each text column is checked with isNull before it is read, so a SQL NULL becomes a Java
        // null instead of a string value. The same check repeats for every text column.
        if (_cursor.isNull(_cursorIndexOfJobcode)) {
          _tmpJobcode = null;
        } else {
          _tmpJobcode = _cursor.getString(_cursorIndexOfJobcode);
        }
        _item.setJobcode(_tmpJobcode);
        final String _tmpJobName;
        if (_cursor.isNull(_cursorIndexOfJobName)) {
          _tmpJobName = null;
        } else {
          _tmpJobName = _cursor.getString(_cursorIndexOfJobName);
        }
        _item.setJobName(_tmpJobName);
        final String _tmpJobDescription;
        if (_cursor.isNull(_cursorIndexOfJobDescription)) {
          _tmpJobDescription = null;
        } else {
          _tmpJobDescription = _cursor.getString(_cursorIndexOfJobDescription);
        }
        _item.setJobDescription(_tmpJobDescription);
        final String _tmpExportCode;
        if (_cursor.isNull(_cursorIndexOfExportCode)) {
          _tmpExportCode = null;
        } else {
          _tmpExportCode = _cursor.getString(_cursorIndexOfExportCode);
        }
        _item.setExportCode(_tmpExportCode);
        final String _tmpParentJobCode;
        if (_cursor.isNull(_cursorIndexOfParentJobCode)) {
          _tmpParentJobCode = null;
        } else {
          _tmpParentJobCode = _cursor.getString(_cursorIndexOfParentJobCode);
        }
        _item.setParentJobCode(_tmpParentJobCode);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<JobCode> getMainJobs() {
    // Matches only rows whose parent_job_code is the text '0'. A row with a NULL parent is not
    // returned, because NULL = '0' is never true in SQL. Rows are mapped exactly as in getAll.
    final String _sql = "SELECT * FROM jobcode WHERE parent_job_code = '0'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfJobcode = CursorUtil.getColumnIndexOrThrow(_cursor, "jobcode");
      final int _cursorIndexOfJobName = CursorUtil.getColumnIndexOrThrow(_cursor, "jobname");
      final int _cursorIndexOfJobDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "job_description");
      final int _cursorIndexOfExportCode = CursorUtil.getColumnIndexOrThrow(_cursor, "export_code");
      final int _cursorIndexOfParentJobCode = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_job_code");
      final List<JobCode> _result = new ArrayList<JobCode>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final JobCode _item;
        _item = new JobCode();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _item.setRemoteId(_tmpRemoteId);
        final String _tmpJobcode;
        if (_cursor.isNull(_cursorIndexOfJobcode)) {
          _tmpJobcode = null;
        } else {
          _tmpJobcode = _cursor.getString(_cursorIndexOfJobcode);
        }
        _item.setJobcode(_tmpJobcode);
        final String _tmpJobName;
        if (_cursor.isNull(_cursorIndexOfJobName)) {
          _tmpJobName = null;
        } else {
          _tmpJobName = _cursor.getString(_cursorIndexOfJobName);
        }
        _item.setJobName(_tmpJobName);
        final String _tmpJobDescription;
        if (_cursor.isNull(_cursorIndexOfJobDescription)) {
          _tmpJobDescription = null;
        } else {
          _tmpJobDescription = _cursor.getString(_cursorIndexOfJobDescription);
        }
        _item.setJobDescription(_tmpJobDescription);
        final String _tmpExportCode;
        if (_cursor.isNull(_cursorIndexOfExportCode)) {
          _tmpExportCode = null;
        } else {
          _tmpExportCode = _cursor.getString(_cursorIndexOfExportCode);
        }
        _item.setExportCode(_tmpExportCode);
        final String _tmpParentJobCode;
        if (_cursor.isNull(_cursorIndexOfParentJobCode)) {
          _tmpParentJobCode = null;
        } else {
          _tmpParentJobCode = _cursor.getString(_cursorIndexOfParentJobCode);
        }
        _item.setParentJobCode(_tmpParentJobCode);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<JobCode> getJobcodesSearch(final String search) {
    // The argument is used as-is as the LIKE pattern for both columns, so the caller must supply
    // any wildcards. For example "%pa%" matches a code or name containing pa, while "pa" matches
    // only whole values equal to pa. SQLite's LIKE ignores case for ASCII letters by default.
    final String _sql = "SELECT * FROM jobcode WHERE jobcode LIKE ? OR jobname LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The same search value fills both placeholders. A null search binds NULL, and LIKE NULL is
    // never true, so the result is an empty list.
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    // The second placeholder belongs to the jobname test.
    _argIndex = 2;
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
      final int _cursorIndexOfJobcode = CursorUtil.getColumnIndexOrThrow(_cursor, "jobcode");
      final int _cursorIndexOfJobName = CursorUtil.getColumnIndexOrThrow(_cursor, "jobname");
      final int _cursorIndexOfJobDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "job_description");
      final int _cursorIndexOfExportCode = CursorUtil.getColumnIndexOrThrow(_cursor, "export_code");
      final int _cursorIndexOfParentJobCode = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_job_code");
      final List<JobCode> _result = new ArrayList<JobCode>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final JobCode _item;
        _item = new JobCode();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _item.setRemoteId(_tmpRemoteId);
        final String _tmpJobcode;
        if (_cursor.isNull(_cursorIndexOfJobcode)) {
          _tmpJobcode = null;
        } else {
          _tmpJobcode = _cursor.getString(_cursorIndexOfJobcode);
        }
        _item.setJobcode(_tmpJobcode);
        final String _tmpJobName;
        if (_cursor.isNull(_cursorIndexOfJobName)) {
          _tmpJobName = null;
        } else {
          _tmpJobName = _cursor.getString(_cursorIndexOfJobName);
        }
        _item.setJobName(_tmpJobName);
        final String _tmpJobDescription;
        if (_cursor.isNull(_cursorIndexOfJobDescription)) {
          _tmpJobDescription = null;
        } else {
          _tmpJobDescription = _cursor.getString(_cursorIndexOfJobDescription);
        }
        _item.setJobDescription(_tmpJobDescription);
        final String _tmpExportCode;
        if (_cursor.isNull(_cursorIndexOfExportCode)) {
          _tmpExportCode = null;
        } else {
          _tmpExportCode = _cursor.getString(_cursorIndexOfExportCode);
        }
        _item.setExportCode(_tmpExportCode);
        final String _tmpParentJobCode;
        if (_cursor.isNull(_cursorIndexOfParentJobCode)) {
          _tmpParentJobCode = null;
        } else {
          _tmpParentJobCode = _cursor.getString(_cursorIndexOfParentJobCode);
        }
        _item.setParentJobCode(_tmpParentJobCode);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<JobCode> getJobCodesByParentJobcode(final String parentJobCode) {
    // A null argument binds NULL, and = NULL matches no row, so the list comes back empty. Passing
    // "0" returns the same rows as getMainJobs.
    final String _sql = "SELECT * FROM jobcode WHERE parent_job_code = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (parentJobCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentJobCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfJobcode = CursorUtil.getColumnIndexOrThrow(_cursor, "jobcode");
      final int _cursorIndexOfJobName = CursorUtil.getColumnIndexOrThrow(_cursor, "jobname");
      final int _cursorIndexOfJobDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "job_description");
      final int _cursorIndexOfExportCode = CursorUtil.getColumnIndexOrThrow(_cursor, "export_code");
      final int _cursorIndexOfParentJobCode = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_job_code");
      final List<JobCode> _result = new ArrayList<JobCode>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final JobCode _item;
        _item = new JobCode();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _item.setRemoteId(_tmpRemoteId);
        final String _tmpJobcode;
        if (_cursor.isNull(_cursorIndexOfJobcode)) {
          _tmpJobcode = null;
        } else {
          _tmpJobcode = _cursor.getString(_cursorIndexOfJobcode);
        }
        _item.setJobcode(_tmpJobcode);
        final String _tmpJobName;
        if (_cursor.isNull(_cursorIndexOfJobName)) {
          _tmpJobName = null;
        } else {
          _tmpJobName = _cursor.getString(_cursorIndexOfJobName);
        }
        _item.setJobName(_tmpJobName);
        final String _tmpJobDescription;
        if (_cursor.isNull(_cursorIndexOfJobDescription)) {
          _tmpJobDescription = null;
        } else {
          _tmpJobDescription = _cursor.getString(_cursorIndexOfJobDescription);
        }
        _item.setJobDescription(_tmpJobDescription);
        final String _tmpExportCode;
        if (_cursor.isNull(_cursorIndexOfExportCode)) {
          _tmpExportCode = null;
        } else {
          _tmpExportCode = _cursor.getString(_cursorIndexOfExportCode);
        }
        _item.setExportCode(_tmpExportCode);
        final String _tmpParentJobCode;
        if (_cursor.isNull(_cursorIndexOfParentJobCode)) {
          _tmpParentJobCode = null;
        } else {
          _tmpParentJobCode = _cursor.getString(_cursorIndexOfParentJobCode);
        }
        _item.setParentJobCode(_tmpParentJobCode);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public JobCode getByLocalId(final long localId) {
    final String _sql = "SELECT * FROM jobcode WHERE local_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is a primitive long, so there is no null case to bind.
    _statement.bindLong(_argIndex, localId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfJobcode = CursorUtil.getColumnIndexOrThrow(_cursor, "jobcode");
      final int _cursorIndexOfJobName = CursorUtil.getColumnIndexOrThrow(_cursor, "jobname");
      final int _cursorIndexOfJobDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "job_description");
      final int _cursorIndexOfExportCode = CursorUtil.getColumnIndexOrThrow(_cursor, "export_code");
      final int _cursorIndexOfParentJobCode = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_job_code");
      final JobCode _result;
      // Only the first row is read. No matching row leaves moveToFirst false and the method
      // returns null.
      if (_cursor.moveToFirst()) {
        _result = new JobCode();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _result.setRemoteId(_tmpRemoteId);
        final String _tmpJobcode;
        if (_cursor.isNull(_cursorIndexOfJobcode)) {
          _tmpJobcode = null;
        } else {
          _tmpJobcode = _cursor.getString(_cursorIndexOfJobcode);
        }
        _result.setJobcode(_tmpJobcode);
        final String _tmpJobName;
        if (_cursor.isNull(_cursorIndexOfJobName)) {
          _tmpJobName = null;
        } else {
          _tmpJobName = _cursor.getString(_cursorIndexOfJobName);
        }
        _result.setJobName(_tmpJobName);
        final String _tmpJobDescription;
        if (_cursor.isNull(_cursorIndexOfJobDescription)) {
          _tmpJobDescription = null;
        } else {
          _tmpJobDescription = _cursor.getString(_cursorIndexOfJobDescription);
        }
        _result.setJobDescription(_tmpJobDescription);
        final String _tmpExportCode;
        if (_cursor.isNull(_cursorIndexOfExportCode)) {
          _tmpExportCode = null;
        } else {
          _tmpExportCode = _cursor.getString(_cursorIndexOfExportCode);
        }
        _result.setExportCode(_tmpExportCode);
        final String _tmpParentJobCode;
        if (_cursor.isNull(_cursorIndexOfParentJobCode)) {
          _tmpParentJobCode = null;
        } else {
          _tmpParentJobCode = _cursor.getString(_cursorIndexOfParentJobCode);
        }
        _result.setParentJobCode(_tmpParentJobCode);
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
  public JobCode getByRemoteId(final long remoteId) {
    // Any rows beyond the first that share this remote id are ignored. With no ORDER BY clause,
    // which of them comes first is up to SQLite.
    final String _sql = "SELECT * FROM jobcode WHERE remote_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, remoteId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfJobcode = CursorUtil.getColumnIndexOrThrow(_cursor, "jobcode");
      final int _cursorIndexOfJobName = CursorUtil.getColumnIndexOrThrow(_cursor, "jobname");
      final int _cursorIndexOfJobDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "job_description");
      final int _cursorIndexOfExportCode = CursorUtil.getColumnIndexOrThrow(_cursor, "export_code");
      final int _cursorIndexOfParentJobCode = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_job_code");
      final JobCode _result;
      // As in getByLocalId, a missing row gives null rather than an exception.
      if (_cursor.moveToFirst()) {
        _result = new JobCode();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _result.setRemoteId(_tmpRemoteId);
        final String _tmpJobcode;
        if (_cursor.isNull(_cursorIndexOfJobcode)) {
          _tmpJobcode = null;
        } else {
          _tmpJobcode = _cursor.getString(_cursorIndexOfJobcode);
        }
        _result.setJobcode(_tmpJobcode);
        final String _tmpJobName;
        if (_cursor.isNull(_cursorIndexOfJobName)) {
          _tmpJobName = null;
        } else {
          _tmpJobName = _cursor.getString(_cursorIndexOfJobName);
        }
        _result.setJobName(_tmpJobName);
        final String _tmpJobDescription;
        if (_cursor.isNull(_cursorIndexOfJobDescription)) {
          _tmpJobDescription = null;
        } else {
          _tmpJobDescription = _cursor.getString(_cursorIndexOfJobDescription);
        }
        _result.setJobDescription(_tmpJobDescription);
        final String _tmpExportCode;
        if (_cursor.isNull(_cursorIndexOfExportCode)) {
          _tmpExportCode = null;
        } else {
          _tmpExportCode = _cursor.getString(_cursorIndexOfExportCode);
        }
        _result.setExportCode(_tmpExportCode);
        final String _tmpParentJobCode;
        if (_cursor.isNull(_cursorIndexOfParentJobCode)) {
          _tmpParentJobCode = null;
        } else {
          _tmpParentJobCode = _cursor.getString(_cursorIndexOfParentJobCode);
        }
        _result.setParentJobCode(_tmpParentJobCode);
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
  public JobCode getByJobCode(final String jobCode) {
    // A null code binds NULL, which matches nothing, so the lookup returns null. If several rows
    // share the code, only the first one read is returned.
    final String _sql = "SELECT * FROM jobcode WHERE jobcode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (jobCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jobCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfJobcode = CursorUtil.getColumnIndexOrThrow(_cursor, "jobcode");
      final int _cursorIndexOfJobName = CursorUtil.getColumnIndexOrThrow(_cursor, "jobname");
      final int _cursorIndexOfJobDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "job_description");
      final int _cursorIndexOfExportCode = CursorUtil.getColumnIndexOrThrow(_cursor, "export_code");
      final int _cursorIndexOfParentJobCode = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_job_code");
      final JobCode _result;
      // The row mapping is the same as in the other single-row lookups.
      if (_cursor.moveToFirst()) {
        _result = new JobCode();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _result.setRemoteId(_tmpRemoteId);
        final String _tmpJobcode;
        if (_cursor.isNull(_cursorIndexOfJobcode)) {
          _tmpJobcode = null;
        } else {
          _tmpJobcode = _cursor.getString(_cursorIndexOfJobcode);
        }
        _result.setJobcode(_tmpJobcode);
        final String _tmpJobName;
        if (_cursor.isNull(_cursorIndexOfJobName)) {
          _tmpJobName = null;
        } else {
          _tmpJobName = _cursor.getString(_cursorIndexOfJobName);
        }
        _result.setJobName(_tmpJobName);
        final String _tmpJobDescription;
        if (_cursor.isNull(_cursorIndexOfJobDescription)) {
          _tmpJobDescription = null;
        } else {
          _tmpJobDescription = _cursor.getString(_cursorIndexOfJobDescription);
        }
        _result.setJobDescription(_tmpJobDescription);
        final String _tmpExportCode;
        if (_cursor.isNull(_cursorIndexOfExportCode)) {
          _tmpExportCode = null;
        } else {
          _tmpExportCode = _cursor.getString(_cursorIndexOfExportCode);
        }
        _result.setExportCode(_tmpExportCode);
        final String _tmpParentJobCode;
        if (_cursor.isNull(_cursorIndexOfParentJobCode)) {
          _tmpParentJobCode = null;
        } else {
          _tmpParentJobCode = _cursor.getString(_cursorIndexOfParentJobCode);
        }
        _result.setParentJobCode(_tmpParentJobCode);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list, so no type converters are required for this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
