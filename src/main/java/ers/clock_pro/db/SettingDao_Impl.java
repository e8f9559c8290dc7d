/*
 * Implements SettingDao over a Room database by mapping each Setting object to and from the 31
 * columns of the `setting` table. The constructor builds three reusable statements: an insert
 * adapter, a delete-by-local_id adapter and a shared "DELETE FROM setting". The write methods run
 * these statements, each inside its own transaction that rolls back unless it reaches
 * setTransactionSuccessful. The two readers run a SELECT, look up every column index by name, and
 * copy rows field by field. Booleans go in as 1 or 0 and come back true for any non-zero value,
 * and nullable string fields keep SQL NULL as Java null in both directions.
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

public final class SettingDao_Impl implements SettingDao {
  /**
   * Database that every statement and query here runs against; its begin/end transaction calls
   * bracket each write method.
   */
  private final RoomDatabase __db;

  /**
   * Writes rows with INSERT OR ABORT, so a row that breaks a table constraint fails the statement
   * instead of replacing the existing row.
   */
  private final EntityInsertionAdapter<Setting> __insertionAdapterOfSetting;

  /**
   * Used only for deletes here; it matches rows by local_id alone, so the other fields of the
   * Setting passed in play no part in which row goes.
   */
  private final EntityDeletionOrUpdateAdapter<Setting> __deletionAdapterOfSetting;

  /**
   * Shared statement for deleteAll; every acquire must be paired with a release so the statement
   * can be handed out again on the next call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only prepares the statement objects; no SQL touches the database until one of the DAO methods
   * below is called.
   */
  public SettingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSetting = new EntityInsertionAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a local_id of 0 into NULL so SQLite picks the key itself; any other
        // value is stored as given. For example, a new Setting with localId 0 gets the next free
        // key, while localId 7 is inserted as 7 and aborts if a row already uses that key.
        return "INSERT OR ABORT INTO `setting` (`local_id`,`remote_id`,`description`,`location_sensor`,`jobcode_support`,`jobcode_freehand`,`multiple_employees`,`fingerprint_sensor`,`settings_type`,`remote_support`,`camera_support`,`online_verification`,`mobile_tracking`,`tracking_interval`,`clock_comment`,`default_jobcosting_id`,`employee_enroll`,`tracking_from`,`tracking_to`,`geofencing`,`facial_recognition`,`bluetooth_sensor`,`display_last_clock`,`face_set_id`,`tracking_distance`,`leave`,`employee_pin_or_export_code`,`manual_geofence_clocking`,`job_costing_access`,`facial_recognition_access`,`comments_required`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting value) {
        // Bind positions 1 to 31 follow the column order in the INSERT text above, so adding,
        // removing or moving a column means changing both places together.
        stmt.bindLong(1, value.localId);
        stmt.bindLong(2, value.remoteId);
        // A null string is bound as SQL NULL explicitly rather than being passed to bindString,
        // and getAll/getSetting read that NULL back as null.
        if (value.description == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.description);
        }
        // Each boolean is stored as the integer 1 for true or 0 for false; the readers below turn
        // it back with a "!= 0" test.
        final int _tmp = value.locationSensor ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1 = value.jobcodeSupport ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        final int _tmp_2 = value.jobcodeFreehand ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        final int _tmp_3 = value.multipleEmployees ? 1 : 0;
        stmt.bindLong(7, _tmp_3);
        final int _tmp_4 = value.fingerprintSensor ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        // Plain int fields such as settingsType are bound as they are, with no conversion.
        stmt.bindLong(9, value.settingsType);
        final int _tmp_5 = value.remoteSupport ? 1 : 0;
        stmt.bindLong(10, _tmp_5);
        final int _tmp_6 = value.cameraSupport ? 1 : 0;
        stmt.bindLong(11, _tmp_6);
        final int _tmp_7 = value.onlineVerification ? 1 : 0;
        stmt.bindLong(12, _tmp_7);
        final int _tmp_8 = value.mobileTracking ? 1 : 0;
        stmt.bindLong(13, _tmp_8);
        stmt.bindLong(14, value.trackingInterval);
        final int _tmp_9 = value.clockComment ? 1 : 0;
        stmt.bindLong(15, _tmp_9);
        stmt.bindLong(16, value.defaultJobcostingId);
        final int _tmp_10 = value.employeeEnroll ? 1 : 0;
        stmt.bindLong(17, _tmp_10);
        // The tracking window bounds are kept as text, and each side may be NULL on its own.
        if (value.trackingFrom == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.trackingFrom);
        }
        if (value.trackingTo == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.trackingTo);
        }
        final int _tmp_11 = value.geofencing ? 1 : 0;
        stmt.bindLong(20, _tmp_11);
        final int _tmp_12 = value.facialRecognition ? 1 : 0;
        stmt.bindLong(21, _tmp_12);
        final int _tmp_13 = value.bluetoothSensor ? 1 : 0;
        stmt.bindLong(22, _tmp_13);
        final int _tmp_14 = value.displayLastClock ? 1 : 0;
        stmt.bindLong(23, _tmp_14);
        stmt.bindLong(24, value.faceSetId);
        // trackingDistance is a String field, so it goes into the table as text, not as a number.
        if (value.trackingDistance == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.trackingDistance);
        }
        final int _tmp_15 = value.leave ? 1 : 0;
        stmt.bindLong(26, _tmp_15);
        stmt.bindLong(27, value.employeePinOrExportCode);
        final int _tmp_16 = value.manualGeofenceClocking ? 1 : 0;
        stmt.bindLong(28, _tmp_16);
        final int _tmp_17 = value.jobCostingAccess ? 1 : 0;
        stmt.bindLong(29, _tmp_17);
        final int _tmp_18 = value.facialRecognitionAccess ? 1 : 0;
        stmt.bindLong(30, _tmp_18);
        final int _tmp_19 = value.commentsRequired ? 1 : 0;
        stmt.bindLong(31, _tmp_19);
      }
    };
    this.__deletionAdapterOfSetting = new EntityDeletionOrUpdateAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        // Removes every row whose local_id equals the bound value; a value that matches nothing
        // deletes nothing and raises no error.
        return "DELETE FROM `setting` WHERE `local_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting value) {
        // Only the key is bound, so a Setting that has not been inserted yet, with localId still
        // 0, removes nothing unless a row has key 0.
        stmt.bindLong(1, value.localId);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so the statement empties the whole table.
        final String _query = "DELETE FROM setting";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final Setting... settings) {
    // Room's check that this blocking call is not made while a suspending transaction is in
    // progress; it throws instead of running.
    __db.assertNotSuspendingTransaction();
    // The transaction makes the batch all or nothing. For example, if the third of five settings
    // aborts, endTransaction runs without the success mark and the first two inserts are rolled
    // back.
    __db.beginTransaction();
    try {
      // Inserts the varargs array in order. An empty call inserts nothing but still opens and
      // commits an empty transaction.
      __insertionAdapterOfSetting.insert(settings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Setting setting) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The number of rows the adapter deleted is dropped, so a caller cannot tell whether the
      // setting existed.
      __deletionAdapterOfSetting.handle(setting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and is released in the finally block
    // only after endTransaction, so it goes back to the pool even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded; an already-empty table is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Setting> getAll() {
    final String _sql = "SELECT * FROM setting";
    // The query takes no arguments (0 bind slots), and the pooled statement object is given back
    // by release() in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is used directly, without copying it first, and no cancellation signal is given,
    // so the read runs to completion once started.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up by column name once per query, so the column order of SELECT * does
      // not matter; a table missing any one of these 31 columns throws here before any row is
      // read.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfLocationSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "location_sensor");
      final int _cursorIndexOfJobcodeSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "jobcode_support");
      final int _cursorIndexOfJobcodeFreehand = CursorUtil.getColumnIndexOrThrow(_cursor, "jobcode_freehand");
      final int _cursorIndexOfMultipleEmployees = CursorUtil.getColumnIndexOrThrow(_cursor, "multiple_employees");
      final int _cursorIndexOfFingerprintSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "fingerprint_sensor");
      final int _cursorIndexOfSettingsType = CursorUtil.getColumnIndexOrThrow(_cursor, "settings_type");
      final int _cursorIndexOfRemoteSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_support");
      final int _cursorIndexOfCameraSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_support");
      final int _cursorIndexOfOnlineVerification = CursorUtil.getColumnIndexOrThrow(_cursor, "online_verification");
      final int _cursorIndexOfMobileTracking = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_tracking");
      final int _cursorIndexOfTrackingInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "tracking_interval");
      final int _cursorIndexOfClockComment = CursorUtil.getColumnIndexOrThrow(_cursor, "clock_comment");
      final int _cursorIndexOfDefaultJobcostingId = CursorUtil.getColumnIndexOrThrow(_cursor, "default_jobcosting_id");
      final int _cursorIndexOfEmployeeEnroll = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_enroll");
      final int _cursorIndexOfTrackingFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "tracking_from");
      final int _cursorIndexOfTrackingTo = CursorUtil.getColumnIndexOrThrow(_cursor, "tracking_to");
      final int _cursorIndexOfGeofencing = CursorUtil.getColumnIndexOrThrow(_cursor, "geofencing");
      final int _cursorIndexOfFacialRecognition = CursorUtil.getColumnIndexOrThrow(_cursor, "facial_recognition");
      final int _cursorIndexOfBluetoothSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "bluetooth_sensor");
      final int _cursorIndexOfDisplayLastClock = CursorUtil.getColumnIndexOrThrow(_cursor, "display_last_clock");
      final int _cursorIndexOfFaceSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "face_set_id");
      final int _cursorIndexOfTrackingDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "tracking_distance");
      final int _cursorIndexOfLeave = CursorUtil.getColumnIndexOrThrow(_cursor, "leave");
      final int _cursorIndexOfEmployeePinOrExportCode = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_pin_or_export_code");
      final int _cursorIndexOfManualGeofenceClocking = CursorUtil.getColumnIndexOrThrow(_cursor, "manual_geofence_clocking");
      final int _cursorIndexOfJobCostingAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "job_costing_access");
      final int _cursorIndexOfFacialRecognitionAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "facial_recognition_access");
      final int _cursorIndexOfCommentsRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_required");
      // The list is sized to the row count up front; an empty table returns an empty list, never
      // null.
      final List<Setting> _result = new ArrayList<Setting>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Setting _item;
        // Each row gets its own new Setting, so the returned objects share no state with each
        // other or with the cursor.
        _item = new Setting();
        _item.localId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.remoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        // The value is tested for NULL before getString so that NULL stays a null field rather
        // than being turned into some other string.
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        final int _tmp;
        // Any non-zero stored value reads as true. For example, 1 and 2 both give true, and only 0
        // gives false.
        _tmp = _cursor.getInt(_cursorIndexOfLocationSensor);
        _item.locationSensor = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfJobcodeSupport);
        _item.jobcodeSupport = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfJobcodeFreehand);
        _item.jobcodeFreehand = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfMultipleEmployees);
        _item.multipleEmployees = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfFingerprintSensor);
        _item.fingerprintSensor = _tmp_4 != 0;
        // Integer columns are read straight into their int fields, with no conversion.
        _item.settingsType = _cursor.getInt(_cursorIndexOfSettingsType);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfRemoteSupport);
        _item.remoteSupport = _tmp_5 != 0;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfCameraSupport);
        _item.cameraSupport = _tmp_6 != 0;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfOnlineVerification);
        _item.onlineVerification = _tmp_7 != 0;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfMobileTracking);
        _item.mobileTracking = _tmp_8 != 0;
        _item.trackingInterval = _cursor.getInt(_cursorIndexOfTrackingInterval);
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfClockComment);
        _item.clockComment = _tmp_9 != 0;
        _item.defaultJobcostingId = _cursor.getInt(_cursorIndexOfDefaultJobcostingId);
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfEmployeeEnroll);
        _item.employeeEnroll = _tmp_10 != 0;
        // Each tracking bound is checked for NULL separately, so one of them can be null while the
        // other holds text.
        if (_cursor.isNull(_cursorIndexOfTrackingFrom)) {
          _item.trackingFrom = null;
        } else {
          _item.trackingFrom = _cursor.getString(_cursorIndexOfTrackingFrom);
        }
        if (_cursor.isNull(_cursorIndexOfTrackingTo)) {
          _item.trackingTo = null;
        } else {
          _item.trackingTo = _cursor.getString(_cursorIndexOfTrackingTo);
        }
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfGeofencing);
        _item.geofencing = _tmp_11 != 0;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfFacialRecognition);
        _item.facialRecognition = _tmp_12 != 0;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfBluetoothSensor);
        _item.bluetoothSensor = _tmp_13 != 0;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfDisplayLastClock);
        _item.displayLastClock = _tmp_14 != 0;
        // faceSetId is read as a plain int, so the field cannot carry a NULL from the table.
        _item.faceSetId = _cursor.getInt(_cursorIndexOfFaceSetId);
        if (_cursor.isNull(_cursorIndexOfTrackingDistance)) {
          _item.trackingDistance = null;
        } else {
          _item.trackingDistance = _cursor.getString(_cursorIndexOfTrackingDistance);
        }
        final int _tmp_15;
        _tmp_15 = _cursor.getInt(_cursorIndexOfLeave);
        _item.leave = _tmp_15 != 0;
        _item.employeePinOrExportCode = _cursor.getInt(_cursorIndexOfEmployeePinOrExportCode);
        final int _tmp_16;
        _tmp_16 = _cursor.getInt(_cursorIndexOfManualGeofenceClocking);
        _item.manualGeofenceClocking = _tmp_16 != 0;
        final int _tmp_17;
        _tmp_17 = _cursor.getInt(_cursorIndexOfJobCostingAccess);
        _item.jobCostingAccess = _tmp_17 != 0;
        final int _tmp_18;
        _tmp_18 = _cursor.getInt(_cursorIndexOfFacialRecognitionAccess);
        _item.facialRecognitionAccess = _tmp_18 != 0;
        final int _tmp_19;
        _tmp_19 = _cursor.getInt(_cursorIndexOfCommentsRequired);
        _item.commentsRequired = _tmp_19 != 0;
        // Rows are appended in the order the cursor returns them; SELECT * has no ORDER BY, so
        // that order is whatever SQLite yields.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally frees both even when a column
      // lookup throws partway through.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Setting getSetting() {
    // LIMIT 1 without ORDER BY returns a single row, but when the table holds several rows the
    // query does not fix which one that is.
    final String _sql = "SELECT * FROM setting LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfLocationSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "location_sensor");
      final int _cursorIndexOfJobcodeSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "jobcode_support");
      final int _cursorIndexOfJobcodeFreehand = CursorUtil.getColumnIndexOrThrow(_cursor, "jobcode_freehand");
      final int _cursorIndexOfMultipleEmployees = CursorUtil.getColumnIndexOrThrow(_cursor, "multiple_employees");
      final int _cursorIndexOfFingerprintSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "fingerprint_sensor");
      final int _cursorIndexOfSettingsType = CursorUtil.getColumnIndexOrThrow(_cursor, "settings_type");
      final int _cursorIndexOfRemoteSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_support");
      final int _cursorIndexOfCameraSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_support");
      final int _cursorIndexOfOnlineVerification = CursorUtil.getColumnIndexOrThrow(_cursor, "online_verification");
      final int _cursorIndexOfMobileTracking = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_tracking");
      final int _cursorIndexOfTrackingInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "tracking_interval");
      final int _cursorIndexOfClockComment = CursorUtil.getColumnIndexOrThrow(_cursor, "clock_comment");
      final int _cursorIndexOfDefaultJobcostingId = CursorUtil.getColumnIndexOrThrow(_cursor, "default_jobcosting_id");
      final int _cursorIndexOfEmployeeEnroll = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_enroll");
      final int _cursorIndexOfTrackingFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "tracking_from");
      final int _cursorIndexOfTrackingTo = CursorUtil.getColumnIndexOrThrow(_cursor, "tracking_to");
      final int _cursorIndexOfGeofencing = CursorUtil.getColumnIndexOrThrow(_cursor, "geofencing");
      final int _cursorIndexOfFacialRecognition = CursorUtil.getColumnIndexOrThrow(_cursor, "facial_recognition");
      final int _cursorIndexOfBluetoothSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "bluetooth_sensor");
      final int _cursorIndexOfDisplayLastClock = CursorUtil.getColumnIndexOrThrow(_cursor, "display_last_clock");
      final int _cursorIndexOfFaceSetId = CursorUtil.getColumnIndexOrThrow(_cursor, "face_set_id");
      final int _cursorIndexOfTrackingDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "tracking_distance");
      final int _cursorIndexOfLeave = CursorUtil.getColumnIndexOrThrow(_cursor, "leave");
      final int _cursorIndexOfEmployeePinOrExportCode = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_pin_or_export_code");
      final int _cursorIndexOfManualGeofenceClocking = CursorUtil.getColumnIndexOrThrow(_cursor, "manual_geofence_clocking");
      final int _cursorIndexOfJobCostingAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "job_costing_access");
      final int _cursorIndexOfFacialRecognitionAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "facial_recognition_access");
      final int _cursorIndexOfCommentsRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_required");
      final Setting _result;
      // moveToFirst is false on an empty table, so callers must be ready for a null result instead
      // of a Setting with default values.
      if(_cursor.moveToFirst()) {
        _result = new Setting();
        // Field mapping repeats getAll's exactly, so a schema change has to be made in both
        // readers and in the insert binding.
        _result.localId = _cursor.getInt(_cursorIndexOfLocalId);
        _result.remoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.description = null;
        } else {
          _result.description = _cursor.getString(_cursorIndexOfDescription);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLocationSensor);
        _result.locationSensor = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfJobcodeSupport);
        _result.jobcodeSupport = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfJobcodeFreehand);
        _result.jobcodeFreehand = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfMultipleEmployees);
        _result.multipleEmployees = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfFingerprintSensor);
        _result.fingerprintSensor = _tmp_4 != 0;
        _result.settingsType = _cursor.getInt(_cursorIndexOfSettingsType);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfRemoteSupport);
        _result.remoteSupport = _tmp_5 != 0;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfCameraSupport);
        _result.cameraSupport = _tmp_6 != 0;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfOnlineVerification);
        _result.onlineVerification = _tmp_7 != 0;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfMobileTracking);
        _result.mobileTracking = _tmp_8 != 0;
        _result.trackingInterval = _cursor.getInt(_cursorIndexOfTrackingInterval);
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfClockComment);
        _result.clockComment = _tmp_9 != 0;
        _result.defaultJobcostingId = _cursor.getInt(_cursorIndexOfDefaultJobcostingId);
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfEmployeeEnroll);
        _result.employeeEnroll = _tmp_10 != 0;
        if (_cursor.isNull(_cursorIndexOfTrackingFrom)) {
          _result.trackingFrom = null;
        } else {
          _result.trackingFrom = _cursor.getString(_cursorIndexOfTrackingFrom);
        }
        if (_cursor.isNull(_cursorIndexOfTrackingTo)) {
          _result.trackingTo = null;
        } else {
          _result.trackingTo = _cursor.getString(_cursorIndexOfTrackingTo);
        }
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfGeofencing);
        _result.geofencing = _tmp_11 != 0;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfFacialRecognition);
        _result.facialRecognition = _tmp_12 != 0;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfBluetoothSensor);
        _result.bluetoothSensor = _tmp_13 != 0;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfDisplayLastClock);
        _result.displayLastClock = _tmp_14 != 0;
        _result.faceSetId = _cursor.getInt(_cursorIndexOfFaceSetId);
        if (_cursor.isNull(_cursorIndexOfTrackingDistance)) {
          _result.trackingDistance = null;
        } else {
          _result.trackingDistance = _cursor.getString(_cursorIndexOfTrackingDistance);
        }
        final int _tmp_15;
        _tmp_15 = _cursor.getInt(_cursorIndexOfLeave);
        _result.leave = _tmp_15 != 0;
        _result.employeePinOrExportCode = _cursor.getInt(_cursorIndexOfEmployeePinOrExportCode);
        final int _tmp_16;
        _tmp_16 = _cursor.getInt(_cursorIndexOfManualGeofenceClocking);
        _result.manualGeofenceClocking = _tmp_16 != 0;
        final int _tmp_17;
        _tmp_17 = _cursor.getInt(_cursorIndexOfJobCostingAccess);
        _result.jobCostingAccess = _tmp_17 != 0;
        final int _tmp_18;
        _tmp_18 = _cursor.getInt(_cursorIndexOfFacialRecognitionAccess);
        _result.facialRecognitionAccess = _tmp_18 != 0;
        final int _tmp_19;
        _tmp_19 = _cursor.getInt(_cursorIndexOfCommentsRequired);
        _result.commentsRequired = _tmp_19 != 0;
      } else {
        // Null means there is no row at all, which is distinct from a row whose fields are all 0
        // or false.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every field maps directly to an integer or text column, so no
   * type converters are involved.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
