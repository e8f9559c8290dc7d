/*
 * Implements FaceSetDao with Room. A prepared insert adapter writes the given face sets in one
 * transaction, and a shared DELETE statement empties the table in another. Both methods assert
 * they are not inside a suspending transaction, and each commits only when its statement finishes.
 */
package ers.clock_pro.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * Hand-kept Room DAO for the face_set table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FaceSetDao_Impl implements FaceSetDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FaceSet> __insertionAdapterOfFaceSet;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FaceSetDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFaceSet = new EntityInsertionAdapter<FaceSet>(__db) {
      @Override
      public String createQuery() {
        // The nine placeholders match the nine bind indexes below. The first goes through nullif,
        // and because localId is always 0 here, each insert sends NULL for local_id.
        return "INSERT OR ABORT INTO `face_set` (`local_id`,`remote_id`,`name`,`description`,`remote_face_set_id`,`remote_face_set_name`,`modified`,`created`,`company_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FaceSet value) {
        stmt.bindLong(1, value.getLocalId());
        stmt.bindLong(2, value.getRemoteId());
        // Each text field may be null through its setter; null binds as SQL NULL, and any other
        // value binds as text.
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
        if (value.getRemoteFaceSetId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRemoteFaceSetId());
        }
        if (value.getRemoteFaceSetName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRemoteFaceSetName());
        }
        stmt.bindLong(7, value.getModified());
        stmt.bindLong(8, value.getCreated());
        stmt.bindLong(9, value.getCompanyId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM face_set";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final FaceSet... faceSets) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An OR ABORT failure on any face set throws before setTransactionSuccessful, so the whole
      // batch is rolled back.
      __insertionAdapterOfFaceSet.insert(faceSets);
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
      // The shared statement is handed back after the transaction ends, even when the delete
      // throws, so the next deleteAll can reuse it.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
