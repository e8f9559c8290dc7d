/*
 * Implements OverviewDao on a Room database by mapping Overview objects to rows of the overview
 * table and back. The constructor builds three reusable statement holders: an insertion adapter, a
 * deletion adapter keyed on local_id, and a shared DELETE-all statement. Each write method runs
 * one of them inside its own transaction, which commits only if the statement finishes without
 * throwing. getAll reads the whole table through a cursor and rebuilds each Overview field by
 * field, and every method blocks the calling thread until the database work is done.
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

public final class OverviewDao_Impl implements OverviewDao {
  /**
   * Database handed in by the caller; every adapter and statement built in the constructor is
   * bound to it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Overview> __insertionAdapterOfOverview;

  private final EntityDeletionOrUpdateAdapter<Overview> __deletionAdapterOfOverview;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public OverviewDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOverview = new EntityInsertionAdapter<Overview>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a localId of 0 into NULL, so 0 stands for no id given while any other value
        // is written as the key; OR ABORT makes a conflicting row, such as a duplicate local_id,
        // throw rather than be skipped or replaced.
        return "INSERT OR ABORT INTO `overview` (`local_id`,`employee_id`,`day_hrs`,`day_mins`,`day_secs`,`day_total`,`weekly_total`,`employee_fullname`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Overview value) {
        // Bind indexes are 1-based and follow the column list of the INSERT: localId is 1,
        // employeeId is 2 and employeeFullname is 8.
        stmt.bindLong(1, value.localId);
        stmt.bindLong(2, value.employeeId);
        // bindString does not accept null, so each nullable String is bound as SQL NULL instead;
        // the same pattern repeats for every text column.
        if (value.dayHrs == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.dayHrs);
        }
        if (value.dayMins == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.dayMins);
        }
        if (value.daySecs == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.daySecs);
        }
        if (value.dayTotal == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.dayTotal);
        }
        if (value.weeklyTotal == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.weeklyTotal);
        }
        if (value.employeeFullname == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.employeeFullname);
        }
      }
    };
    this.__deletionAdapterOfOverview = new EntityDeletionOrUpdateAdapter<Overview>(__db) {
      @Override
      public String createQuery() {
        // Only the key is matched, so the other fields of the object passed to delete play no
        // part; a localId with no matching row removes nothing and raises no error.
        return "DELETE FROM `overview` WHERE `local_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Overview value) {
        stmt.bindLong(1, value.localId);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Having no WHERE clause, this empties the whole table in one statement.
        final String _query = "DELETE FROM overview";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final Overview... overviews) {
    // Room check that throws if this blocking call is made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in one transaction: if any insert throws, setTransactionSuccessful is skipped
      // and endTransaction rolls back the rows already written in this call, so a batch lands
      // whole or not at all.
      __insertionAdapterOfOverview.insert(overviews);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Overview overview) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfOverview.handle(overview);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction and handed back in finally after it
    // ends, so it returns to the pool even when the delete throws and the next deleteAll can reuse
    // it.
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
  public List<Overview> getAll() {
    final String _sql = "SELECT * FROM overview";
    // The 0 is the number of bind arguments, since this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor into memory, and null means no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; a missing column makes
      // getColumnIndexOrThrow throw instead of returning -1.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
      final int _cursorIndexOfDayHrs = CursorUtil.getColumnIndexOrThrow(_cursor, "day_hrs");
      final int _cursorIndexOfDayMins = CursorUtil.getColumnIndexOrThrow(_cursor, "day_mins");
      final int _cursorIndexOfDaySecs = CursorUtil.getColumnIndexOrThrow(_cursor, "day_secs");
      final int _cursorIndexOfDayTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "day_total");
      final int _cursorIndexOfWeeklyTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "weekly_total");
      final int _cursorIndexOfEmployeeFullname = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_fullname");
      // Sized from the row count; an empty table yields an empty list, not null.
      final List<Overview> _result = new ArrayList<Overview>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Overview _item;
        _item = new Overview();
        _item.localId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.employeeId = _cursor.getInt(_cursorIndexOfEmployeeId);
        // A NULL cell leaves the field null rather than being read through getString; the same
        // check repeats for each text column.
        if (_cursor.isNull(_cursorIndexOfDayHrs)) {
          _item.dayHrs = null;
        } else {
          _item.dayHrs = _cursor.getString(_cursorIndexOfDayHrs);
        }
        if (_cursor.isNull(_cursorIndexOfDayMins)) {
          _item.dayMins = null;
        } else {
          _item.dayMins = _cursor.getString(_cursorIndexOfDayMins);
        }
        if (_cursor.isNull(_cursorIndexOfDaySecs)) {
          _item.daySecs = null;
        } else {
          _item.daySecs = _cursor.getString(_cursorIndexOfDaySecs);
        }
        if (_cursor.isNull(_cursorIndexOfDayTotal)) {
          _item.dayTotal = null;
        } else {
          _item.dayTotal = _cursor.getString(_cursorIndexOfDayTotal);
        }
        if (_cursor.isNull(_cursorIndexOfWeeklyTotal)) {
          _item.weeklyTotal = null;
        } else {
          _item.weeklyTotal = _cursor.getString(_cursorIndexOfWeeklyTotal);
        }
        if (_cursor.isNull(_cursorIndexOfEmployeeFullname)) {
          _item.employeeFullname = null;
        } else {
          _item.employeeFullname = _cursor.getString(_cursorIndexOfEmployeeFullname);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released back to Room's pool even if mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every column maps to an int or a String, so no type converters
   * are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
