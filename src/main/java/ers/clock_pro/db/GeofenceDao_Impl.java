/*
 * Implements GeofenceDao on a Room database passed to the constructor. The constructor prepares a
 * reusable insert adapter and a shared delete-all statement. Writes run inside a transaction that
 * is ended in a finally block, and reads run a RoomSQLiteQuery through DBUtil.query. Reads find
 * each column by name and copy it into a new Geofence. Cursors and query statements are closed or
 * released in finally blocks, so a failing read still returns them.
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
 * Hand-kept Room DAO for the geofence table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GeofenceDao_Impl implements GeofenceDao {
  // Shared by every method. Each method calls assertNotSuspendingTransaction on it before doing
  // any blocking work.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insertAll call.
  private final EntityInsertionAdapter<Geofence> __insertionAdapterOfGeofence;

  // One DELETE statement shared across calls. Each use must pair acquire with release, as
  // deleteAll does.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GeofenceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGeofence = new EntityInsertionAdapter<Geofence>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw and undo the current statement. The order of
        // the 14 columns must match the bind indexes 1 to 14 below. nullif(?, 0) turns a localId
        // of 0 into NULL.
        return "INSERT OR ABORT INTO `geofence` (`local_id`,`remote_id`,`name`,`description`,`lng`,`lat`,`radius`,`start`,`end`,`active_days`,`exit_dir`,`enter_dir`,`modified`,`job_code`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Geofence value) {
        // The raw localId is bound here. The SQL, not this code, maps 0 to NULL.
        stmt.bindLong(1, value.getLocalId());
        stmt.bindLong(2, value.getRemoteId());
        // A null string is bound with bindNull, so the column stores NULL. The readers turn that
        // back into a null field, not "".
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        // Coordinates are bound as doubles without rounding.
        stmt.bindDouble(5, value.getLng());
        stmt.bindDouble(6, value.getLat());
        stmt.bindLong(7, value.getRadius());
        // Seconds after midnight are stored as integers. For example, 8:30 binds 30600.
        stmt.bindLong(8, value.getStart());
        stmt.bindLong(9, value.getEnd());
        if (value.getActiveDays() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getActiveDays());
        }
        stmt.bindLong(11, value.getExitDir());
        stmt.bindLong(12, value.getEnterDir());
        stmt.bindLong(13, value.getModified());
        if (value.getJobCode() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getJobCode());
        }
      }
    };
    // Has no WHERE clause, so executing it empties the whole table.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM geofence";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final Geofence... geofences) {
    __db.assertNotSuspendingTransaction();
    // The whole varargs batch shares one transaction. If any row throws, setTransactionSuccessful
    // is skipped and endTransaction rolls back every row from this call. An empty array inserts
    // nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGeofence.insert(geofences);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction starts. The finally block releases it after
    // endTransaction, so it goes back to the shared pool even when the delete throws.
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

  @Override
  public List<Geofence> getAll() {
    final String _sql = "SELECT * FROM geofence";
    // Acquired with 0 arguments because the SQL has no placeholders. It must be released in the
    // finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument asks for no copied cursor, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved once by column name. getColumnIndexOrThrow throws if a column is
      // renamed or missing, so schema changes surface here.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final int _cursorIndexOfActiveDays = CursorUtil.getColumnIndexOrThrow(_cursor, "active_days");
      final int _cursorIndexOfExitDir = CursorUtil.getColumnIndexOrThrow(_cursor, "exit_dir");
      final int _cursorIndexOfEnterDir = CursorUtil.getColumnIndexOrThrow(_cursor, "enter_dir");
      final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
      final int _cursorIndexOfJobCode = CursorUtil.getColumnIndexOrThrow(_cursor, "job_code");
      // Sized to the row count. An empty table returns an empty list, not null.
      final List<Geofence> _result = new ArrayList<Geofence>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Geofence _item;
        _item = new Geofence();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _item.setRemoteId(_tmpRemoteId);
        final String _tmpName;
        // The isNull check maps a NULL text column to a null field. This overwrites Geofence's ""
        // default.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        _item.setLng(_tmpLng);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        _item.setLat(_tmpLat);
        final int _tmpRadius;
        _tmpRadius = _cursor.getInt(_cursorIndexOfRadius);
        _item.setRadius(_tmpRadius);
        final int _tmpStart;
        _tmpStart = _cursor.getInt(_cursorIndexOfStart);
        _item.setStart(_tmpStart);
        final int _tmpEnd;
        _tmpEnd = _cursor.getInt(_cursorIndexOfEnd);
        _item.setEnd(_tmpEnd);
        final String _tmpActiveDays;
        if (_cursor.isNull(_cursorIndexOfActiveDays)) {
          _tmpActiveDays = null;
        } else {
          _tmpActiveDays = _cursor.getString(_cursorIndexOfActiveDays);
        }
        _item.setActiveDays(_tmpActiveDays);
        final int _tmpExitDir;
        _tmpExitDir = _cursor.getInt(_cursorIndexOfExitDir);
        _item.setExitDir(_tmpExitDir);
        final int _tmpEnterDir;
        _tmpEnterDir = _cursor.getInt(_cursorIndexOfEnterDir);
        _item.setEnterDir(_tmpEnterDir);
        final int _tmpModified;
        _tmpModified = _cursor.getInt(_cursorIndexOfModified);
        _item.setModified(_tmpModified);
        final String _tmpJobCode;
        if (_cursor.isNull(_cursorIndexOfJobCode)) {
          _tmpJobCode = null;
        } else {
          _tmpJobCode = _cursor.getString(_cursorIndexOfJobCode);
        }
        _item.setJobCode(_tmpJobCode);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first and the statement is then released to Room's pool. This happens
      // on both the return path and the exception path.
      _cursor.close();
      _statement.release();
    }
  }

  // The geofencing request id is the server id, so it is matched on remote_id.
  @Override
  public Geofence getGeofence(final int remoteId) {
    // With no ORDER BY, if several rows share a remote_id, whichever row SQLite returns first is
    // mapped.
    final String _sql = "SELECT * FROM geofence WHERE remote_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int remoteId is widened to long for bindLong. Index 1 is the only placeholder.
    _statement.bindLong(_argIndex, remoteId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final int _cursorIndexOfActiveDays = CursorUtil.getColumnIndexOrThrow(_cursor, "active_days");
      final int _cursorIndexOfExitDir = CursorUtil.getColumnIndexOrThrow(_cursor, "exit_dir");
      final int _cursorIndexOfEnterDir = CursorUtil.getColumnIndexOrThrow(_cursor, "enter_dir");
      final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
      final int _cursorIndexOfJobCode = CursorUtil.getColumnIndexOrThrow(_cursor, "job_code");
      final Geofence _result;
      // When no rows match, moveToFirst returns false and the else branch sets the result to null.
      if (_cursor.moveToFirst()) {
        _result = new Geofence();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _result.setRemoteId(_tmpRemoteId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.setDescription(_tmpDescription);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        _result.setLng(_tmpLng);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        _result.setLat(_tmpLat);
        final int _tmpRadius;
        _tmpRadius = _cursor.getInt(_cursorIndexOfRadius);
        _result.setRadius(_tmpRadius);
        final int _tmpStart;
        _tmpStart = _cursor.getInt(_cursorIndexOfStart);
        _result.setStart(_tmpStart);
        final int _tmpEnd;
        _tmpEnd = _cursor.getInt(_cursorIndexOfEnd);
        _result.setEnd(_tmpEnd);
        final String _tmpActiveDays;
        if (_cursor.isNull(_cursorIndexOfActiveDays)) {
          _tmpActiveDays = null;
        } else {
          _tmpActiveDays = _cursor.getString(_cursorIndexOfActiveDays);
        }
        _result.setActiveDays(_tmpActiveDays);
        final int _tmpExitDir;
        _tmpExitDir = _cursor.getInt(_cursorIndexOfExitDir);
        _result.setExitDir(_tmpExitDir);
        final int _tmpEnterDir;
        _tmpEnterDir = _cursor.getInt(_cursorIndexOfEnterDir);
        _result.setEnterDir(_tmpEnterDir);
        final int _tmpModified;
        _tmpModified = _cursor.getInt(_cursorIndexOfModified);
        _result.setModified(_tmpModified);
        final String _tmpJobCode;
        if (_cursor.isNull(_cursorIndexOfJobCode)) {
          _tmpJobCode = null;
        } else {
          _tmpJobCode = _cursor.getString(_cursorIndexOfJobCode);
        }
        _result.setJobCode(_tmpJobCode);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The list is empty because every column maps to int, double or String directly, so no type
  // converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
