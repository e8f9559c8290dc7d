/*
 * Implements FBTokenDao on a Room database. The constructor builds one insert adapter and one
 * shared delete statement, and both are reused on every call. insertAll and deleteAll each wrap
 * their write in a transaction that commits only if the statement finishes. getFBToken reads
 * through a pooled query and maps the first row back to an FBToken. Each DAO method first asserts
 * it is not inside a suspending transaction, and every cursor, query or shared statement is
 * released in a finally block.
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

import java.util.Collections;
import java.util.List;

/**
 * Hand-kept Room DAO for the fb_token table, which holds at most the latest Firebase token.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FBTokenDao_Impl implements FBTokenDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FBToken> __insertionAdapterOfFBToken;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FBTokenDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFBToken = new EntityInsertionAdapter<FBToken>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a localId of 0 into NULL, so a fresh FBToken with its default id never
        // writes 0 into local_id; OR ABORT makes a conflicting row throw.
        return "INSERT OR ABORT INTO `fb_token` (`local_id`,`firebase_token`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FBToken value) {
        stmt.bindLong(1, value.getLocalId());
        if (value.getFirebaseToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFirebaseToken());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM fb_token";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final FBToken... fbTokens) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If any token fails, the exception skips setTransactionSuccessful, and endTransaction then
      // rolls back every row of this call.
      __insertionAdapterOfFBToken.insert(fbTokens);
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
  public FBToken getFBToken() {
    // LIMIT 1 with no ORDER BY returns whichever row SQLite yields first.
    final String _sql = "SELECT * FROM fb_token LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfFirebaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "firebase_token");
      final FBToken _result;
      if (_cursor.moveToFirst()) {
        _result = new FBToken();
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final String _tmpFirebaseToken;
        // A NULL firebase_token stays null instead of taking the class's empty-string default.
        if (_cursor.isNull(_cursorIndexOfFirebaseToken)) {
          _tmpFirebaseToken = null;
        } else {
          _tmpFirebaseToken = _cursor.getString(_cursorIndexOfFirebaseToken);
        }
        _result.setFirebaseToken(_tmpFirebaseToken);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
