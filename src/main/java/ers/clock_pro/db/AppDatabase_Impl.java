/*
 * Tells Room how to build, check and open the app's SQLite file, and hands out the data access
 * objects that work on it. createOpenHelper wraps a RoomOpenHelper delegate whose hooks create or
 * drop the tables, check the schema after a migration and run the builder's callbacks, then gets
 * the helper from the configured factory. The table names appear in five places that must stay in
 * step: the CREATE and DROP statements, the column maps in onValidateSchema, the invalidation
 * tracker list and the DELETE statements in clearAllTables. Each DAO getter makes its object on
 * first use and returns that same object after.
 */
package ers.clock_pro.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Hand-kept Room 2.2 database class for AppDatabase, which Room loads by name: schema version 3,
 * the 16 tables, schema validation after a migration, and one lazily made DAO per table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Stored in room_master_table on create and after a migration; an opened file must carry it.
  static final String IDENTITY_HASH = "604570d5054f3a667a1f0afae12d363f";

  // Each DAO field starts null and is set at most once, by its getter, under the lock on this
  // object. volatile makes a DAO written by one thread visible, fully built, to another thread
  // that reads it on the unlocked fast path; without it that thread could see a half-made object.
  private volatile ClockDao _clockDao;

  // A non-null value here lasts for the life of this database object, since nothing in this class
  // sets any DAO field back to null.
  private volatile EmployeeDao _employeeDao;

  private volatile GeofenceDao _geofenceDao;

  private volatile SettingDao _settingDao;

  private volatile FBTokenDao _fbTokenDao;

  private volatile OverviewDao _overviewDao;

  private volatile NotificationDao _notificationDao;

  private volatile MessageDao _messageDao;

  private volatile ReportDao _reportDao;

  private volatile TemplateDao _templateDao;

  private volatile LeaveTypeDao _leaveTypeDao;

  private volatile FaceSetDao _faceSetDao;

  private volatile DatabaseUrlDao _databaseUrlDao;

  private volatile EmployeeApiKeyDao _employeeApiKeyDao;

  private volatile JobCodeDao _jobCodeDao;

  // Last of the sixteen DAO fields; a new table needs a field like this, a getter below, and
  // entries in createAllTables, dropAllTables, onValidateSchema, the tracker list and
  // clearAllTables.
  private volatile FunctionKeyDao _functionKeyDao;

  // Room calls this once while it sets up the database object. It only builds the helper; no file
  // is opened until the first getWritableDatabase or getReadableDatabase call, and that is where
  // the delegate hooks below run.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 3 is the schema version that the file's user_version is compared against: a new file
    // goes through createAllTables, an older one through migrations or, when the builder allows
    // it, through dropAllTables followed by createAllTables. The same hash is passed as both the
    // current and the legacy identity hash, so only one stored value is accepted on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      // Runs on a file with no schema and again after dropAllTables during a destructive
      // migration. IF NOT EXISTS leaves a table that is already present untouched, so an old
      // column layout would survive instead of being replaced.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every table keys its rows by local_id with AUTOINCREMENT, so SQLite does not hand out an
        // id again after the row that held it is deleted. In clock, the INTEGER and REAL columns
        // are NOT NULL while the TEXT ones accept NULL, and onValidateSchema expects exactly these
        // 15 columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `clock` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clocked` INTEGER NOT NULL, `employee_id` INTEGER NOT NULL, `direction` INTEGER NOT NULL, `jobcode` TEXT, `function_key` INTEGER NOT NULL, `lng` REAL NOT NULL, `lat` REAL NOT NULL, `processed` INTEGER NOT NULL, `clock_image` TEXT, `clock_comment` TEXT, `tracking_clock` INTEGER NOT NULL, `geofence_clock` INTEGER NOT NULL, `geofence_id` INTEGER NOT NULL, `employee_string` TEXT)");
        // remote_id is a second id that SQLite does not keep unique: no UNIQUE constraint or index
        // is declared, so two rows may carry the same value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `employee` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_id` INTEGER NOT NULL, `employee_fullname` TEXT, `employee_pin` TEXT, `employee_export_code` TEXT, `last_remote_clock_direction` INTEGER NOT NULL)");
        // Back-quoting every name makes SQLite read words such as start and end as column names,
        // whatever it would make of the bare keyword.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `geofence` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `lng` REAL NOT NULL, `lat` REAL NOT NULL, `radius` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `active_days` TEXT, `exit_dir` INTEGER NOT NULL, `enter_dir` INTEGER NOT NULL, `modified` INTEGER NOT NULL, `job_code` TEXT)");
        // setting is the widest table, with 31 columns. Only description, tracking_from,
        // tracking_to and tracking_distance are TEXT that may be NULL; the other 27 are NOT NULL
        // INTEGER, and the setting map in onValidateSchema is sized for all 31.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `setting` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_id` INTEGER NOT NULL, `description` TEXT, `location_sensor` INTEGER NOT NULL, `jobcode_support` INTEGER NOT NULL, `jobcode_freehand` INTEGER NOT NULL, `multiple_employees` INTEGER NOT NULL, `fingerprint_sensor` INTEGER NOT NULL, `settings_type` INTEGER NOT NULL, `remote_support` INTEGER NOT NULL, `camera_support` INTEGER NOT NULL, `online_verification` INTEGER NOT NULL, `mobile_tracking` INTEGER NOT NULL, `tracking_interval` INTEGER NOT NULL, `clock_comment` INTEGER NOT NULL, `default_jobcosting_id` INTEGER NOT NULL, `employee_enroll` INTEGER NOT NULL, `tracking_from` TEXT, `tracking_to` TEXT, `geofencing` INTEGER NOT NULL, `facial_recognition` INTEGER NOT NULL, `bluetooth_sensor` INTEGER NOT NULL, `display_last_clock` INTEGER NOT NULL, `face_set_id` INTEGER NOT NULL, `tracking_distance` TEXT, `leave` INTEGER NOT NULL, `employee_pin_or_export_code` INTEGER NOT NULL, `manual_geofence_clocking` INTEGER NOT NULL, `job_costing_access` INTEGER NOT NULL, `facial_recognition_access` INTEGER NOT NULL, `comments_required` INTEGER NOT NULL)");
        // fb_token has only local_id and one nullable TEXT column; database_url below has the same
        // shape.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `fb_token` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `firebase_token` TEXT)");
        // overview keeps employee_fullname beside employee_id, and no foreign key ties that id to
        // the employee table, so the database does not check that the employee exists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `overview` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `employee_id` INTEGER NOT NULL, `day_hrs` TEXT, `day_mins` TEXT, `day_secs` TEXT, `day_total` TEXT, `weekly_total` TEXT, `employee_fullname` TEXT)");
        // read is a NOT NULL INTEGER, like receive_date, so an insert must supply a number for
        // both; the back-quotes keep read from being taken as anything but a column name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_id` INTEGER NOT NULL, `title` TEXT, `header` TEXT, `body` TEXT, `receive_date` INTEGER NOT NULL, `read` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `message` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `employee_id` INTEGER NOT NULL, `message` TEXT)");
        // report names its second id remoter_id where the other tables say remote_id; the report
        // map in onValidateSchema uses the same spelling, and the two must change together or
        // validation fails after a migration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `report` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remoter_id` INTEGER NOT NULL, `report_name` TEXT, `report_url` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `template` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_id` INTEGER NOT NULL, `base64_template` TEXT, `employee_id` INTEGER NOT NULL, `finger_id` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `leave_type` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_id` INTEGER NOT NULL, `name` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `face_set` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `remote_face_set_id` TEXT, `remote_face_set_name` TEXT, `modified` INTEGER NOT NULL, `created` INTEGER NOT NULL, `company_id` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `database_url` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT)");
        // Besides local_id, employee_api_key has three NOT NULL INTEGER ids (remote_id, account_id
        // and employee_id); its TEXT columns all accept NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `employee_api_key` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_id` INTEGER NOT NULL, `api_key` TEXT, `account_id` INTEGER NOT NULL, `employee_id` INTEGER NOT NULL, `employee_fullname` TEXT, `firebase_token` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `jobcode` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_id` INTEGER NOT NULL, `jobcode` TEXT, `jobname` TEXT, `job_description` TEXT, `export_code` TEXT, `parent_job_code` TEXT)");
        // function_key is the last user table. room_master_table, made next, belongs to Room
        // itself and is not listed in dropAllTables, the tracker or clearAllTables, so its row
        // survives all three.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `function_key` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_id` INTEGER NOT NULL, `function_key` INTEGER NOT NULL, `description` TEXT, `direction_id` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE writes the single row keyed 42, so a second run of createAllTables, as
        // in a destructive migration, overwrites the stored hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      // Used when the builder allows destructive migration and no migration path reaches version
      // 3. All 16 user tables are dropped, and RoomOpenHelper then calls createAllTables to
      // rebuild them, so every row is lost.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // No foreign keys link the tables, so the order of the drops has no effect on the outcome.
        _db.execSQL("DROP TABLE IF EXISTS `clock`");
        _db.execSQL("DROP TABLE IF EXISTS `employee`");
        _db.execSQL("DROP TABLE IF EXISTS `geofence`");
        _db.execSQL("DROP TABLE IF EXISTS `setting`");
        _db.execSQL("DROP TABLE IF EXISTS `fb_token`");
        _db.execSQL("DROP TABLE IF EXISTS `overview`");
        _db.execSQL("DROP TABLE IF EXISTS `notification`");
        _db.execSQL("DROP TABLE IF EXISTS `message`");
        _db.execSQL("DROP TABLE IF EXISTS `report`");
        _db.execSQL("DROP TABLE IF EXISTS `template`");
        _db.execSQL("DROP TABLE IF EXISTS `leave_type`");
        _db.execSQL("DROP TABLE IF EXISTS `face_set`");
        _db.execSQL("DROP TABLE IF EXISTS `database_url`");
        _db.execSQL("DROP TABLE IF EXISTS `employee_api_key`");
        _db.execSQL("DROP TABLE IF EXISTS `jobcode`");
        _db.execSQL("DROP TABLE IF EXISTS `function_key`");
        // Builder callbacks hear of the wipe after the drops and before the tables are made again,
        // so they see a file with no user tables; the null check covers a builder with no
        // callbacks.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs only for a brand-new file, after its tables and identity hash have been written, so
      // callbacks already find every table in place; an existing file never reaches this hook.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after Room has compared the stored identity hash. A mismatch throws
      // IllegalStateException before this point, so none of these steps run on a file with the
      // wrong identity.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // RoomDatabase.isOpen reads this field, so the database counts as open only from here on.
        mDatabase = _db;
        // Prepares the invalidation tracker's bookkeeping on this connection. It runs before the
        // callbacks, so the tracker is ready by the time any callback touches the tables.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Called just before migrations run; no table here is declared as FTS, so on this schema
      // there are no sync triggers of Room's own to remove.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing needs rebuilding after a migration, since no FTS table or trigger is declared;
      // Room writes the new identity hash itself once this returns.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Runs after migrations: each table must have exactly the columns, types and NOT NULL flags
      // a fresh create gives it.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Keyed by column name and sized for the 15 clock columns. The capacity is only a sizing
        // hint, so a new column needs a new put line here, not just a bigger number.
        final HashMap<String, TableInfo.Column> _columnsClock = new HashMap<String, TableInfo.Column>(15);
        // The fourth argument is the primary-key position: 1 marks local_id as the first and only
        // key column, and 0 marks a column outside the key. The null default matches the CREATE
        // statement, which declares no DEFAULT.
        _columnsClock.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClock.put("clocked", new TableInfo.Column("clocked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClock.put("employee_id", new TableInfo.Column("employee_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClock.put("direction", new TableInfo.Column("direction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The boolean must match NOT NULL in the CREATE line: jobcode is TEXT without NOT NULL, so
        // it is false here, while the INTEGER columns around it are true.
        _columnsClock.put("jobcode", new TableInfo.Column("jobcode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClock.put("function_key", new TableInfo.Column("function_key", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClock.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClock.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClock.put("processed", new TableInfo.Column("processed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClock.put("clock_image", new TableInfo.Column("clock_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClock.put("clock_comment", new TableInfo.Column("clock_comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClock.put("tracking_clock", new TableInfo.Column("tracking_clock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClock.put("geofence_clock", new TableInfo.Column("geofence_clock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClock.put("geofence_id", new TableInfo.Column("geofence_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClock.put("employee_string", new TableInfo.Column("employee_string", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean that no foreign keys or indices are declared; an index created by a
        // migration would make the file's set differ from this empty one, and validation would
        // fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysClock = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClock = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClock = new TableInfo("clock", _columnsClock, _foreignKeysClock, _indicesClock);
        final TableInfo _existingClock = TableInfo.read(_db, "clock");
        // Checking stops at the first table that differs, so the result names one table at a time,
        // and a migration with several faults shows them one per attempt.
        if (! _infoClock.equals(_existingClock)) {
          // The text names the table and its entity class and prints both layouts; RoomOpenHelper
          // puts it into the IllegalStateException it throws, so opening the database fails.
          return new RoomOpenHelper.ValidationResult(false, "clock(ers.clock_pro.db.Clock).\n"
                  + " Expected:\n" + _infoClock + "\n"
                  + " Found:\n" + _existingClock);
        }
        // Same check for employee: six columns, local_id as the key, remote_id and
        // last_remote_clock_direction NOT NULL, and the three TEXT columns nullable.
        final HashMap<String, TableInfo.Column> _columnsEmployee = new HashMap<String, TableInfo.Column>(6);
        _columnsEmployee.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployee.put("remote_id", new TableInfo.Column("remote_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployee.put("employee_fullname", new TableInfo.Column("employee_fullname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployee.put("employee_pin", new TableInfo.Column("employee_pin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployee.put("employee_export_code", new TableInfo.Column("employee_export_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployee.put("last_remote_clock_direction", new TableInfo.Column("last_remote_clock_direction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEmployee = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEmployee = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEmployee = new TableInfo("employee", _columnsEmployee, _foreignKeysEmployee, _indicesEmployee);
        final TableInfo _existingEmployee = TableInfo.read(_db, "employee");
        if (! _infoEmployee.equals(_existingEmployee)) {
          return new RoomOpenHelper.ValidationResult(false, "employee(ers.clock_pro.db.Employee).\n"
                  + " Expected:\n" + _infoEmployee + "\n"
                  + " Found:\n" + _existingEmployee);
        }
        // geofence has 14 columns. The declared type is compared as well, so a migration that
        // stored lng or lat as INTEGER instead of REAL would fail here.
        final HashMap<String, TableInfo.Column> _columnsGeofence = new HashMap<String, TableInfo.Column>(14);
        _columnsGeofence.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofence.put("remote_id", new TableInfo.Column("remote_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofence.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofence.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofence.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofence.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofence.put("radius", new TableInfo.Column("radius", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofence.put("start", new TableInfo.Column("start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofence.put("end", new TableInfo.Column("end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofence.put("active_days", new TableInfo.Column("active_days", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofence.put("exit_dir", new TableInfo.Column("exit_dir", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofence.put("enter_dir", new TableInfo.Column("enter_dir", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofence.put("modified", new TableInfo.Column("modified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofence.put("job_code", new TableInfo.Column("job_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGeofence = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGeofence = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGeofence = new TableInfo("geofence", _columnsGeofence, _foreignKeysGeofence, _indicesGeofence);
        final TableInfo _existingGeofence = TableInfo.read(_db, "geofence");
        if (! _infoGeofence.equals(_existingGeofence)) {
          return new RoomOpenHelper.ValidationResult(false, "geofence(ers.clock_pro.db.Geofence).\n"
                  + " Expected:\n" + _infoGeofence + "\n"
                  + " Found:\n" + _existingGeofence);
        }
        // setting has 31 columns. A column added to the CREATE line but not here, or the other way
        // round, fails every upgraded file while fresh installs still work, because an empty file
        // is built by createAllTables and not checked against this map.
        final HashMap<String, TableInfo.Column> _columnsSetting = new HashMap<String, TableInfo.Column>(31);
        _columnsSetting.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("remote_id", new TableInfo.Column("remote_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("location_sensor", new TableInfo.Column("location_sensor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("jobcode_support", new TableInfo.Column("jobcode_support", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("jobcode_freehand", new TableInfo.Column("jobcode_freehand", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("multiple_employees", new TableInfo.Column("multiple_employees", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("fingerprint_sensor", new TableInfo.Column("fingerprint_sensor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("settings_type", new TableInfo.Column("settings_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("remote_support", new TableInfo.Column("remote_support", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("camera_support", new TableInfo.Column("camera_support", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("online_verification", new TableInfo.Column("online_verification", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("mobile_tracking", new TableInfo.Column("mobile_tracking", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("tracking_interval", new TableInfo.Column("tracking_interval", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("clock_comment", new TableInfo.Column("clock_comment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("default_jobcosting_id", new TableInfo.Column("default_jobcosting_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("employee_enroll", new TableInfo.Column("employee_enroll", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("tracking_from", new TableInfo.Column("tracking_from", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("tracking_to", new TableInfo.Column("tracking_to", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("geofencing", new TableInfo.Column("geofencing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("facial_recognition", new TableInfo.Column("facial_recognition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("bluetooth_sensor", new TableInfo.Column("bluetooth_sensor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("display_last_clock", new TableInfo.Column("display_last_clock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("face_set_id", new TableInfo.Column("face_set_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("tracking_distance", new TableInfo.Column("tracking_distance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("leave", new TableInfo.Column("leave", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("employee_pin_or_export_code", new TableInfo.Column("employee_pin_or_export_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("manual_geofence_clocking", new TableInfo.Column("manual_geofence_clocking", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("job_costing_access", new TableInfo.Column("job_costing_access", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("facial_recognition_access", new TableInfo.Column("facial_recognition_access", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetting.put("comments_required", new TableInfo.Column("comments_required", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSetting = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSetting = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSetting = new TableInfo("setting", _columnsSetting, _foreignKeysSetting, _indicesSetting);
        final TableInfo _existingSetting = TableInfo.read(_db, "setting");
        if (! _infoSetting.equals(_existingSetting)) {
          return new RoomOpenHelper.ValidationResult(false, "setting(ers.clock_pro.db.Setting).\n"
                  + " Expected:\n" + _infoSetting + "\n"
                  + " Found:\n" + _existingSetting);
        }
        // Two columns only; the capacity 2 matches them.
        final HashMap<String, TableInfo.Column> _columnsFbToken = new HashMap<String, TableInfo.Column>(2);
        _columnsFbToken.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFbToken.put("firebase_token", new TableInfo.Column("firebase_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFbToken = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFbToken = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFbToken = new TableInfo("fb_token", _columnsFbToken, _foreignKeysFbToken, _indicesFbToken);
        final TableInfo _existingFbToken = TableInfo.read(_db, "fb_token");
        if (! _infoFbToken.equals(_existingFbToken)) {
          return new RoomOpenHelper.ValidationResult(false, "fb_token(ers.clock_pro.db.FBToken).\n"
                  + " Expected:\n" + _infoFbToken + "\n"
                  + " Found:\n" + _existingFbToken);
        }
        // The day and weekly values are nullable TEXT, so any number they hold is stored as text;
        // besides the key, only employee_id is a NOT NULL INTEGER.
        final HashMap<String, TableInfo.Column> _columnsOverview = new HashMap<String, TableInfo.Column>(8);
        _columnsOverview.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverview.put("employee_id", new TableInfo.Column("employee_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverview.put("day_hrs", new TableInfo.Column("day_hrs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverview.put("day_mins", new TableInfo.Column("day_mins", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverview.put("day_secs", new TableInfo.Column("day_secs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverview.put("day_total", new TableInfo.Column("day_total", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverview.put("weekly_total", new TableInfo.Column("weekly_total", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverview.put("employee_fullname", new TableInfo.Column("employee_fullname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOverview = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOverview = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOverview = new TableInfo("overview", _columnsOverview, _foreignKeysOverview, _indicesOverview);
        final TableInfo _existingOverview = TableInfo.read(_db, "overview");
        if (! _infoOverview.equals(_existingOverview)) {
          return new RoomOpenHelper.ValidationResult(false, "overview(ers.clock_pro.db.Overview).\n"
                  + " Expected:\n" + _infoOverview + "\n"
                  + " Found:\n" + _existingOverview);
        }
        // Seven columns; receive_date and read must stay NOT NULL INTEGER to match the CREATE
        // line.
        final HashMap<String, TableInfo.Column> _columnsNotification = new HashMap<String, TableInfo.Column>(7);
        _columnsNotification.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("remote_id", new TableInfo.Column("remote_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("header", new TableInfo.Column("header", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("receive_date", new TableInfo.Column("receive_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("read", new TableInfo.Column("read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotification = new TableInfo("notification", _columnsNotification, _foreignKeysNotification, _indicesNotification);
        final TableInfo _existingNotification = TableInfo.read(_db, "notification");
        if (! _infoNotification.equals(_existingNotification)) {
          return new RoomOpenHelper.ValidationResult(false, "notification(ers.clock_pro.db.Notification).\n"
                  + " Expected:\n" + _infoNotification + "\n"
                  + " Found:\n" + _existingNotification);
        }
        // Three columns: the key, a NOT NULL employee_id and the nullable message text.
        final HashMap<String, TableInfo.Column> _columnsMessage = new HashMap<String, TableInfo.Column>(3);
        _columnsMessage.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("employee_id", new TableInfo.Column("employee_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessage.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessage = new TableInfo("message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
        final TableInfo _existingMessage = TableInfo.read(_db, "message");
        if (! _infoMessage.equals(_existingMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "message(ers.clock_pro.db.Message).\n"
                  + " Expected:\n" + _infoMessage + "\n"
                  + " Found:\n" + _existingMessage);
        }
        final HashMap<String, TableInfo.Column> _columnsReport = new HashMap<String, TableInfo.Column>(4);
        _columnsReport.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Spelled remoter_id to match the report CREATE statement; renaming it in only one of the
        // two places fails validation.
        _columnsReport.put("remoter_id", new TableInfo.Column("remoter_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("report_name", new TableInfo.Column("report_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("report_url", new TableInfo.Column("report_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReport = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReport = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReport = new TableInfo("report", _columnsReport, _foreignKeysReport, _indicesReport);
        final TableInfo _existingReport = TableInfo.read(_db, "report");
        if (! _infoReport.equals(_existingReport)) {
          return new RoomOpenHelper.ValidationResult(false, "report(ers.clock_pro.db.Report).\n"
                  + " Expected:\n" + _infoReport + "\n"
                  + " Found:\n" + _existingReport);
        }
        // base64_template is nullable TEXT; employee_id and finger_id are NOT NULL INTEGER.
        final HashMap<String, TableInfo.Column> _columnsTemplate = new HashMap<String, TableInfo.Column>(5);
        _columnsTemplate.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplate.put("remote_id", new TableInfo.Column("remote_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplate.put("base64_template", new TableInfo.Column("base64_template", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplate.put("employee_id", new TableInfo.Column("employee_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplate.put("finger_id", new TableInfo.Column("finger_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemplate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTemplate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTemplate = new TableInfo("template", _columnsTemplate, _foreignKeysTemplate, _indicesTemplate);
        final TableInfo _existingTemplate = TableInfo.read(_db, "template");
        if (! _infoTemplate.equals(_existingTemplate)) {
          return new RoomOpenHelper.ValidationResult(false, "template(ers.clock_pro.db.Template).\n"
                  + " Expected:\n" + _infoTemplate + "\n"
                  + " Found:\n" + _existingTemplate);
        }
        // Same three-column shape as message: the key, one NOT NULL INTEGER and one nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsLeaveType = new HashMap<String, TableInfo.Column>(3);
        _columnsLeaveType.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLeaveType.put("remote_id", new TableInfo.Column("remote_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLeaveType.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLeaveType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLeaveType = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLeaveType = new TableInfo("leave_type", _columnsLeaveType, _foreignKeysLeaveType, _indicesLeaveType);
        final TableInfo _existingLeaveType = TableInfo.read(_db, "leave_type");
        if (! _infoLeaveType.equals(_existingLeaveType)) {
          return new RoomOpenHelper.ValidationResult(false, "leave_type(ers.clock_pro.db.LeaveType).\n"
                  + " Expected:\n" + _infoLeaveType + "\n"
                  + " Found:\n" + _existingLeaveType);
        }
        // Nine columns; remote_face_set_id is TEXT while remote_id is INTEGER, and each type is
        // checked on its own.
        final HashMap<String, TableInfo.Column> _columnsFaceSet = new HashMap<String, TableInfo.Column>(9);
        _columnsFaceSet.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceSet.put("remote_id", new TableInfo.Column("remote_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceSet.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceSet.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceSet.put("remote_face_set_id", new TableInfo.Column("remote_face_set_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceSet.put("remote_face_set_name", new TableInfo.Column("remote_face_set_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceSet.put("modified", new TableInfo.Column("modified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceSet.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceSet.put("company_id", new TableInfo.Column("company_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFaceSet = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFaceSet = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFaceSet = new TableInfo("face_set", _columnsFaceSet, _foreignKeysFaceSet, _indicesFaceSet);
        final TableInfo _existingFaceSet = TableInfo.read(_db, "face_set");
        if (! _infoFaceSet.equals(_existingFaceSet)) {
          return new RoomOpenHelper.ValidationResult(false, "face_set(ers.clock_pro.db.FaceSet).\n"
                  + " Expected:\n" + _infoFaceSet + "\n"
                  + " Found:\n" + _existingFaceSet);
        }
        // Two columns, like fb_token.
        final HashMap<String, TableInfo.Column> _columnsDatabaseUrl = new HashMap<String, TableInfo.Column>(2);
        _columnsDatabaseUrl.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabaseUrl.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDatabaseUrl = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDatabaseUrl = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDatabaseUrl = new TableInfo("database_url", _columnsDatabaseUrl, _foreignKeysDatabaseUrl, _indicesDatabaseUrl);
        final TableInfo _existingDatabaseUrl = TableInfo.read(_db, "database_url");
        if (! _infoDatabaseUrl.equals(_existingDatabaseUrl)) {
          return new RoomOpenHelper.ValidationResult(false, "database_url(ers.clock_pro.db.DatabaseUrl).\n"
                  + " Expected:\n" + _infoDatabaseUrl + "\n"
                  + " Found:\n" + _existingDatabaseUrl);
        }
        // Seven columns; api_key, employee_fullname and firebase_token may be NULL, the three ids
        // may not.
        final HashMap<String, TableInfo.Column> _columnsEmployeeApiKey = new HashMap<String, TableInfo.Column>(7);
        _columnsEmployeeApiKey.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployeeApiKey.put("remote_id", new TableInfo.Column("remote_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployeeApiKey.put("api_key", new TableInfo.Column("api_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployeeApiKey.put("account_id", new TableInfo.Column("account_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployeeApiKey.put("employee_id", new TableInfo.Column("employee_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployeeApiKey.put("employee_fullname", new TableInfo.Column("employee_fullname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployeeApiKey.put("firebase_token", new TableInfo.Column("firebase_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEmployeeApiKey = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEmployeeApiKey = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEmployeeApiKey = new TableInfo("employee_api_key", _columnsEmployeeApiKey, _foreignKeysEmployeeApiKey, _indicesEmployeeApiKey);
        final TableInfo _existingEmployeeApiKey = TableInfo.read(_db, "employee_api_key");
        if (! _infoEmployeeApiKey.equals(_existingEmployeeApiKey)) {
          return new RoomOpenHelper.ValidationResult(false, "employee_api_key(ers.clock_pro.db.EmployeeApiKey).\n"
                  + " Expected:\n" + _infoEmployeeApiKey + "\n"
                  + " Found:\n" + _existingEmployeeApiKey);
        }
        // jobcode is both the table name and one of its TEXT columns; every column but the two ids
        // is nullable TEXT, parent_job_code included.
        final HashMap<String, TableInfo.Column> _columnsJobcode = new HashMap<String, TableInfo.Column>(7);
        _columnsJobcode.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobcode.put("remote_id", new TableInfo.Column("remote_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobcode.put("jobcode", new TableInfo.Column("jobcode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobcode.put("jobname", new TableInfo.Column("jobname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobcode.put("job_description", new TableInfo.Column("job_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobcode.put("export_code", new TableInfo.Column("export_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobcode.put("parent_job_code", new TableInfo.Column("parent_job_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJobcode = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJobcode = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJobcode = new TableInfo("jobcode", _columnsJobcode, _foreignKeysJobcode, _indicesJobcode);
        final TableInfo _existingJobcode = TableInfo.read(_db, "jobcode");
        if (! _infoJobcode.equals(_existingJobcode)) {
          return new RoomOpenHelper.ValidationResult(false, "jobcode(ers.clock_pro.db.JobCode).\n"
                  + " Expected:\n" + _infoJobcode + "\n"
                  + " Found:\n" + _existingJobcode);
        }
        // Last table checked; function_key and direction_id are NOT NULL INTEGER.
        final HashMap<String, TableInfo.Column> _columnsFunctionKey = new HashMap<String, TableInfo.Column>(5);
        _columnsFunctionKey.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFunctionKey.put("remote_id", new TableInfo.Column("remote_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFunctionKey.put("function_key", new TableInfo.Column("function_key", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFunctionKey.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFunctionKey.put("direction_id", new TableInfo.Column("direction_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFunctionKey = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFunctionKey = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFunctionKey = new TableInfo("function_key", _columnsFunctionKey, _foreignKeysFunctionKey, _indicesFunctionKey);
        final TableInfo _existingFunctionKey = TableInfo.read(_db, "function_key");
        if (! _infoFunctionKey.equals(_existingFunctionKey)) {
          return new RoomOpenHelper.ValidationResult(false, "function_key(ers.clock_pro.db.FunctionKey).\n"
                  + " Expected:\n" + _infoFunctionKey + "\n"
                  + " Found:\n" + _existingFunctionKey);
        }
        // Reached only when all 16 tables matched; Room then runs onPostMigrate and stores the
        // identity hash.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // A null configuration.name gives an in-memory database with no file behind it. The callback
    // is what ties the framework's create, upgrade and open events to the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the Room builder, so the SQLite implementation behind the helper is
    // chosen there and not in this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The empty maps mean that no FTS shadow tables and no views exist for the tracker to follow.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the CREATE statements exactly: a table left out here could change
    // without any tracker observer on it being told.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "clock","employee","geofence","setting","fb_token","overview","notification","message","report","template","leave_type","face_set","database_url","employee_api_key","jobcode","function_key");
  }

  // Empties every user table but keeps the schema, the identity hash row and the DAO objects
  // already made.
  @Override
  public void clearAllTables() {
    // Throws IllegalStateException on the main thread unless the builder allowed main-thread
    // queries; the deletes and VACUUM below can take a long time.
    super.assertNotMainThread();
    // Getting the writable database also runs the open-helper hooks above if the file was not open
    // yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The deletes share one transaction, so either all 16 tables are emptied or, if a statement
      // throws, endTransaction rolls all of them back.
      super.beginTransaction();
      // DELETE FROM empties a table without resetting its AUTOINCREMENT counter, so rows inserted
      // later continue the numbering; for example, after rows 1 to 5 are cleared, the next insert
      // gets local_id 6.
      _db.execSQL("DELETE FROM `clock`");
      _db.execSQL("DELETE FROM `employee`");
      _db.execSQL("DELETE FROM `geofence`");
      _db.execSQL("DELETE FROM `setting`");
      _db.execSQL("DELETE FROM `fb_token`");
      _db.execSQL("DELETE FROM `overview`");
      _db.execSQL("DELETE FROM `notification`");
      _db.execSQL("DELETE FROM `message`");
      _db.execSQL("DELETE FROM `report`");
      _db.execSQL("DELETE FROM `template`");
      _db.execSQL("DELETE FROM `leave_type`");
      _db.execSQL("DELETE FROM `face_set`");
      _db.execSQL("DELETE FROM `database_url`");
      _db.execSQL("DELETE FROM `employee_api_key`");
      _db.execSQL("DELETE FROM `jobcode`");
      _db.execSQL("DELETE FROM `function_key`");
      // Reached only when every delete succeeded; without it endTransaction would roll them all
      // back.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete threw, so the transaction is always closed; the exception still
      // propagates after the finally block.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so when the caller already had an outer
      // transaction open, the rows are gone but the file is not shrunk.
      if (!_db.inTransaction()) {
        // Rebuilds the file so that the space the deleted rows used is given back.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Fast path: once made, the DAO is returned without taking the lock.
  @Override
  public ClockDao clockDao() {
    if (_clockDao != null) {
      return _clockDao;
    } else {
      // The lock is only taken while the field is still null. It is this database object, shared
      // by all sixteen getters, so two getters that are each called for the first time at once
      // wait briefly on each other.
      synchronized(this) {
        // Checked again under the lock, because another thread may have made the DAO between the
        // unlocked read and taking the lock; without this second check, two ClockDao_Impl objects
        // could be made.
        if(_clockDao == null) {
          _clockDao = new ClockDao_Impl(this);
        }
        return _clockDao;
      }
    }
  }

  // Same double-checked steps as clockDao, on its own field, so the two DAOs are made
  // independently of each other.
  @Override
  public EmployeeDao employeeDao() {
    if (_employeeDao != null) {
      return _employeeDao;
    } else {
      synchronized(this) {
        if(_employeeDao == null) {
          _employeeDao = new EmployeeDao_Impl(this);
        }
        return _employeeDao;
      }
    }
  }

  // Several threads asking for the geofence DAO at once still get one object, because of the
  // recheck under the lock.
  @Override
  public GeofenceDao geofenceDao() {
    if (_geofenceDao != null) {
      return _geofenceDao;
    } else {
      synchronized(this) {
        if(_geofenceDao == null) {
          _geofenceDao = new GeofenceDao_Impl(this);
        }
        return _geofenceDao;
      }
    }
  }

  // Every call on this database object returns the same SettingDao; a second database object would
  // hold its own.
  @Override
  public SettingDao settingDao() {
    if (_settingDao != null) {
      return _settingDao;
    } else {
      synchronized(this) {
        if(_settingDao == null) {
          _settingDao = new SettingDao_Impl(this);
        }
        return _settingDao;
      }
    }
  }

  // The lock is the database object, not one lock per DAO, so making the first FBTokenDao blocks a
  // concurrent first call of any other getter for that moment.
  @Override
  public FBTokenDao fbTokenDao() {
    if (_fbTokenDao != null) {
      return _fbTokenDao;
    } else {
      synchronized(this) {
        if(_fbTokenDao == null) {
          _fbTokenDao = new FBTokenDao_Impl(this);
        }
        return _fbTokenDao;
      }
    }
  }

  // No DAO is made until its getter is first called, so a DAO type that is never asked for is
  // never built.
  @Override
  public OverviewDao overviewDao() {
    if (_overviewDao != null) {
      return _overviewDao;
    } else {
      synchronized(this) {
        if(_overviewDao == null) {
          _overviewDao = new OverviewDao_Impl(this);
        }
        return _overviewDao;
      }
    }
  }

  // Once set, _notificationDao is never cleared here, so the same object outlives clearAllTables.
  @Override
  public NotificationDao notificationDao() {
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new NotificationDao_Impl(this);
        }
        return _notificationDao;
      }
    }
  }

  // The value returned inside the lock is read after the recheck, so it is the object that this
  // thread or another one stored.
  @Override
  public MessageDao messageDao() {
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
        return _messageDao;
      }
    }
  }

  // Same steps for reports; whether the report table holds any rows has no bearing on the DAO.
  @Override
  public ReportDao reportDao() {
    if (_reportDao != null) {
      return _reportDao;
    } else {
      synchronized(this) {
        if(_reportDao == null) {
          _reportDao = new ReportDao_Impl(this);
        }
        return _reportDao;
      }
    }
  }

  @Override
  public TemplateDao templateDao() {
    if (_templateDao != null) {
      return _templateDao;
    } else {
      synchronized(this) {
        if(_templateDao == null) {
          _templateDao = new TemplateDao_Impl(this);
        }
        return _templateDao;
      }
    }
  }

  // The unlocked read at the top relies on the field being volatile to see a fully built object.
  @Override
  public LeaveTypeDao leaveTypeDao() {
    if (_leaveTypeDao != null) {
      return _leaveTypeDao;
    } else {
      synchronized(this) {
        if(_leaveTypeDao == null) {
          _leaveTypeDao = new LeaveTypeDao_Impl(this);
        }
        return _leaveTypeDao;
      }
    }
  }

  @Override
  public FaceSetDao faceSetDao() {
    if (_faceSetDao != null) {
      return _faceSetDao;
    } else {
      synchronized(this) {
        if(_faceSetDao == null) {
          _faceSetDao = new FaceSetDao_Impl(this);
        }
        return _faceSetDao;
      }
    }
  }

  // Like the other getters, this one does not open the database itself; it only builds or returns
  // the DAO.
  @Override
  public DatabaseUrlDao databaseUrlDao() {
    if (_databaseUrlDao != null) {
      return _databaseUrlDao;
    } else {
      synchronized(this) {
        if(_databaseUrlDao == null) {
          _databaseUrlDao = new DatabaseUrlDao_Impl(this);
        }
        return _databaseUrlDao;
      }
    }
  }

  @Override
  public EmployeeApiKeyDao employeeApiKeyDao() {
    if (_employeeApiKeyDao != null) {
      return _employeeApiKeyDao;
    } else {
      synchronized(this) {
        if(_employeeApiKeyDao == null) {
          _employeeApiKeyDao = new EmployeeApiKeyDao_Impl(this);
        }
        return _employeeApiKeyDao;
      }
    }
  }

  // Same steps again; a new getter needs the same three parts: a volatile field, the unlocked read
  // and the recheck under the lock.
  @Override
  public JobCodeDao jobCodeDao() {
    if (_jobCodeDao != null) {
      return _jobCodeDao;
    } else {
      synchronized(this) {
        if(_jobCodeDao == null) {
          _jobCodeDao = new JobCodeDao_Impl(this);
        }
        return _jobCodeDao;
      }
    }
  }

  // Last of the 16 getters; it works only on the _functionKeyDao field declared above.
  @Override
  public FunctionKeyDao functionKeyDao() {
    if (_functionKeyDao != null) {
      return _functionKeyDao;
    } else {
      synchronized(this) {
        if(_functionKeyDao == null) {
          _functionKeyDao = new FunctionKeyDao_Impl(this);
        }
        return _functionKeyDao;
      }
    }
  }
}
