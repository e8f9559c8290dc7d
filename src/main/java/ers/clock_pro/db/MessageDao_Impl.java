/*
 * Implements MessageDao with one insert adapter and one shared delete-all statement, both built in
 * the constructor on the given Room database. Each write runs inside a transaction that is ended
 * in finally. Nothing here reads messages back.
 */
package ers.clock_pro.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * Hand-kept Room DAO for the message table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDao_Impl implements MessageDao {
  private final RoomDatabase __db;

  // Built once and reused. Each insertAll call binds every message into the same prepared insert.
  private final EntityInsertionAdapter<Message> __insertionAdapterOfMessage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // Message has no setLocalId, so an instance built in code keeps localId 0. nullif(?, 0)
        // then stores local_id as NULL. OR ABORT makes a constraint failure throw.
        return "INSERT OR ABORT INTO `message` (`local_id`,`employee_id`,`message`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        stmt.bindLong(1, value.getLocalId());
        stmt.bindLong(2, value.getEmployeeId());
        // A null message text is stored as SQL NULL.
        if (value.getMessage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMessage());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM message";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final Message... messages) {
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole batch. If any insert throws, setTransactionSuccessful is
    // skipped and the entire call is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessage.insert(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally, so the shared statement is returned
    // even if the delete throws.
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

  // Returns an empty list because int and String columns need no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
