/*
 * Stores, reads and deletes Clock records in the SQLite table `clock`, using Room's adapters and
 * pooled statements over a single RoomDatabase. Each write method runs inside its own transaction,
 * which commits only when setTransactionSuccessful is reached before endTransaction, so a failed
 * statement leaves the table unchanged. Read methods bind their arguments, run a query cursor,
 * look up all fifteen column indexes by name, turn each row into a Clock and then close the cursor
 * and release the query in a finally block. Booleans go in as 1 or 0 and come back true for any
 * nonzero value, and nullable text columns go in and come back as SQL NULL. The processed flag
 * links the methods: getUnprocessedClocks returns rows still at 0, updateProcessed sets one row to
 * 1, and deleteAllProcessed removes every row at 1.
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
 * Implements ClockDao by mapping each of its methods onto a fixed SQL statement against the
 * `clock` table. The column list and order in the insert query, the insert binds and the cursor
 * reads in every query must all agree, so a new Clock column has to be added to all of them
 * together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ClockDao_Impl implements ClockDao {
  // Database that every method runs against; its transactions wrap each write, and the statement
  // objects below are all created from it.
  private final RoomDatabase __db;

  // Builds and binds the INSERT statement for one Clock; insertAll and insert use it inside their
  // own transactions.
  private final EntityInsertionAdapter<Clock> __insertionAdapterOfClock;

  // Binds only the local id of a Clock into the DELETE statement, so a delete matches on that key
  // alone and ignores every other field.
  private final EntityDeletionOrUpdateAdapter<Clock> __deletionAdapterOfClock;

  // Pooled statement that deletes every row, taken with acquire and given back with release by
  // deleteAll.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Pooled statement used by deleteAllProcessed; it has no parameters, so it can be executed right
  // after acquire.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllProcessed;

  // Pooled statement with a single parameter, the local id, which updateProcessed binds at index 1
  // before running it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateProcessed;

  // Only stores the database and builds the adapter and statement objects; no SQL is compiled or
  // run until a DAO method first uses one of them.
  public ClockDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClock = new EntityInsertionAdapter<Clock>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a local id of 0 into NULL, so a new Clock whose localId is still 0 is
        // written as NULL rather than 0 (if local_id is an integer primary key, SQLite then picks
        // the row id itself), while any nonzero id is stored as given. OR ABORT makes a constraint
        // conflict fail the statement and raise an error.
        return "INSERT OR ABORT INTO `clock` (`local_id`,`clocked`,`employee_id`,`direction`,`jobcode`,`function_key`,`lng`,`lat`,`processed`,`clock_image`,`clock_comment`,`tracking_clock`,`geofence_clock`,`geofence_id`,`employee_string`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Clock value) {
        // Placeholders are numbered from 1 in the same order as the column list above, so index 1
        // is local_id and index 15 is employee_string; the bind order must track that list
        // exactly.
        stmt.bindLong(1, value.getLocalId());
        stmt.bindLong(2, value.getClocked());
        stmt.bindLong(3, value.getEmployeeId());
        stmt.bindLong(4, value.getDirection());
        // Nullable text fields are bound with bindNull when missing, because bindString does not
        // accept a null value; jobcode, clock_image, clock_comment and employee_string all follow
        // this pattern.
        if (value.getJobcode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getJobcode());
        }
        // Function key, longitude and latitude are bound as they are, with no null check, so they
        // are always written as numbers.
        stmt.bindLong(6, value.getFunctionKey());
        stmt.bindDouble(7, value.getLng());
        stmt.bindDouble(8, value.getLat());
        // SQLite has no boolean type, so the processed flag is stored as 1 for true and 0 for
        // false; the queries below filter on exactly these two values.
        final int _tmp;
        _tmp = value.isProcessed() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        if (value.getClockImage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getClockImage());
        }
        if (value.getClockComment() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getClockComment());
        }
        // Tracking and geofence flags use the same 1 and 0 encoding, which every read turns back
        // with a nonzero check.
        final int _tmp_1;
        _tmp_1 = value.isTrackingClock() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isGeofenceClock() ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        // Geofence id is written as a plain long with no null handling, so a clock without a
        // geofence still stores a number here.
        stmt.bindLong(14, value.getGeofenceId());
        // The last placeholder, index 15, carries the employee string; bound as NULL when the
        // Clock has none.
        if (value.getEmployeeString() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getEmployeeString());
        }
      }
    };
    this.__deletionAdapterOfClock = new EntityDeletionOrUpdateAdapter<Clock>(__db) {
      @Override
      public String createQuery() {
        // Deletes by primary key only; a Clock whose local id matches no row deletes nothing and
        // raises no error.
        return "DELETE FROM `clock` WHERE `local_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Clock value) {
        // Only the local id is bound, so a Clock built with just its localId set is enough to
        // delete the stored row.
        stmt.bindLong(1, value.getLocalId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: removes every clock, processed or not.
        final String _query = "DELETE FROM clock";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllProcessed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only rows that updateProcessed (or an insert with processed true) has set to 1;
        // rows still at 0 stay.
        final String _query = "DELETE FROM clock WHERE processed = 1";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateProcessed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Marks one row by local id; the local id is the only parameter, bound by updateProcessed.
        final String _query = "UPDATE clock SET processed = 1 WHERE local_id = ?";
        return _query;
      }
    };
  }

  // Inserts all given clocks in one transaction, so if any one insert fails, none of them are
  // kept. An empty argument list runs no insert and simply commits an empty transaction.
  @Override
  public void insertAll(final Clock... clocks) {
    // Room check that throws if this thread is inside a suspending transaction, where this
    // blocking call could not join it; it comes before any database work.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfClock.insert(clocks);
      // Reached only when every insert succeeded; without it endTransaction in the finally block
      // rolls back everything done since beginTransaction.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts one clock and returns the row id SQLite reports for the new row; with a localId of 0
  // this is the id the database chose, which callers can pass to getClockByLocalId or
  // updateProcessed.
  @Override
  public long insert(final Clock clock) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The id is captured before the commit mark but returned only once endTransaction in finally
      // has run, so a failure at commit throws instead of returning an id for a row that was not
      // stored.
      long _result = __insertionAdapterOfClock.insertAndReturnId(clock);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the stored row whose local id matches the given clock; the count of deleted rows that
  // handle returns is discarded, so a missing row is silent.
  @Override
  public void delete(final Clock clock) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs inside the transaction so the delete is committed only when setTransactionSuccessful
      // follows it.
      __deletionAdapterOfClock.handle(clock);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Empties the table in one transaction through the pooled delete-all statement.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken from the pool before the transaction and released in finally only
    // after endTransaction, so it is always returned for reuse even when the delete throws.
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

  // Removes every processed clock, for example after the unprocessed ones were handled and marked;
  // rows still unprocessed are kept.
  @Override
  public void deleteAllProcessed() {
    __db.assertNotSuspendingTransaction();
    // Same acquire, execute, release pattern as deleteAll; release must stay in the finally block
    // or the shared statement would not be returned.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllProcessed.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllProcessed.release(_stmt);
    }
  }

  // Sets processed to 1 for the row with this local id. A local id with no row updates nothing,
  // and calling it twice leaves the row at 1.
  @Override
  public void updateProcessed(final long localId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProcessed.acquire();
    int _argIndex = 1;
    // Bound before the transaction starts; the pooled statement keeps this binding until it is
    // released in finally.
    _stmt.bindLong(_argIndex, localId);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns how many rows changed, but the count is not used, so callers
      // cannot tell whether the id existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateProcessed.release(_stmt);
    }
  }

  // Returns every stored clock. The query has no ORDER BY, so the list order is whatever SQLite
  // produces and must not be relied on.
  @Override
  public List<Clock> getAll() {
    final String _sql = "SELECT * FROM clock";
    // Takes a query object from Room's pool with zero arguments; it is handed back by release in
    // the finally block once the rows are read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread without a cancellation signal; the cursor is closed in
    // finally whether or not mapping succeeds.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; getColumnIndexOrThrow throws
      // if the table lacks a column, so a schema missing any of these names fails here rather than
      // returning partial objects.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfClocked = CursorUtil.getColumnIndexOrThrow(_cursor, "clocked");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
      final int _cursorIndexOfJobcode = CursorUtil.getColumnIndexOrThrow(_cursor, "jobcode");
      final int _cursorIndexOfFunctionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "function_key");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
      final int _cursorIndexOfClockImage = CursorUtil.getColumnIndexOrThrow(_cursor, "clock_image");
      final int _cursorIndexOfClockComment = CursorUtil.getColumnIndexOrThrow(_cursor, "clock_comment");
      final int _cursorIndexOfTrackingClock = CursorUtil.getColumnIndexOrThrow(_cursor, "tracking_clock");
      final int _cursorIndexOfGeofenceClock = CursorUtil.getColumnIndexOrThrow(_cursor, "geofence_clock");
      final int _cursorIndexOfGeofenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "geofence_id");
      final int _cursorIndexOfEmployeeString = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_string");
      // Sized to the row count up front; an empty table gives an empty list, never null.
      final List<Clock> _result = new ArrayList<Clock>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Clock _item;
        _item = new Clock();
        // local_id is read with getInt, so the Clock gets the stored id as an int.
        _item.setLocalId(_cursor.getInt(_cursorIndexOfLocalId));
        _item.setClocked(_cursor.getLong(_cursorIndexOfClocked));
        _item.setEmployeeId(_cursor.getLong(_cursorIndexOfEmployeeId));
        _item.setDirection(_cursor.getInt(_cursorIndexOfDirection));
        final String _tmpJobcode;
        // Text columns are checked with isNull first so a SQL NULL comes back as a Java null,
        // matching how the insert writes missing strings.
        if (_cursor.isNull(_cursorIndexOfJobcode)) {
          _tmpJobcode = null;
        } else {
          _tmpJobcode = _cursor.getString(_cursorIndexOfJobcode);
        }
        _item.setJobcode(_tmpJobcode);
        _item.setFunctionKey(_cursor.getInt(_cursorIndexOfFunctionKey));
        _item.setLng(_cursor.getDouble(_cursorIndexOfLng));
        _item.setLat(_cursor.getDouble(_cursorIndexOfLat));
        final boolean _tmpProcessed;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfProcessed);
        // Any nonzero stored value counts as true, so 1 reads back as processed and 0 as not
        // processed.
        _tmpProcessed = _tmp != 0;
        _item.setProcessed(_tmpProcessed);
        final String _tmpClockImage;
        if (_cursor.isNull(_cursorIndexOfClockImage)) {
          _tmpClockImage = null;
        } else {
          _tmpClockImage = _cursor.getString(_cursorIndexOfClockImage);
        }
        _item.setClockImage(_tmpClockImage);
        final String _tmpClockComment;
        if (_cursor.isNull(_cursorIndexOfClockComment)) {
          _tmpClockComment = null;
        } else {
          _tmpClockComment = _cursor.getString(_cursorIndexOfClockComment);
        }
        _item.setClockComment(_tmpClockComment);
        final boolean _tmpTrackingClock;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfTrackingClock);
        _tmpTrackingClock = _tmp_1 != 0;
        _item.setTrackingClock(_tmpTrackingClock);
        final boolean _tmpGeofenceClock;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfGeofenceClock);
        _tmpGeofenceClock = _tmp_2 != 0;
        _item.setGeofenceClock(_tmpGeofenceClock);
        // Geofence id is read as a long with no null check, mirroring the insert, which always
        // writes a number.
        _item.setGeofenceId(_cursor.getLong(_cursorIndexOfGeofenceId));
        final String _tmpEmployeeString;
        if (_cursor.isNull(_cursorIndexOfEmployeeString)) {
          _tmpEmployeeString = null;
        } else {
          _tmpEmployeeString = _cursor.getString(_cursorIndexOfEmployeeString);
        }
        _item.setEmployeeString(_tmpEmployeeString);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor is closed before the pooled query object is released, and both steps run even when
      // reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns clocks whose clocked value lies between from and to, both ends included, newest first.
  // For example from = 100 and to = 200 returns rows clocked at 200, 150 and 100 in that order and
  // skips 99 and 201; if from is greater than to no row matches and the list is empty.
  @Override
  public List<Clock> getClocksBetween(final long from, final long to) {
    final String _sql = "SELECT * FROM clock WHERE clocked >= ? AND clocked <= ? ORDER BY clocked DESC";
    // The 2 tells the pool how many arguments this query carries; it must match the two
    // placeholders in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Index 1 is the lower bound for clocked and index 2 the upper bound; swapping them would
    // return only rows equal to both, or none.
    _statement.bindLong(_argIndex, from);
    _argIndex = 2;
    _statement.bindLong(_argIndex, to);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfClocked = CursorUtil.getColumnIndexOrThrow(_cursor, "clocked");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
      final int _cursorIndexOfJobcode = CursorUtil.getColumnIndexOrThrow(_cursor, "jobcode");
      final int _cursorIndexOfFunctionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "function_key");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
      final int _cursorIndexOfClockImage = CursorUtil.getColumnIndexOrThrow(_cursor, "clock_image");
      final int _cursorIndexOfClockComment = CursorUtil.getColumnIndexOrThrow(_cursor, "clock_comment");
      final int _cursorIndexOfTrackingClock = CursorUtil.getColumnIndexOrThrow(_cursor, "tracking_clock");
      final int _cursorIndexOfGeofenceClock = CursorUtil.getColumnIndexOrThrow(_cursor, "geofence_clock");
      final int _cursorIndexOfGeofenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "geofence_id");
      final int _cursorIndexOfEmployeeString = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_string");
      // Result order comes from ORDER BY clocked DESC, so the first entry has the largest clocked
      // value in the range.
      final List<Clock> _result = new ArrayList<Clock>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Clock _item;
        _item = new Clock();
        _item.setLocalId(_cursor.getInt(_cursorIndexOfLocalId));
        _item.setClocked(_cursor.getLong(_cursorIndexOfClocked));
        _item.setEmployeeId(_cursor.getLong(_cursorIndexOfEmployeeId));
        _item.setDirection(_cursor.getInt(_cursorIndexOfDirection));
        final String _tmpJobcode;
        if (_cursor.isNull(_cursorIndexOfJobcode)) {
          _tmpJobcode = null;
        } else {
          _tmpJobcode = _cursor.getString(_cursorIndexOfJobcode);
        }
        _item.setJobcode(_tmpJobcode);
        _item.setFunctionKey(_cursor.getInt(_cursorIndexOfFunctionKey));
        _item.setLng(_cursor.getDouble(_cursorIndexOfLng));
        _item.setLat(_cursor.getDouble(_cursorIndexOfLat));
        final boolean _tmpProcessed;
        // Same nonzero rule as in getAll, written inline: 1 reads as true, 0 as false.
        _tmpProcessed = _cursor.getInt(_cursorIndexOfProcessed) != 0;
        _item.setProcessed(_tmpProcessed);
        final String _tmpClockImage;
        if (_cursor.isNull(_cursorIndexOfClockImage)) {
          _tmpClockImage = null;
        } else {
          _tmpClockImage = _cursor.getString(_cursorIndexOfClockImage);
        }
        _item.setClockImage(_tmpClockImage);
        final String _tmpClockComment;
        if (_cursor.isNull(_cursorIndexOfClockComment)) {
          _tmpClockComment = null;
        } else {
          _tmpClockComment = _cursor.getString(_cursorIndexOfClockComment);
        }
        _item.setClockComment(_tmpClockComment);
        final boolean _tmpTrackingClock;
        // Tracking and geofence flags use the same inline nonzero check as the processed flag
        // above.
        _tmpTrackingClock = _cursor.getInt(_cursorIndexOfTrackingClock) != 0;
        _item.setTrackingClock(_tmpTrackingClock);
        final boolean _tmpGeofenceClock;
        _tmpGeofenceClock = _cursor.getInt(_cursorIndexOfGeofenceClock) != 0;
        _item.setGeofenceClock(_tmpGeofenceClock);
        _item.setGeofenceId(_cursor.getLong(_cursorIndexOfGeofenceId));
        final String _tmpEmployeeString;
        if (_cursor.isNull(_cursorIndexOfEmployeeString)) {
          _tmpEmployeeString = null;
        } else {
          _tmpEmployeeString = _cursor.getString(_cursorIndexOfEmployeeString);
        }
        _item.setEmployeeString(_tmpEmployeeString);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every clock whose processed column is exactly 0, the rows not yet passed to
  // updateProcessed; order is not specified.
  @Override
  public List<Clock> getUnprocessedClocks() {
    // Matches only 0, the value the insert writes for false; since any nonzero value is read as
    // true, a row here always maps to a Clock with processed false.
    final String _sql = "SELECT * FROM clock WHERE processed = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfClocked = CursorUtil.getColumnIndexOrThrow(_cursor, "clocked");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
      final int _cursorIndexOfJobcode = CursorUtil.getColumnIndexOrThrow(_cursor, "jobcode");
      final int _cursorIndexOfFunctionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "function_key");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
      final int _cursorIndexOfClockImage = CursorUtil.getColumnIndexOrThrow(_cursor, "clock_image");
      final int _cursorIndexOfClockComment = CursorUtil.getColumnIndexOrThrow(_cursor, "clock_comment");
      final int _cursorIndexOfTrackingClock = CursorUtil.getColumnIndexOrThrow(_cursor, "tracking_clock");
      final int _cursorIndexOfGeofenceClock = CursorUtil.getColumnIndexOrThrow(_cursor, "geofence_clock");
      final int _cursorIndexOfGeofenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "geofence_id");
      final int _cursorIndexOfEmployeeString = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_string");
      // Empty list, not null, when every row has been processed or the table is empty.
      final List<Clock> _result = new ArrayList<Clock>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Clock _item;
        _item = new Clock();
        _item.setLocalId(_cursor.getInt(_cursorIndexOfLocalId));
        _item.setClocked(_cursor.getLong(_cursorIndexOfClocked));
        _item.setEmployeeId(_cursor.getLong(_cursorIndexOfEmployeeId));
        _item.setDirection(_cursor.getInt(_cursorIndexOfDirection));
        final String _tmpJobcode;
        if (_cursor.isNull(_cursorIndexOfJobcode)) {
          _tmpJobcode = null;
        } else {
          _tmpJobcode = _cursor.getString(_cursorIndexOfJobcode);
        }
        _item.setJobcode(_tmpJobcode);
        _item.setFunctionKey(_cursor.getInt(_cursorIndexOfFunctionKey));
        _item.setLng(_cursor.getDouble(_cursorIndexOfLng));
        _item.setLat(_cursor.getDouble(_cursorIndexOfLat));
        final boolean _tmpProcessed;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfProcessed);
        _tmpProcessed = _tmp != 0;
        _item.setProcessed(_tmpProcessed);
        final String _tmpClockImage;
        if (_cursor.isNull(_cursorIndexOfClockImage)) {
          _tmpClockImage = null;
        } else {
          _tmpClockImage = _cursor.getString(_cursorIndexOfClockImage);
        }
        _item.setClockImage(_tmpClockImage);
        final String _tmpClockComment;
        if (_cursor.isNull(_cursorIndexOfClockComment)) {
          _tmpClockComment = null;
        } else {
          _tmpClockComment = _cursor.getString(_cursorIndexOfClockComment);
        }
        _item.setClockComment(_tmpClockComment);
        final boolean _tmpTrackingClock;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfTrackingClock);
        _tmpTrackingClock = _tmp_1 != 0;
        _item.setTrackingClock(_tmpTrackingClock);
        final boolean _tmpGeofenceClock;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfGeofenceClock);
        _tmpGeofenceClock = _tmp_2 != 0;
        _item.setGeofenceClock(_tmpGeofenceClock);
        _item.setGeofenceId(_cursor.getLong(_cursorIndexOfGeofenceId));
        final String _tmpEmployeeString;
        if (_cursor.isNull(_cursorIndexOfEmployeeString)) {
          _tmpEmployeeString = null;
        } else {
          _tmpEmployeeString = _cursor.getString(_cursorIndexOfEmployeeString);
        }
        _item.setEmployeeString(_tmpEmployeeString);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the stored clock with the highest local id for this employee, or null if the employee
  // has none. It orders by local_id, not by clocked, so with ids 3 (clocked 500) and 7 (clocked
  // 400) it returns id 7.
  @Override
  public Clock getLastClockForEmployee(final long employeeId) {
    final String _sql = "SELECT * FROM clock WHERE employee_id = ? ORDER BY local_id DESC LIMIT 1";
    // One argument, the employee id, bound at index 1; LIMIT 1 means at most one row comes back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, employeeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfClocked = CursorUtil.getColumnIndexOrThrow(_cursor, "clocked");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
      final int _cursorIndexOfJobcode = CursorUtil.getColumnIndexOrThrow(_cursor, "jobcode");
      final int _cursorIndexOfFunctionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "function_key");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
      final int _cursorIndexOfClockImage = CursorUtil.getColumnIndexOrThrow(_cursor, "clock_image");
      final int _cursorIndexOfClockComment = CursorUtil.getColumnIndexOrThrow(_cursor, "clock_comment");
      final int _cursorIndexOfTrackingClock = CursorUtil.getColumnIndexOrThrow(_cursor, "tracking_clock");
      final int _cursorIndexOfGeofenceClock = CursorUtil.getColumnIndexOrThrow(_cursor, "geofence_clock");
      final int _cursorIndexOfGeofenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "geofence_id");
      final int _cursorIndexOfEmployeeString = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_string");
      final Clock _result;
      // moveToFirst is false when no row matched, and the method then returns null instead of an
      // empty Clock; callers must check for null.
      if (_cursor.moveToFirst()) {
        _result = new Clock();
        _result.setLocalId(_cursor.getInt(_cursorIndexOfLocalId));
        _result.setClocked(_cursor.getLong(_cursorIndexOfClocked));
        _result.setEmployeeId(_cursor.getLong(_cursorIndexOfEmployeeId));
        _result.setDirection(_cursor.getInt(_cursorIndexOfDirection));
        final String _tmpJobcode;
        if (_cursor.isNull(_cursorIndexOfJobcode)) {
          _tmpJobcode = null;
        } else {
          _tmpJobcode = _cursor.getString(_cursorIndexOfJobcode);
        }
        _result.setJobcode(_tmpJobcode);
        _result.setFunctionKey(_cursor.getInt(_cursorIndexOfFunctionKey));
        _result.setLng(_cursor.getDouble(_cursorIndexOfLng));
        _result.setLat(_cursor.getDouble(_cursorIndexOfLat));
        final boolean _tmpProcessed;
        final int _tmp;
        // Processed flag decoded with the same nonzero rule as the list queries.
        _tmp = _cursor.getInt(_cursorIndexOfProcessed);
        _tmpProcessed = _tmp != 0;
        _result.setProcessed(_tmpProcessed);
        final String _tmpClockImage;
        if (_cursor.isNull(_cursorIndexOfClockImage)) {
          _tmpClockImage = null;
        } else {
          _tmpClockImage = _cursor.getString(_cursorIndexOfClockImage);
        }
        _result.setClockImage(_tmpClockImage);
        final String _tmpClockComment;
        if (_cursor.isNull(_cursorIndexOfClockComment)) {
          _tmpClockComment = null;
        } else {
          _tmpClockComment = _cursor.getString(_cursorIndexOfClockComment);
        }
        _result.setClockComment(_tmpClockComment);
        final boolean _tmpTrackingClock;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfTrackingClock);
        _tmpTrackingClock = _tmp_1 != 0;
        _result.setTrackingClock(_tmpTrackingClock);
        final boolean _tmpGeofenceClock;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfGeofenceClock);
        _tmpGeofenceClock = _tmp_2 != 0;
        _result.setGeofenceClock(_tmpGeofenceClock);
        // Geofence id and employee string are the last two columns read, completing the single
        // Clock returned.
        _result.setGeofenceId(_cursor.getLong(_cursorIndexOfGeofenceId));
        final String _tmpEmployeeString;
        if (_cursor.isNull(_cursorIndexOfEmployeeString)) {
          _tmpEmployeeString = null;
        } else {
          _tmpEmployeeString = _cursor.getString(_cursorIndexOfEmployeeString);
        }
        _result.setEmployeeString(_tmpEmployeeString);
      } else {
        // The no-match path: the cursor is still closed and the query released in the finally
        // block below.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns up to ten clocks with the largest clocked values across all employees, newest first;
  // with four stored rows it returns those four.
  @Override
  public List<Clock> getLastClocksOnDevice() {
    final String _sql = "SELECT * FROM clock ORDER BY clocked DESC LIMIT 10";
    // The limit of ten is fixed in the SQL text, so the query takes no arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfClocked = CursorUtil.getColumnIndexOrThrow(_cursor, "clocked");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
      final int _cursorIndexOfJobcode = CursorUtil.getColumnIndexOrThrow(_cursor, "jobcode");
      final int _cursorIndexOfFunctionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "function_key");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
      final int _cursorIndexOfClockImage = CursorUtil.getColumnIndexOrThrow(_cursor, "clock_image");
      final int _cursorIndexOfClockComment = CursorUtil.getColumnIndexOrThrow(_cursor, "clock_comment");
      final int _cursorIndexOfTrackingClock = CursorUtil.getColumnIndexOrThrow(_cursor, "tracking_clock");
      final int _cursorIndexOfGeofenceClock = CursorUtil.getColumnIndexOrThrow(_cursor, "geofence_clock");
      final int _cursorIndexOfGeofenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "geofence_id");
      final int _cursorIndexOfEmployeeString = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_string");
      // The list holds at most ten entries because of LIMIT 10 and is empty when the table is.
      final List<Clock> _result = new ArrayList<Clock>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Clock _item;
        _item = new Clock();
        _item.setLocalId(_cursor.getInt(_cursorIndexOfLocalId));
        _item.setClocked(_cursor.getLong(_cursorIndexOfClocked));
        _item.setEmployeeId(_cursor.getLong(_cursorIndexOfEmployeeId));
        _item.setDirection(_cursor.getInt(_cursorIndexOfDirection));
        final String _tmpJobcode;
        if (_cursor.isNull(_cursorIndexOfJobcode)) {
          _tmpJobcode = null;
        } else {
          _tmpJobcode = _cursor.getString(_cursorIndexOfJobcode);
        }
        _item.setJobcode(_tmpJobcode);
        _item.setFunctionKey(_cursor.getInt(_cursorIndexOfFunctionKey));
        _item.setLng(_cursor.getDouble(_cursorIndexOfLng));
        _item.setLat(_cursor.getDouble(_cursorIndexOfLat));
        final boolean _tmpProcessed;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfProcessed);
        _tmpProcessed = _tmp != 0;
        // Processed flag decoded with the same nonzero rule used everywhere else in this class.
        _item.setProcessed(_tmpProcessed);
        final String _tmpClockImage;
        if (_cursor.isNull(_cursorIndexOfClockImage)) {
          _tmpClockImage = null;
        } else {
          _tmpClockImage = _cursor.getString(_cursorIndexOfClockImage);
        }
        _item.setClockImage(_tmpClockImage);
        final String _tmpClockComment;
        if (_cursor.isNull(_cursorIndexOfClockComment)) {
          _tmpClockComment = null;
        } else {
          _tmpClockComment = _cursor.getString(_cursorIndexOfClockComment);
        }
        _item.setClockComment(_tmpClockComment);
        final boolean _tmpTrackingClock;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfTrackingClock);
        _tmpTrackingClock = _tmp_1 != 0;
        _item.setTrackingClock(_tmpTrackingClock);
        final boolean _tmpGeofenceClock;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfGeofenceClock);
        _tmpGeofenceClock = _tmp_2 != 0;
        _item.setGeofenceClock(_tmpGeofenceClock);
        _item.setGeofenceId(_cursor.getLong(_cursorIndexOfGeofenceId));
        final String _tmpEmployeeString;
        if (_cursor.isNull(_cursorIndexOfEmployeeString)) {
          _tmpEmployeeString = null;
        } else {
          _tmpEmployeeString = _cursor.getString(_cursorIndexOfEmployeeString);
        }
        // Each row becomes its own new Clock, so changing one list entry does not affect the
        // others.
        _item.setEmployeeString(_tmpEmployeeString);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one clock by its local id and returns null when no row has that id, for example an id
  // from insert whose row was later removed by delete or deleteAll.
  @Override
  public Clock getClockByLocalId(final long localId) {
    final String _sql = "SELECT * FROM clock WHERE local_id = ? LIMIT 1";
    // One argument, the local id, bound at index 1 as a long.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, localId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfClocked = CursorUtil.getColumnIndexOrThrow(_cursor, "clocked");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
      final int _cursorIndexOfJobcode = CursorUtil.getColumnIndexOrThrow(_cursor, "jobcode");
      final int _cursorIndexOfFunctionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "function_key");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
      final int _cursorIndexOfClockImage = CursorUtil.getColumnIndexOrThrow(_cursor, "clock_image");
      final int _cursorIndexOfClockComment = CursorUtil.getColumnIndexOrThrow(_cursor, "clock_comment");
      final int _cursorIndexOfTrackingClock = CursorUtil.getColumnIndexOrThrow(_cursor, "tracking_clock");
      final int _cursorIndexOfGeofenceClock = CursorUtil.getColumnIndexOrThrow(_cursor, "geofence_clock");
      final int _cursorIndexOfGeofenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "geofence_id");
      final int _cursorIndexOfEmployeeString = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_string");
      final Clock _result;
      // On a match the single row is mapped field by field into a new Clock; otherwise the else
      // branch returns null.
      if (_cursor.moveToFirst()) {
        _result = new Clock();
        _result.setLocalId(_cursor.getInt(_cursorIndexOfLocalId));
        _result.setClocked(_cursor.getLong(_cursorIndexOfClocked));
        _result.setEmployeeId(_cursor.getLong(_cursorIndexOfEmployeeId));
        _result.setDirection(_cursor.getInt(_cursorIndexOfDirection));
        final String _tmpJobcode;
        if (_cursor.isNull(_cursorIndexOfJobcode)) {
          _tmpJobcode = null;
        } else {
          _tmpJobcode = _cursor.getString(_cursorIndexOfJobcode);
        }
        _result.setJobcode(_tmpJobcode);
        _result.setFunctionKey(_cursor.getInt(_cursorIndexOfFunctionKey));
        _result.setLng(_cursor.getDouble(_cursorIndexOfLng));
        _result.setLat(_cursor.getDouble(_cursorIndexOfLat));
        final boolean _tmpProcessed;
        // Same nonzero decoding as the other queries, written inline.
        _tmpProcessed = _cursor.getInt(_cursorIndexOfProcessed) != 0;
        _result.setProcessed(_tmpProcessed);
        final String _tmpClockImage;
        if (_cursor.isNull(_cursorIndexOfClockImage)) {
          _tmpClockImage = null;
        } else {
          _tmpClockImage = _cursor.getString(_cursorIndexOfClockImage);
        }
        _result.setClockImage(_tmpClockImage);
        final String _tmpClockComment;
        if (_cursor.isNull(_cursorIndexOfClockComment)) {
          _tmpClockComment = null;
        } else {
          _tmpClockComment = _cursor.getString(_cursorIndexOfClockComment);
        }
        _result.setClockComment(_tmpClockComment);
        final boolean _tmpTrackingClock;
        _tmpTrackingClock = _cursor.getInt(_cursorIndexOfTrackingClock) != 0;
        _result.setTrackingClock(_tmpTrackingClock);
        final boolean _tmpGeofenceClock;
        _tmpGeofenceClock = _cursor.getInt(_cursorIndexOfGeofenceClock) != 0;
        _result.setGeofenceClock(_tmpGeofenceClock);
        _result.setGeofenceId(_cursor.getLong(_cursorIndexOfGeofenceId));
        final String _tmpEmployeeString;
        if (_cursor.isNull(_cursorIndexOfEmployeeString)) {
          _tmpEmployeeString = null;
        } else {
          _tmpEmployeeString = _cursor.getString(_cursorIndexOfEmployeeString);
        }
        _result.setEmployeeString(_tmpEmployeeString);
      } else {
        // No row with this local id; null is returned after the finally block closes the cursor
        // and releases the query.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list: every column here is bound and read directly as a number or a string,
  // so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
