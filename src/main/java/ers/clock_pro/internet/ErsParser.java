/*
 * Turns a JSON reply into rows in the local database reached through AppDatabase.getInstance.
 * parseGetData reads the top-level object and passes each named section to its own parse method in
 * a fixed order. Most of these methods clear their table first and then insert one row per array
 * element, so a successful run replaces the stored data rather than merging into it. Employees
 * also fill the template and message tables through parseTemplates and parseMessages. Each method
 * catches its own exceptions, logs the stack trace and returns false; parseGetData does not call
 * parseFaceSets.
 */
package ers.clock_pro.internet;

import android.content.Context;
import android.util.Log;

import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Clock;
import ers.clock_pro.db.Employee;
import ers.clock_pro.db.FaceSet;
import ers.clock_pro.db.FunctionKey;
import ers.clock_pro.db.Geofence;
import ers.clock_pro.db.JobCode;
import ers.clock_pro.db.LeaveType;
import ers.clock_pro.db.Message;
import ers.clock_pro.db.Report;
import ers.clock_pro.db.Setting;
import ers.clock_pro.db.Template;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErsParser {

    private static final String TAG = "ErsParser";

    /**
     * Private constructor, so the class cannot be instantiated and is used only through its static
     * methods.
     */
    private ErsParser() {}

    /**
     * parses reply from GetData; stops at the first part that fails
     * @param context application context
     * @param res reply
     * @return true if parsing was successful
     */
    public static boolean parseGetData(Context context, String res) {
        Log.d(TAG, "parseGetData()");
        try {
            // A reply that does not parse as a JSON object throws here, before any table is
            // touched, so the method returns false and the database is unchanged.
            JSONObject jsonObj = new JSONObject(res);
            // The chain uses && so once one part returns false, neither the later parse calls nor
            // their getJSONObject/getJSONArray lookups run. For example, if parseEmployees fails,
            // jobs, leave types, geofences and last clocks keep their old rows while setting,
            // reports and function keys are already replaced.
            boolean success = true;
            // A missing section key makes getJSONObject/getJSONArray throw, which the outer catch
            // turns into false; sections parsed before that point stay saved.
            success = success && ErsParser.parseSetting(context, jsonObj.getJSONObject("setting"));
            success = success && ErsParser.parseReports(context, jsonObj.getJSONArray("reports"));
            success = success && ErsParser.parseFunctionKeys(context, jsonObj.getJSONArray("function_keys"));
            success = success && ErsParser.parseEmployees(context, jsonObj.getJSONArray("employees"));
            success = success && ErsParser.parseJobs(context, jsonObj.getJSONArray("jobs"));
            success = success && ErsParser.parseLeaveTypes(context, jsonObj.getJSONArray("leave_types"));
            success = success && ErsParser.parseGeofences(context, jsonObj.getJSONArray("geofences"));
            success = success && ErsParser.parseLastEmployeeClocks(context, jsonObj.getJSONArray("last_employee_clocks"));
            return success;
        } catch (Exception e) {
            // The exception is only printed, not rethrown, so callers see nothing but the false
            // result.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * parses and saves settings to db
     * @param context application context
     * @param jsonSetting json to parse
     * @return true if parsing and saving was successful
     */
    public static boolean parseSetting(Context context, JSONObject jsonSetting) {
        Log.d(TAG, "parseSetting()");
        try {
            // Every field is read into the Setting before the database is opened. getInt,
            // getBoolean and getString throw on a missing or unconvertible key, so a bad setting
            // object returns false and leaves the previously stored setting in place.
            Setting setting = new Setting();
            setting.setRemoteId(jsonSetting.getInt("mobile_application_setting_id"));
            setting.setDescription(jsonSetting.getString("description"));
            setting.setLocationSensor(jsonSetting.getBoolean("location_sensor"));
            setting.setJobcodeSupport(jsonSetting.getBoolean("jobcode_support"));
            setting.setJobcodeFreehand(jsonSetting.getBoolean("jobcode_freehand"));
            setting.setMultipleEmployees(jsonSetting.getBoolean("multiple_employees"));
            setting.setFingerprintSensor(jsonSetting.getBoolean("fingerprint_sensor"));
            setting.setSettingsType(jsonSetting.getInt("type"));
            setting.setRemoteSupport(jsonSetting.getBoolean("remote_support"));
            setting.setCameraSupport(jsonSetting.getBoolean("camera_support"));
            setting.setOnlineVerification(jsonSetting.getBoolean("online_verification"));
            setting.setMobileTracking(jsonSetting.getBoolean("mobile_tracking"));
            setting.setClockComment(jsonSetting.getBoolean("clock_comment"));
            setting.setTrackingInterval(jsonSetting.getInt("tracking_interval"));
            setting.setDefaultJobcostingId(jsonSetting.getInt("default_job_costing_id"));
            setting.setEmployeeEnroll(jsonSetting.getBoolean("employee_enrollment"));
            setting.setTrackingFrom(jsonSetting.getString("tracking_from"));
            setting.setTrackingTo(jsonSetting.getString("tracking_to"));
            setting.setGeofencing(jsonSetting.getBoolean("geofencing"));
            setting.setFacialRecognition(jsonSetting.getBoolean("facial_recognition"));
            setting.setBluetoothSensor(jsonSetting.getBoolean("bluetooth_sensor"));
            setting.setDisplayLastClock(jsonSetting.getBoolean("display_last_clock"));
            setting.setTrackingDistance(jsonSetting.getString("tracking_distance"));
            setting.setFaceSetId(jsonSetting.getInt("face_set"));
            setting.setLeave(jsonSetting.getBoolean("leave"));
            setting.setManualGeofenceClocking(jsonSetting.getBoolean("manual_geofence_clocking"));
            setting.setJobCostingAccess(jsonSetting.getBoolean("job_costing_access"));
            setting.setFacialRecognitionAccess(jsonSetting.getBoolean("facial_recognition_access"));
            setting.setCommentsRequired(jsonSetting.getBoolean("comments_required"));
            setting.setEmployeePinOrExportCode(jsonSetting.getInt("employee_pin_or_export_code"));

            // Deleting before inserting keeps the settings table at a single row, the one from
            // this reply.
            AppDatabase db = AppDatabase.getInstance(context);
            db.settingDao().deleteAll();
            db.settingDao().insertAll(setting);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * parses and saves reports to db
     * @param context application context
     * @param jsonReports json to parse
     * @return true if parsing and saving was successful
     */
    public static boolean parseReports(Context context, JSONArray jsonReports) {
        Log.d(TAG, "parseReports()");
        try {
            AppDatabase db = AppDatabase.getInstance(context);
            // The table is cleared before the loop and rows are inserted one at a time. If element
            // 3 of 5 fails to parse, the table keeps the first two reports and the method returns
            // false.
            db.reportDao().deleteAll();
            for (int i = 0; i < jsonReports.length(); i++) {
                JSONObject jsonReport = jsonReports.getJSONObject(i);
                Report report = new Report();
                report.setRemoteId(jsonReport.getInt("mobile_application_report_id"));
                report.setReportName(jsonReport.getString("report_name"));
                report.setReportUrl(jsonReport.getString("report_url"));
                db.reportDao().insertAll(report);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * parses and saves function keys to db
     * @param context application context
     * @param jsonFunctionKeys json to parse
     * @return true if parsing and saving was successful
     */
    public static boolean parseFunctionKeys(Context context, JSONArray jsonFunctionKeys) {
        Log.d(TAG, "parseFunctionKeys()");
        try {
            AppDatabase db = AppDatabase.getInstance(context);
            // Same clear-then-insert pattern as reports, with the same partial result if an
            // element fails partway through the array.
            db.functionKeyDao().deleteAll();
            for (int i = 0; i < jsonFunctionKeys.length(); i++) {
                JSONObject jsonFunctionKey = jsonFunctionKeys.getJSONObject(i);
                FunctionKey functionKey = new FunctionKey();
                functionKey.setRemoteId(jsonFunctionKey.getInt("device_function_key_id"));
                functionKey.setFunctionKey(jsonFunctionKey.getInt("function_key"));
                functionKey.setDescription(jsonFunctionKey.getString("description"));
                functionKey.setDirectionId(jsonFunctionKey.getInt("direction_id"));
                db.functionKeyDao().insertAll(functionKey);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * parses and saves employees to db
     * @param context application context
     * @param jsonEmployees json to parse
     * @return true if parsing and saving was successful
     */
    public static boolean parseEmployees(Context context, JSONArray jsonEmployees) {
        Log.d(TAG, "parseEmployees()");
        try {
            AppDatabase db = AppDatabase.getInstance(context);
            // Templates and messages are cleared here because parseTemplates and parseMessages
            // only insert. Clearing them together with employees keeps child rows from piling up
            // across syncs.
            db.employeeDao().deleteAll();
            db.templateDao().deleteAll();
            db.messageDao().deleteAll();
            for (int i = 0; i < jsonEmployees.length(); i++) {
                JSONObject jsonEmployee = jsonEmployees.getJSONObject(i);
                Employee employee = new Employee();
                // All five employee fields are required. A missing key aborts the whole loop,
                // leaving the employees inserted so far and returning false.
                employee.setRemoteId(jsonEmployee.getInt("employee_id"));
                employee.setEmployeePin(jsonEmployee.getString("employee_pin"));
                employee.setEmployeeExportCode(jsonEmployee.getString("employee_export_code"));
                employee.setLastRemoteClockDirection(jsonEmployee.getInt("last_employee_clock"));
                employee.setEmployeeFullname(jsonEmployee.getString("employee_fullname"));
                db.employeeDao().insertAll(employee);
                // Children are linked by the remote id just read from employee_id, not by a local
                // database key. The booleans returned by parseTemplates and parseMessages are not
                // checked, so a bad template or message array does not fail parseEmployees, and
                // the loop goes on to the next employee.
                ErsParser.parseTemplates(context, employee.getRemoteId(), jsonEmployee.getJSONArray("templates"));
                // A missing "messages" key, unlike a failure inside parseMessages, throws at
                // getJSONArray here and ends parseEmployees with false, after this employee and
                // its templates have been inserted.
                ErsParser.parseMessages(context, employee.getRemoteId(), jsonEmployee.getJSONArray("messages"));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * parses and saves messages to db
     * @param context application context
     * @param employeeRemoteId remote Id of employee
     * @param jsonMessages json to parse
     * @return true if parsing and saving was successful
     */
    public static boolean parseMessages(Context context, int employeeRemoteId, JSONArray jsonMessages) {
        Log.d(TAG, "parseMessages()");
        try {
            AppDatabase db = AppDatabase.getInstance(context);
            // Does not delete anything; it relies on parseEmployees having cleared the message
            // table before the employee loop started.
            for (int i = 0; i < jsonMessages.length(); i++) {
                Message message = new Message();
                message.setEmployeeId(employeeRemoteId);
                // Each array element is a plain string rather than an object, read with
                // getString(i). Each one becomes one Message row tied to the given employee.
                message.setMessage(jsonMessages.getString(i));
                db.messageDao().insertAll(message);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * parses and saves templates to db
     * @param context application context
     * @param employeeRemoteId remote Id of employee
     * @param jsonTemplates json to parse
     * @return true if parsing and saving was successful
     */
    public static boolean parseTemplates(Context context, int employeeRemoteId, JSONArray jsonTemplates) {
        Log.d(TAG, "parseTemplates()");
        try {
            AppDatabase db = AppDatabase.getInstance(context);
            // Inserts only, like parseMessages; the template table is cleared once by
            // parseEmployees before any employee is processed.
            for (int i = 0; i < jsonTemplates.length(); i++) {
                JSONObject jsonTemplate = jsonTemplates.getJSONObject(i);
                Template template = new Template();
                template.setEmployeeId(employeeRemoteId);
                // The template string is stored as received, with no decoding on this side.
                template.setBase64Template(jsonTemplate.getString("template"));
                template.setRemoteId(jsonTemplate.getInt("template_id"));
                template.setFingerId(jsonTemplate.getInt("finger_id"));
                db.templateDao().insertAll(template);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * parses and saves jobcodes to db
     * @param context application context
     * @param jsonJobcodes json to parse
     * @return true if parsing and saving was successful
     */
    public static boolean parseJobs(Context context, JSONArray jsonJobcodes) {
        Log.d(TAG, "parseJobs()");
        try {
            AppDatabase db = AppDatabase.getInstance(context);
            // Clear-then-insert as in the other list parsers. Every one of the six job fields is
            // required, so one incomplete job stops the loop and returns false.
            db.jobCodeDao().deleteAll();
            for (int i = 0; i < jsonJobcodes.length(); i++) {
                JSONObject jsonJobCode = jsonJobcodes.getJSONObject(i);
                JobCode jobCode = new JobCode();
                jobCode.setRemoteId(jsonJobCode.getInt("job_costing_id"));
                jobCode.setJobcode(jsonJobCode.getString("job_code"));
                jobCode.setJobName(jsonJobCode.getString("job_name"));
                jobCode.setJobDescription(jsonJobCode.getString("job_description"));
                jobCode.setExportCode(jsonJobCode.getString("export_code"));
                jobCode.setParentJobCode(jsonJobCode.getString("parent_job_code"));
                db.jobCodeDao().insertAll(jobCode);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * parses and saves leave types to db
     * @param context application context
     * @param jsonLeaveTypes json to parse
     * @return true if parsing and saving was successful
     */
    public static boolean parseLeaveTypes(Context context, JSONArray jsonLeaveTypes) {
        Log.d(TAG, "parseLeaveTypes()");
        try {
            AppDatabase db = AppDatabase.getInstance(context);
            db.leaveTypeDao().deleteAll();
            for (int i = 0; i < jsonLeaveTypes.length(); i++) {
                JSONObject jsonLeaveType = jsonLeaveTypes.getJSONObject(i);
                LeaveType leaveType = new LeaveType();
                // The leave type's remote id comes from the "shift_container_id" key.
                leaveType.setRemoteId(jsonLeaveType.getInt("shift_container_id"));
                leaveType.setName(jsonLeaveType.getString("name"));
                db.leaveTypeDao().insertAll(leaveType);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * parses and saves geofences to db; a geofence that fails to parse is skipped
     * @param context application context
     * @param jsonGeofences json to parse
     * @return true if parsing and saving was successful
     */
    public static boolean parseGeofences(Context context, JSONArray jsonGeofences) {
        Log.d(TAG, "parseGeofences()");
        try {
            AppDatabase db = AppDatabase.getInstance(context);
            db.geofenceDao().deleteAll();
            for (int i = 0; i < jsonGeofences.length(); i++) {
                // The inner try makes each geofence independent: an element that fails to parse or
                // insert is logged and skipped, and the loop continues. As a result the method
                // returns true even if every element failed, and only an error outside the loop,
                // such as the deleteAll, returns false.
                try {
                    JSONObject jsonGeofence = jsonGeofences.getJSONObject(i);
                    Geofence geofence = new Geofence();
                    geofence.setRemoteId(jsonGeofence.getInt("geofence_id"));
                    geofence.setName(jsonGeofence.getString("name"));
                    geofence.setDescription(jsonGeofence.getString("description"));
                    // Longitude is read from the key "long" and latitude from "lat".
                    geofence.setLng(jsonGeofence.getDouble("long"));
                    geofence.setLat(jsonGeofence.getDouble("lat"));
                    geofence.setRadius(jsonGeofence.getInt("radius"));
                    geofence.setStart(jsonGeofence.getInt("start"));
                    geofence.setEnd(jsonGeofence.getInt("end"));
                    geofence.setActiveDays(jsonGeofence.getString("active_days"));
                    geofence.setExitDir(jsonGeofence.getInt("exit_dir"));
                    geofence.setEnterDir(jsonGeofence.getInt("enter_dir"));
                    geofence.setModified(jsonGeofence.getInt("modified"));
                    geofence.setJobCode(jsonGeofence.getString("job_code"));
                    db.geofenceDao().insertAll(geofence);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * parses and saves face sets into db
     * @param context application context
     * @param jsonFaceSets json to parse
     * @return true if parsing and saving was successful
     */
    public static boolean parseFaceSets(Context context, JSONArray jsonFaceSets) {
        Log.d(TAG, "parseFaceSets()");
        try {
            AppDatabase db = AppDatabase.getInstance(context);
            // Same clear-then-insert pattern as the other list parsers; here a single bad face set
            // stops the loop, unlike parseGeofences.
            db.faceSetDao().deleteAll();
            for (int i = 0; i < jsonFaceSets.length(); i++) {
                JSONObject jsonFaceSet = jsonFaceSets.getJSONObject(i);
                FaceSet faceSet = new FaceSet();
                faceSet.setRemoteId(jsonFaceSet.getInt("face_set_id"));
                faceSet.setName(jsonFaceSet.getString("name"));
                faceSet.setDescription(jsonFaceSet.getString("description"));
                faceSet.setRemoteFaceSetId(jsonFaceSet.getString("remote_face_set_id"));
                faceSet.setRemoteFaceSetName(jsonFaceSet.getString("remote_face_set_name"));
                faceSet.setModified(jsonFaceSet.getInt("modified"));
                faceSet.setCreated(jsonFaceSet.getInt("created"));
                faceSet.setCompanyId(jsonFaceSet.getInt("company_id"));
                db.faceSetDao().insertAll(faceSet);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * parses and saves employee's last clock
     * @param context application context
     * @param jsonClocks json to parse
     * @return true if parsing and saving was successful
     */
    public static boolean parseLastEmployeeClocks(Context context, JSONArray jsonClocks) {
        Log.d(TAG, "parseLastEmployeeClocks");
        try {
            AppDatabase db = AppDatabase.getInstance(context);
            // Only rows matched by deleteAllProcessed are removed, not the whole clock table. Each
            // row inserted below is flagged processed, so the next sync's call clears this batch
            // again while leaving any rows without that flag.
            db.clockDao().deleteAllProcessed();
            for (int i = 0; i < jsonClocks.length(); i++) {
                JSONObject jsonClock = jsonClocks.getJSONObject(i);
                Clock clock = new Clock();
                // The processed flag is set before the other fields, so every row this method
                // writes is one that deleteAllProcessed will clear on the next sync.
                clock.setProcessed(true);
                clock.setJobcode(jsonClock.getString("jobcode"));
                clock.setEmployeeId(jsonClock.getInt("employee_id"));
                clock.setDirection(jsonClock.getInt("direction_id"));
                clock.setClocked(jsonClock.getInt("clocked"));
                clock.setFunctionKey(jsonClock.getInt("function_key"));
                clock.setClockComment(jsonClock.getString("comment"));
                // Uses the single-row insert, unlike the insertAll calls in the other parsers.
                db.clockDao().insert(clock);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
