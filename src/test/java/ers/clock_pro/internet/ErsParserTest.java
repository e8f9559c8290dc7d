/*
 * Feeds one complete get_data answer to ErsParser.parseGetData, then reads each part back through
 * the DAOs of the database it filled. The checks cover JSON keys landing in the right columns,
 * list order and parent links surviving, and a bad entry being dropped without failing the whole
 * parse. The parse and every read run inside Worker.run, and reset closes and deletes the database
 * after each test.
 */
package ers.clock_pro.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Clock;
import ers.clock_pro.db.Employee;
import ers.clock_pro.db.FunctionKey;
import ers.clock_pro.db.Geofence;
import ers.clock_pro.db.Setting;
import ers.clock_pro.db.Worker;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErsParserTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        Worker.reset(context);
    }

    // A get_data.php answer with every part the parser reads (gaps/E-data.md §5).
    private static final String GET_DATA = ("{'success':true,"
            + "'setting':{'mobile_application_setting_id':5,'description':'Main','location_sensor':true,"
            + "'jobcode_support':true,'jobcode_freehand':false,'multiple_employees':true,'fingerprint_sensor':false,"
            + "'type':2,'remote_support':false,'camera_support':true,'online_verification':false,'mobile_tracking':false,"
            + "'clock_comment':true,'tracking_interval':600,'default_job_costing_id':31,'employee_enrollment':true,"
            + "'tracking_from':'07:00','tracking_to':'18:00','geofencing':true,'facial_recognition':false,"
            + "'bluetooth_sensor':false,'display_last_clock':true,'tracking_distance':'50','face_set':4,'leave':true,"
            + "'manual_geofence_clocking':false,'job_costing_access':true,'facial_recognition_access':false,"
            + "'comments_required':true,'employee_pin_or_export_code':3},"
            + "'reports':[{'mobile_application_report_id':9,'report_name':'Hours','report_url':'/r/hours'}],"
            + "'function_keys':[{'device_function_key_id':21,'function_key':1,'description':'Out','direction_id':2},"
            + "{'device_function_key_id':20,'function_key':0,'description':'In','direction_id':1}],"
            + "'employees':[{'employee_id':301,'employee_pin':'1234','employee_export_code':'E1','last_employee_clock':1,"
            + "'employee_fullname':'Ann Lee','templates':[{'template':'QUJD','template_id':8,'finger_id':2},"
            + "{'template':'REVG','template_id':9,'finger_id':6}],'messages':['Welcome']},"
            + "{'employee_id':302,'employee_pin':'5678','employee_export_code':'E2','last_employee_clock':2,"
            + "'employee_fullname':'Bob Roy','templates':[],'messages':[]}],"
            + "'jobs':[{'job_costing_id':31,'job_code':'J1','job_name':'Build','job_description':'d','export_code':'X1','parent_job_code':'0'},"
            + "{'job_costing_id':32,'job_code':'J1a','job_name':'Frame','job_description':'d','export_code':'X2','parent_job_code':'J1'}],"
            + "'leave_types':[{'shift_container_id':61,'name':'Annual'}],"
            + "'geofences':[{'geofence_id':71,'name':'Yard','description':'d','long':18.42,'lat':-33.92,'radius':150,"
            + "'start':28800,'end':61200,'active_days':'0,1,2,3,4','exit_dir':2,'enter_dir':1,'modified':1,'job_code':'J1'},"
            + "{'geofence_id':72,'name':'Broken'}],"
            + "'last_employee_clocks':[{'jobcode':'J1','employee_id':302,'direction_id':1,'clocked':1700000000,"
            + "'function_key':0,'comment':'late'}]}").replace('\'', '"');

    @Test
    public void parseGetDataStoresEveryPart() throws Exception {
        Worker.run(() -> {
            // The parse must report success before any table is read; everything after it reads
            // what this one call stored.
            assertTrue(ErsParser.parseGetData(context, GET_DATA));
            AppDatabase db = AppDatabase.getInstance(context);

            Setting setting = db.settingDao().getSetting();
            // The setting arrives under keys that differ from its getters:
            // mobile_application_setting_id 5 becomes the remote id, and face_set 4 becomes the
            // face set id.
            assertEquals(5, setting.getRemoteId());
            assertEquals(600, setting.getTrackingInterval());
            assertEquals("18:00", setting.getTrackingTo());
            assertEquals(4, setting.getFaceSetId());
            assertTrue(setting.isCommentsRequired());
            assertEquals(3, setting.getEmployeePinOrExportCode());

            assertEquals("/r/hours", db.reportDao().getAll().get(0).getReportUrl());

            // The clock screens select the last key of getAllDesc by default: the lowest key.
            List<FunctionKey> keys = db.functionKeyDao().getAllDesc();
            // The answer lists key 1 before key 0. Descending order puts key 1 first, so index 1
            // holds key 0, described as In.
            assertEquals(2, keys.size());
            assertEquals("In", keys.get(1).getDescription());
            // Direction 2 belongs to the entry whose function key is 1.
            assertEquals(1, db.functionKeyDao().getByDirectionId(2).getFunctionKey());

            assertEquals(2, db.employeeDao().getAll().size());
            Employee ann = db.employeeDao().getEmployeeById(301);
            assertEquals("Ann Lee", ann.getEmployeeFullname());
            assertEquals("E1", ann.getEmployeeExportCode());
            // A LIKE pattern on the pin 5678 finds the second employee, whose templates and
            // messages are empty lists.
            assertEquals("Bob Roy", db.employeeDao().getEmployeesSearch("%5678%").get(0).getEmployeeFullname());
            // The first employee's two templates are kept apart by finger, and finger 6 returns
            // the one sent with template_id 9.
            assertEquals(2, db.templateDao().getEmployeeTemplateCount(301));
            assertEquals("REVG", db.templateDao().getTemplateByEmployeeAndFinger(301, 6).getBase64Template());

            // A parent_job_code of 0 makes J1 a main job, while J1a is found by asking for the
            // children of J1.
            assertEquals("J1", db.jobCodeDao().getMainJobs().get(0).getJobcode());
            assertEquals("Frame", db.jobCodeDao().getJobCodesByParentJobcode("J1").get(0).getJobName());

            // Leave types are stored under their shift_container_id, here 61.
            assertEquals("Annual", db.leaveTypeDao().getLeaveTypeById(61).getName());

            // The incomplete geofence is skipped, not fatal.
            assertEquals(1, db.geofenceDao().getAll().size());
            // The geofence is fetched by its remote id 71. Its longitude comes from the JSON key
            // long, and end keeps the raw value 61200.
            Geofence yard = db.geofenceDao().getGeofence(71);
            assertEquals(18.42, yard.getLng(), 0);
            assertEquals(61200, yard.getEnd());
            assertEquals("J1", yard.getJobCode());

            // The single entry in last_employee_clocks becomes a clock for employee 302 marked as
            // processed, so no clock is left unprocessed. Employee 301 has no entry and so has no
            // clock.
            Clock last = db.clockDao().getLastClockForEmployee(302);
            assertEquals(1700000000L, last.getClocked());
            assertTrue(last.isProcessed());
            assertNull(db.clockDao().getLastClockForEmployee(301));
            assertEquals(0, db.clockDao().getUnprocessedClocks().size());
        });
    }
}
