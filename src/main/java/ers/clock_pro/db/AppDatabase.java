/*
 * Holds the app's single Room database and hands out sixteen data-access objects through abstract
 * getters. Callers reach the tables through getInstance and then one of those getters. Schema
 * changes between versions are applied by two migrations, chained in order from version 1 to 3.
 */
package ers.clock_pro.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class AppDatabase extends RoomDatabase {

    public abstract ClockDao clockDao();
    public abstract EmployeeDao employeeDao();
    public abstract GeofenceDao geofenceDao();
    public abstract SettingDao settingDao();
    public abstract FBTokenDao fbTokenDao();
    public abstract OverviewDao overviewDao();
    public abstract NotificationDao notificationDao();
    public abstract MessageDao messageDao();
    public abstract ReportDao reportDao();
    public abstract TemplateDao templateDao();
    public abstract LeaveTypeDao leaveTypeDao();
    public abstract FaceSetDao faceSetDao();
    public abstract DatabaseUrlDao databaseUrlDao();
    public abstract EmployeeApiKeyDao employeeApiKeyDao();
    public abstract JobCodeDao jobCodeDao();
    public abstract FunctionKeyDao functionKeyDao();
    public static AppDatabase appDatabase;
    public static final String TAG = "AppDatabase";
    /**
     * File name of the database on the device; a different name makes Room open a separate, new
     * file instead of migrating this one.
     */
    public static final String DB_NAME = "ers_bio_14";

    /**
     * Builds the database on the first call and caches it in appDatabase; later calls return the
     * cached object and ignore their context argument. When Room opens an older file it runs
     * MIGRATION_1_2 and then MIGRATION_2_3, so a version-1 database reaches version 3 in two
     * steps.
     */
    public static AppDatabase getInstance(Context context) {
        if(appDatabase == null) {
            appDatabase = Room.databaseBuilder(context, AppDatabase.class, DB_NAME)
                    .addMigrations(MIGRATION_1_2)
                    .addMigrations(MIGRATION_2_3)
                    .build();
            return appDatabase;
        }
        return appDatabase;
    }

    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL(" ALTER TABLE geofence ADD COLUMN job_code TEXT ");
            // SQLite only allows adding a NOT NULL column when a non-null default is given, so
            // existing setting rows get 0 for both new flags.
            database.execSQL(" ALTER TABLE setting ADD COLUMN job_costing_access INTEGER NOT NULL default 0 ");
            database.execSQL(" ALTER TABLE setting ADD COLUMN facial_recognition_access INTEGER NOT NULL default 0 ");
        }
    };

    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL(" ALTER TABLE setting ADD COLUMN comments_required INTEGER NOT NULL default 0 ");
        }
    };

}
