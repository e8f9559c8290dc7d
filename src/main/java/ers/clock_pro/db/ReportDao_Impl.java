/*
 * Implements ReportDao on a Room database, mapping Report objects to the report table through
 * their getters and setters. Writes go through an insertion adapter, a deletion adapter keyed on
 * local_id and a shared DELETE-all statement. Each of these runs inside its own transaction, which
 * commits only if the statement completes. getAll reads every row through a cursor into new Report
 * objects.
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
public final class ReportDao_Impl implements ReportDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Report> __insertionAdapterOfReport;

  private final EntityDeletionOrUpdateAdapter<Report> __deletionAdapterOfReport;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ReportDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReport = new EntityInsertionAdapter<Report>(__db) {
      @Override
      public String createQuery() {
        // The Java remoteId is stored in a column spelled remoter_id, so any hand-written SQL must
        // use that name; nullif maps a localId of 0 to NULL, and OR ABORT throws on a conflicting
        // row.
        return "INSERT OR ABORT INTO `report` (`local_id`,`remoter_id`,`report_name`,`report_url`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Report value) {
        stmt.bindLong(1, value.getLocalId());
        stmt.bindLong(2, value.getRemoteId());
        // Null names and URLs are bound as SQL NULL because bindString does not take null.
        if (value.getReportName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getReportName());
        }
        if (value.getReportUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getReportUrl());
        }
      }
    };
    this.__deletionAdapterOfReport = new EntityDeletionOrUpdateAdapter<Report>(__db) {
      @Override
      public String createQuery() {
        // Only local_id identifies the row, so deleting a Report whose id matches nothing changes
        // no rows and raises no error.
        return "DELETE FROM `report` WHERE `local_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Report value) {
        stmt.bindLong(1, value.getLocalId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM report";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final Report... reports) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A throw from any insert skips setTransactionSuccessful, so endTransaction rolls back every
      // row of this call.
      __insertionAdapterOfReport.insert(reports);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Report report) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfReport.handle(report);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released after it in finally, so
    // it goes back to the pool even on failure.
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
  public List<Report> getAll() {
    final String _sql = "SELECT * FROM report";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      // Reads the remoter_id column back into remoteId; if the column is missing,
      // getColumnIndexOrThrow throws.
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoter_id");
      final int _cursorIndexOfReportName = CursorUtil.getColumnIndexOrThrow(_cursor, "report_name");
      final int _cursorIndexOfReportUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "report_url");
      final List<Report> _result = new ArrayList<Report>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Each row gets a fresh Report filled through setters, so Report must keep a no-argument
        // constructor.
        final Report _item = new Report();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _item.setRemoteId(_tmpRemoteId);
        final String _tmpReportName;
        // A NULL text cell becomes a null value rather than going through getString.
        if (_cursor.isNull(_cursorIndexOfReportName)) {
          _tmpReportName = null;
        } else {
          _tmpReportName = _cursor.getString(_cursorIndexOfReportName);
        }
        _item.setReportName(_tmpReportName);
        final String _tmpReportUrl;
        if (_cursor.isNull(_cursorIndexOfReportUrl)) {
          _tmpReportUrl = null;
        } else {
          _tmpReportUrl = _cursor.getString(_cursorIndexOfReportUrl);
        }
        _item.setReportUrl(_tmpReportUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are freed even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // No converters are needed because every field is an int or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
