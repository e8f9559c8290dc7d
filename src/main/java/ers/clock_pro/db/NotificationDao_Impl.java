/*
 * Implements NotificationDao on Room's adapters and shared statements for the notification table.
 * The constructor builds an insert adapter, a delete-by-key adapter and two reusable statements:
 * one clears the table and one marks a row read. Each write method runs its statement inside its
 * own transaction. The two reads run plain SELECT queries and map cursor rows onto Notification by
 * column name. Each shared statement is acquired before use and released in a finally block, so
 * later calls can reuse it.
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
 * Hand-kept Room DAO for the notification table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NotificationDao_Impl implements NotificationDao {
  // Database that every adapter, statement and query here runs against; beginTransaction and
  // endTransaction on it bracket each write.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Notification> __insertionAdapterOfNotification;

  private final EntityDeletionOrUpdateAdapter<Notification> __deletionAdapterOfNotification;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRead;

  public NotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds a Notification's seven columns in the order the INSERT lists them, so the column list
    // and the bind indexes must change together.
    this.__insertionAdapterOfNotification = new EntityInsertionAdapter<Notification>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a local id of 0 into NULL, so an entity that was never saved leaves
        // its key to the database instead of being stored as 0. OR ABORT makes a constraint
        // conflict throw, and in insertAll that rolls back the whole batch.
        return "INSERT OR ABORT INTO `notification` (`local_id`,`remote_id`,`title`,`header`,`body`,`receive_date`,`read`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notification value) {
        stmt.bindLong(1, value.getLocalId());
        stmt.bindLong(2, value.getRemoteId());
        // Null strings go through bindNull because bindString does not take null; getAllDesc maps
        // NULL back to null.
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getHeader() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getHeader());
        }
        if (value.getBody() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBody());
        }
        stmt.bindLong(6, value.getReceiveDate());
        final int _tmpRead;
        // The boolean is stored as 1 or 0.
        _tmpRead = value.isRead() ? 1 : 0;
        stmt.bindLong(7, _tmpRead);
      }
    };
    // Deletes by local_id only; the entity's other fields are ignored, and an id with no row
    // deletes nothing.
    this.__deletionAdapterOfNotification = new EntityDeletionOrUpdateAdapter<Notification>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `notification` WHERE `local_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notification value) {
        stmt.bindLong(1, value.getLocalId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM notification";
        return _query;
      }
    };
    // Marking a row read takes it out of getNotificationCount's unread count.
    this.__preparedStmtOfUpdateRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE notification SET read = 1 WHERE local_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final Notification... notifications) {
    // insert runs once per element inside one transaction, so an abort on any row also undoes the
    // rows inserted before it; an empty array inserts nothing.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNotification.insert(notifications);
      // Reached only if every insert succeeded; if insert throws, endTransaction in finally runs
      // without this flag and the transaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Notification notification) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfNotification.handle(notification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released after it ends, so it
    // goes back for reuse even when the delete throws.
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

  // Newest first; rows received in the same second keep the later insert first.
  @Override
  public List<Notification> getAllDesc() {
    final String _sql = "SELECT * FROM notification ORDER BY receive_date DESC, local_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the order SELECT * returns them in does not matter; a
      // missing column throws instead of filling the wrong field.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "header");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfReceiveDate = CursorUtil.getColumnIndexOrThrow(_cursor, "receive_date");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      // Sized by the row count; an empty table gives an empty list, never null.
      final List<Notification> _result = new ArrayList<Notification>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Notification _item;
        _item = new Notification();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _item.setRemoteId(_tmpRemoteId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpHeader;
        if (_cursor.isNull(_cursorIndexOfHeader)) {
          _tmpHeader = null;
        } else {
          _tmpHeader = _cursor.getString(_cursorIndexOfHeader);
        }
        _item.setHeader(_tmpHeader);
        final String _tmpBody;
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _tmpBody = null;
        } else {
          _tmpBody = _cursor.getString(_cursorIndexOfBody);
        }
        _item.setBody(_tmpBody);
        final long _tmpReceiveDate;
        _tmpReceiveDate = _cursor.getLong(_cursorIndexOfReceiveDate);
        _item.setReceiveDate(_tmpReceiveDate);
        final boolean _tmpRead;
        // Any nonzero value reads as true, matching the 1 written by the insert adapter and by
        // updateRead.
        _tmpRead = _cursor.getInt(_cursorIndexOfRead) != 0;
        _item.setRead(_tmpRead);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts only the unread notifications.
  @Override
  public int getNotificationCount() {
    final String _sql = "SELECT COUNT(*) FROM notification WHERE read = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields one row, so the 0 branch only guards an empty cursor.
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

  @Override
  public void updateRead(final int localId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRead.acquire();
    int _argIndex = 1;
    // localId fills the only placeholder; an id with no row updates nothing and raises no error.
    _stmt.bindLong(_argIndex, localId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateRead.release(_stmt);
    }
  }

  // Empty because every column maps to a primitive or a String, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
