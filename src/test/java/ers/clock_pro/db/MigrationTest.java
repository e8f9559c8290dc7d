/*
 * Checks that a database file left at schema version 2 is upgraded to version 3 when the app opens
 * it, and that its rows survive. The test writes the old tables with the platform SQLite API,
 * marks the file as version 2 and closes it. It then opens the file through
 * AppDatabase.getInstance on a worker thread, because Room refuses the main thread, which here is
 * the test thread. After each test, reset closes the AppDatabase singleton and deletes the file,
 * so the next getInstance builds a fresh one.
 */
package ers.clock_pro.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    /**
     * This is the Robolectric application, and the file is created at its database path under
     * AppDatabase.DB_NAME. reset deletes that same name, so the file written here is the one the
     * app opens.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    // The version 2 schema: version 3 less setting.comments_required, which MIGRATION_2_3 adds.
    private static final String[] VERSION_2 = {
            "CREATE TABLE `clock` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clocked` INTEGER NOT NULL, `employee_id` INTEGER NOT NULL, `direction` INTEGER NOT NULL, `jobcode` TEXT, `function_key` INTEGER NOT NULL, `lng` REAL NOT NULL, `lat` REAL NOT NULL, `processed` INTEGER NOT NULL, `clock_image` TEXT, `clock_comment` TEXT, `tracking_clock` INTEGER NOT NULL, `geofence_clock` INTEGER NOT NULL, `geofence_id` INTEGER NOT NULL, `employee_string` TEXT)",
            "CREATE TABLE `employee` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_id` INTEGER NOT NULL, `employee_fullname` TEXT, `employee_pin` TEXT, `employee_export_code` TEXT, `last_remote_clock_direction` INTEGER NOT NULL)",
            "CREATE TABLE `geofence` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `lng` REAL NOT NULL, `lat` REAL NOT NULL, `radius` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `active_days` TEXT, `exit_dir` INTEGER NOT NULL, `enter_dir` INTEGER NOT NULL, `modified` INTEGER NOT NULL, `job_code` TEXT)",
            "CREATE TABLE `setting` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_id` INTEGER NOT NULL, `description` TEXT, `location_sensor` INTEGER NOT NULL, `jobcode_support` INTEGER NOT NULL, `jobcode_freehand` INTEGER NOT NULL, `multiple_employees` INTEGER NOT NULL, `fingerprint_sensor` INTEGER NOT NULL, `settings_type` INTEGER NOT NULL, `remote_support` INTEGER NOT NULL, `camera_support` INTEGER NOT NULL, `online_verification` INTEGER NOT NULL, `mobile_tracking` INTEGER NOT NULL, `tracking_interval` INTEGER NOT NULL, `clock_comment` INTEGER NOT NULL, `default_jobcosting_id` INTEGER NOT NULL, `employee_enroll` INTEGER NOT NULL, `tracking_from` TEXT, `tracking_to` TEXT, `geofencing` INTEGER NOT NULL, `facial_recognition` INTEGER NOT NULL, `bluetooth_sensor` INTEGER NOT NULL, `display_last_clock` INTEGER NOT NULL, `face_set_id` INTEGER NOT NULL, `tracking_distance` TEXT, `leave` INTEGER NOT NULL, `employee_pin_or_export_code` INTEGER NOT NULL, `manual_geofence_clocking` INTEGER NOT NULL, `job_costing_access` INTEGER NOT NULL, `facial_recognition_access` INTEGER NOT NULL)",
            "CREATE TABLE `fb_token` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `firebase_token` TEXT)",
            "CREATE TABLE `overview` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `employee_id` INTEGER NOT NULL, `day_hrs` TEXT, `day_mins` TEXT, `day_secs` TEXT, `day_total` TEXT, `weekly_total` TEXT, `employee_fullname` TEXT)",
            "CREATE TABLE `notification` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_id` INTEGER NOT NULL, `title` TEXT, `header` TEXT, `body` TEXT, `receive_date` INTEGER NOT NULL, `read` INTEGER NOT NULL)",
            "CREATE TABLE `message` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `employee_id` INTEGER NOT NULL, `message` TEXT)",
            "CREATE TABLE `report` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remoter_id` INTEGER NOT NULL, `report_name` TEXT, `report_url` TEXT)",
            "CREATE TABLE `template` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_id` INTEGER NOT NULL, `base64_template` TEXT, `employee_id` INTEGER NOT NULL, `finger_id` INTEGER NOT NULL)",
            "CREATE TABLE `leave_type` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_id` INTEGER NOT NULL, `name` TEXT)",
            "CREATE TABLE `face_set` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `remote_face_set_id` TEXT, `remote_face_set_name` TEXT, `modified` INTEGER NOT NULL, `created` INTEGER NOT NULL, `company_id` INTEGER NOT NULL)",
            "CREATE TABLE `database_url` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT)",
            "CREATE TABLE `employee_api_key` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_id` INTEGER NOT NULL, `api_key` TEXT, `account_id` INTEGER NOT NULL, `employee_id` INTEGER NOT NULL, `employee_fullname` TEXT, `firebase_token` TEXT)",
            "CREATE TABLE `jobcode` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_id` INTEGER NOT NULL, `jobcode` TEXT, `jobname` TEXT, `job_description` TEXT, `export_code` TEXT, `parent_job_code` TEXT)",
            "CREATE TABLE `function_key` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_id` INTEGER NOT NULL, `function_key` INTEGER NOT NULL, `description` TEXT, `direction_id` INTEGER NOT NULL)",            "CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)",
    };

    @After
    public void reset() {
        Worker.reset(context);
    }

    @Test
    public void versionTwoFileIsMigratedToThree() throws Exception {
        File file = context.getDatabasePath(AppDatabase.DB_NAME);
        // The databases folder may not exist before any database has been opened, and opening a
        // file needs its folder in place, so the folder is created first.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // VERSION_2 also creates room_master_table, so the file has the layout Room itself would
        // have left behind.
        for (String sql : VERSION_2) old.execSQL(sql);
        // Room keeps its single identity-hash row under the fixed id 42. The hash stored is the
        // current schema's.
        old.execSQL("INSERT INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[]{AppDatabase_Impl.IDENTITY_HASH});
        // Fills every NOT NULL column of the old setting table; the nullable TEXT columns left out
        // (tracking_from, tracking_to, tracking_distance) stay NULL. job_costing_access, the
        // second-to-last value, is 1 rather than 0, so the isJobCostingAccess check below shows
        // the row kept its data and was not rebuilt with defaults.
        old.execSQL("INSERT INTO setting (remote_id, description, location_sensor, jobcode_support, jobcode_freehand,"
                + " multiple_employees, fingerprint_sensor, settings_type, remote_support, camera_support,"
                + " online_verification, mobile_tracking, tracking_interval, clock_comment, default_jobcosting_id,"
                + " employee_enroll, geofencing, facial_recognition, bluetooth_sensor, display_last_clock, face_set_id,"
                + " leave, employee_pin_or_export_code, manual_geofence_clocking, job_costing_access,"
                + " facial_recognition_access) VALUES (5, 'Old', 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 300, 0, 0, 0, 1, 0, 0,"
                + " 0, 0, 1, 1, 0, 1, 0)");
        // Only the remote id, the name and the NOT NULL direction are given; the pin and export
        // code stay NULL.
        old.execSQL("INSERT INTO employee (remote_id, employee_fullname, last_remote_clock_direction) VALUES (301, 'Ann Lee', 1)");
        // Sets SQLite's user_version. Room compares it with its own version 3 and runs
        // MIGRATION_2_3 when the file is opened.
        old.setVersion(2);
        old.close();

        // Worker.run joins the thread and rethrows what it threw, so a failed assertion inside
        // still fails this test.
        Worker.run(() -> {
            AppDatabase db = AppDatabase.getInstance(context);
            Setting setting = db.settingDao().getSetting();
            assertEquals(5, setting.getRemoteId());
            assertTrue(setting.isJobCostingAccess());
            // The row written before comments_required existed reads false once the migration has
            // added the column.
            assertFalse(setting.isCommentsRequired());
            assertEquals("Ann Lee", db.employeeDao().getEmployeeById(301).getEmployeeFullname());

            // Reads the file through Room's own open helper, because the DAOs alone cannot show
            // the version number or the column list.
            SupportSQLiteDatabase sqlite = db.getOpenHelper().getReadableDatabase();
            assertEquals(3, sqlite.getVersion());
            Cursor columns = sqlite.query("SELECT name FROM pragma_table_info('setting') WHERE name = 'comments_required'");
            assertEquals(1, columns.getCount());
            columns.close();
        });
    }
}
