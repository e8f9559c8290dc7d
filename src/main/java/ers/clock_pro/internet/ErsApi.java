/*
 * Wraps a remote server's mobile endpoints as form POST calls, with one shared instance per
 * process. The private constructor reads the base URL from the app database and builds every
 * endpoint URL once; getInstance creates that instance on first use, and resetInstance throws it
 * away so a changed stored URL is picked up. Each public method fills a fresh string map with the
 * request fields and passes it, the endpoint URL and the caller's ResponseHandler to
 * RequestHandler. Results come back through the handler, never as return values. Every method
 * except login sends the caller's login token under the "api_key" field.
 */
package ers.clock_pro.internet;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import ers.clock_pro.common.Common;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Clock;
import ers.clock_pro.db.Employee;
import ers.clock_pro.db.Setting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErsApi
{
  /**
   * Only the field initializer of MAIN_URL; the constructor overwrites MAIN_URL with the stored
   * URL before any endpoint is built.
   */
  public static final String DEFAULT_URL = "https://api.example";

  private final String TAG = "ErsApi";

  /**
   * Public and mutable, but the endpoint fields below are concatenated from it once in the
   * constructor, so assigning a new value later does not change where any request goes; use
   * resetInstance instead.
   */
  public String MAIN_URL = DEFAULT_URL;

  /**
   * Each endpoint field holds a full URL, the base plus a fixed path, and is set only in the
   * constructor.
   */
  private String CONNECTION;
  private String LOGIN;
  private String GET_DATA;
  private String UPDATE_SETTING;
  private String JOBCODE_FREEHAND;
  private String CLOCK;
  private String UPDATE_TOKEN;
  private String GET_OVERVIEW_DATA;
  private String CREATE_TICKET;
  private String GET_LEAVE;
  private String ADD_LEAVE;
  private String UPDATE_LEAVE_SHIFT_STATUS;
  private String ONLINE_VERIFICATION;
  private String ADD_EMPLOYEE;
  private String EDIT_EMPLOYEE;
  private String ENROLL_TEMPLATE;
  private String GET_CLOCKS;
  private String GEOFENCE;
  private String GET_PROFILE_IMAGE;
  private String CLOCK_MULTIPLE;
  private String CALENDAR_GET;
  private String GET_HOURS_BREAKDOWN;
  private String VALIDATE_TIME;
  private String GET_LEAVE_BREAKDOWNS;
  private String SAVE_LEAVE_BREAKDOWN;
  private String GET_LEAVE_MAIN;
  private String UPDATE_LEAVE_STATUS;
  private String GET_FACE;
  private String ADD_FACE;
  private String REMOVE_FACE;
  private String RECOGNIZE;
  private String ADD_TEMPLATE;
  private String GET_TEMPLATE;
  private String REMOVE_TEMPLATE;
  private String IDENTIFY;

  /**
   * The shared instance; it is null until the first getInstance call and again briefly inside
   * resetInstance.
   */
  private static ErsApi ersApi = null;

  /**
   * Reached only through getInstance, so the database read and URL building happen once per
   * instance. For example, with a stored base B, LOGIN becomes B followed by
   * /mobile/v4_1/login.php.
   */
  private ErsApi(Context context)
  {
    // Whatever URL the database holds is used as given; nothing here trims or checks it before the
    // paths are appended.
    MAIN_URL = AppDatabase.getInstance(context).databaseUrlDao().getDatabaseUrl().getUrl();


    CONNECTION = MAIN_URL + "/mobile/v4_1/connection.php";
    LOGIN = MAIN_URL + "/mobile/v4_1/login.php";
    GET_DATA = MAIN_URL + "/mobile/v4_1/get_data.php";
    UPDATE_SETTING = MAIN_URL + "/mobile/v4_1/update_setting.php";
    JOBCODE_FREEHAND = MAIN_URL + "/mobile/v4_1/jobcode_freehand.php";
    CLOCK = MAIN_URL + "/mobile/v4_1/clock.php";
    UPDATE_TOKEN = MAIN_URL + "/mobile/v4_1/token_update.php";
    GET_OVERVIEW_DATA = MAIN_URL + "/mobile/v4_1/get_overview_data.php";
    CREATE_TICKET = MAIN_URL + "/mobile/v4_1/create_ticket.php";
    GET_LEAVE = MAIN_URL + "/mobile/v4_1/get_leave.php";
    ADD_LEAVE = MAIN_URL + "/mobile/v4_1/add_leave.php";
    UPDATE_LEAVE_SHIFT_STATUS = MAIN_URL + "/mobile/v4_1/update_leave_shift_status.php";
    ONLINE_VERIFICATION = MAIN_URL + "/mobile/v4_1/online_verification.php";
    ADD_EMPLOYEE = MAIN_URL + "/mobile/v4_1/add_employee.php";
    EDIT_EMPLOYEE = MAIN_URL + "/mobile/v4_1/edit_employee.php";
    ENROLL_TEMPLATE = MAIN_URL + "/mobile/v4_1/enroll_template.php";
    GET_CLOCKS = MAIN_URL + "/mobile/v4_1/get_clocks.php";
    GEOFENCE = MAIN_URL + "/mobile/v4_1/geofence.php";
    GET_PROFILE_IMAGE = MAIN_URL + "/mobile/v4_1/get_profile_image.php";
    CLOCK_MULTIPLE = MAIN_URL + "/mobile/v4_1/clock_multiple.php";
    CALENDAR_GET = MAIN_URL + "/mobile/v4_1/calendar_get.php";
    GET_HOURS_BREAKDOWN = MAIN_URL + "/mobile/v4_1/get_hours_breakdown.php";
    VALIDATE_TIME = MAIN_URL + "/mobile/v4_1/validate_time.php";
    GET_LEAVE_BREAKDOWNS = MAIN_URL + "/mobile/v4_1/get_leave_breakdowns.php";
    SAVE_LEAVE_BREAKDOWN = MAIN_URL + "/mobile/v4_1/save_leave_breakdown.php";
    GET_LEAVE_MAIN = MAIN_URL + "/mobile/v4_1/get_leave_main.php";
    UPDATE_LEAVE_STATUS = MAIN_URL + "/mobile/v4_1/update_leave_status.php";


    // These four face endpoints share the bio_desee subpath and are used by getFace, addFace,
    // removeFace and recognize.
    GET_FACE = MAIN_URL + "/mobile/v4_1/bio_desee/get_face.php";
    ADD_FACE = MAIN_URL + "/mobile/v4_1/bio_desee/add_face.php";
    REMOVE_FACE = MAIN_URL + "/mobile/v4_1/bio_desee/remove_face.php";
    RECOGNIZE = MAIN_URL + "/mobile/v4_1/bio_desee/recognize.php";


    // These four template endpoints share the simple_face subpath and are used by addTemplate,
    // getTemplate, removeTemplate and identify.
    ADD_TEMPLATE = MAIN_URL + "/mobile/v4_1/simple_face/add_template.php";
    GET_TEMPLATE = MAIN_URL + "/mobile/v4_1/simple_face/get_template.php";
    REMOVE_TEMPLATE = MAIN_URL + "/mobile/v4_1/simple_face/remove_template.php";
    IDENTIFY = MAIN_URL + "/mobile/v4_1/simple_face/identify.php";
  }

  /**
   * The context is used only when no instance exists yet; later calls ignore it and return the
   * existing instance with its original URLs.
   */
  public static ErsApi getInstance(Context context)
  {
    if (ersApi == null)
    {
      ersApi = new ErsApi(context);
    }
    return ersApi;
  }

  /**
   * Clearing the field forces getInstance to run the constructor again and reread the stored URL.
   * Any reference obtained earlier still points at the old instance and the old endpoints.
   */
  public static ErsApi resetInstance(Context context)
  {
    ersApi = null;
    return ErsApi.getInstance(context);
  }

  /**
   * Sends only the token; the meaning of the reply is left to the caller's handler.
   */
  public void getData(String login_token, ResponseHandler responseHandler)
  {
    Log.d(TAG, "getData()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);

    RequestHandler.doPost(GET_DATA, params, responseHandler);
  }

  public void connection(String login_token, ResponseHandler responseHandler)
  {
    Log.d(TAG, "connection()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);

    RequestHandler.doPost(CONNECTION, params, responseHandler);
  }

  /**
   * The one request here with no api_key: it sends the account number, user name and password as
   * plain form fields.
   */
  public void login(String account_number, String username, String password, ResponseHandler responseHandler)
  {
    Log.d(TAG, "login()");
    Map<String, String> params = new HashMap<>();
    params.put("account_number", account_number);
    params.put("username", username);
    params.put("password", password);

    RequestHandler.doPost(LOGIN, params, responseHandler);
  }

  /**
   * Copies the whole Setting into one request. Flags go through Common.booleanToStr, numbers are
   * turned into text by string concatenation, and tracking_from, tracking_to and tracking_distance
   * are passed as the strings the Setting already holds.
   */
  public void updateSetting(String login_token, Setting setting, ResponseHandler responseHandler)
  {
    Log.d(TAG, "updateSetting()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    // The "" + value pattern, used throughout, turns a number into decimal text, so a remote id of
    // 42 is sent as "42".
    params.put("mobile_application_setting_id", "" + setting.getRemoteId());
    params.put("location_sensor", Common.booleanToStr(setting.isLocationSensor()));
    params.put("jobcode_support", Common.booleanToStr(setting.isJobcodeSupport()));
    params.put("jobcode_freehand", Common.booleanToStr(setting.isJobcodeFreehand()));
    params.put("multiple_employees", Common.booleanToStr(setting.isMultipleEmployees()));
    params.put("fingerprint_sensor", Common.booleanToStr(setting.isFingerprintSensor()));
    params.put("camera_support", Common.booleanToStr(setting.isCameraSupport()));
    params.put("online_verification", Common.booleanToStr(setting.isOnlineVerification()));
    params.put("clock_comment", Common.booleanToStr(setting.isClockComment()));
    params.put("mobile_tracking", Common.booleanToStr(setting.isMobileTracking()));
    params.put("employee_enrollment", Common.booleanToStr(setting.isEmployeeEnroll()));
    params.put("tracking_from", setting.getTrackingFrom());
    params.put("tracking_to", setting.getTrackingTo());
    params.put("geofencing", Common.booleanToStr(setting.isGeofencing()));
    params.put("facial_recognition", Common.booleanToStr(setting.isFacialRecognition()));
    params.put("bluetooth_sensor", Common.booleanToStr(setting.isBluetoothSensor()));
    params.put("display_last_clock", Common.booleanToStr(setting.isDisplayLastClock()));
    params.put("face_set", "" + setting.getFaceSetId());
    params.put("tracking_interval", "" + setting.getTrackingInterval());
    params.put("tracking_distance", setting.getTrackingDistance());
    params.put("manual_geofence_clocking", Common.booleanToStr(setting.isManualGeofenceClocking()));
    params.put("comments_required", Common.booleanToStr(setting.isCommentsRequired()));

    RequestHandler.doPost(UPDATE_SETTING, params, responseHandler);
  }

  /**
   * The description goes in job_costing_name and the code in job_costing_code, the reverse of the
   * parameter order.
   */
  public void jobcodeFreehand(String login_token, String jobcode, String description, ResponseHandler responseHandler)
  {
    Log.d(TAG, "jobcodeFreehand()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("job_costing_name", description);
    params.put("job_costing_code", jobcode);

    RequestHandler.doPost(JOBCODE_FREEHAND, params, responseHandler);
  }

  /**
   * Sends one clock event for one employee. The "os" field is always "Android", and the numeric
   * fields, including direction and geofence id, become text by concatenation.
   */
  public void clock(String login_token, Clock clock, ResponseHandler responseHandler)
  {
    Log.d(TAG, "clock()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("function_key", "" + clock.getFunctionKey());
    params.put("clocked", "" + clock.getClocked());
    params.put("employee_id", "" + clock.getEmployeeId());
    params.put("jobcode", clock.getJobcode());
    params.put("long", "" + clock.getLng());
    params.put("lat", "" + clock.getLat());
    params.put("os", "Android");
    params.put("clock_comment", clock.getClockComment());
    params.put("geofence_id", "" + clock.getGeofenceId());
    params.put("tracking_clock", Common.booleanToStr(clock.isTrackingClock()));
    params.put("direction_id", "" + clock.getDirection());
    params.put("clock_image_base64", clock.getClockImage());

    RequestHandler.doPost(CLOCK, params, responseHandler);
  }

  /**
   * Registers the device's Firebase token with the server under the current login token.
   */
  public void updateToken(String login_token, String firebase_token, ResponseHandler responseHandler)
  {
    Log.d(TAG, "updateToken()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("firebase_token", firebase_token);

    RequestHandler.doPost(UPDATE_TOKEN, params, responseHandler);
  }

  /**
   * The only request method here that does not log its call.
   */
  public void getOverviewData(String login_token, ResponseHandler responseHandler)
  {
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);

    RequestHandler.doPost(GET_OVERVIEW_DATA, params, responseHandler);
  }

  public void createTicket(String login_token, String title, String message, ResponseHandler responseHandler)
  {
    Log.d(TAG, "createTicket()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("ticket_subject", title);
    params.put("ticket_message", message);

    RequestHandler.doPost(CREATE_TICKET, params, responseHandler);
  }

  /**
   * The employee id and the date range are passed through as strings, with no parsing or range
   * check here.
   */
  public void getLeave(String login_token, String employeeId, String from, String to, ResponseHandler responseHandler)
  {
    Log.d(TAG, "getLeave()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("employee_id", employeeId);
    params.put("from", from);
    params.put("to", to);

    RequestHandler.doPost(GET_LEAVE, params, responseHandler);
  }

  /**
   * Takes the file path only when a Uri is given. With a null uri it sends a plain form post, and
   * the context is never used. Otherwise the same fields go as a multipart form post with the Uri
   * content, and RequestHandler gets the context.
   */
  public void addLeave(String login_token, String from, String to, long shiftContainerId, String comment, long employeeId, Uri uri, ResponseHandler responseHandler, Context context)
  {
    Log.d(TAG, "addLeave()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("from", from);
    params.put("to", to);
    params.put("shift_container_id", "" + shiftContainerId);
    params.put("leave_comment", comment);
    params.put("employee_id", "" + employeeId);

    if (uri == null)
    {
      RequestHandler.doPost(ADD_LEAVE, params, responseHandler);
    }
    else
    {
      RequestHandler.doMultiPartFormPost(ADD_LEAVE, params, uri, responseHandler, context);
    }
  }

  /**
   * The numeric status and acceptance id are sent as decimal text, with the approve or decline
   * comment alongside.
   */
  public void updateLeaveShiftStatus(String login_token, int leaveShiftStatus, long leaveAcceptanceId, String comment, ResponseHandler responseHandler)
  {
    Log.d(TAG, "updateLeaveShiftStatus()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("leave_shift_status_id", "" + leaveShiftStatus);
    params.put("leave_shift_acceptance_id", "" + leaveAcceptanceId);
    params.put("approve_decline_comment", comment);

    RequestHandler.doPost(UPDATE_LEAVE_SHIFT_STATUS, params, responseHandler);
  }

  /**
   * Sends a caller-supplied template string for the server to check; nothing is decoded or checked
   * on the device.
   */
  public void onlineVerification(String login_token, String template, ResponseHandler responseHandler)
  {
    Log.d(TAG, "onlineVerification()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("template", template);

    RequestHandler.doPost(ONLINE_VERIFICATION, params, responseHandler);
  }

  /**
   * Differs from editEmployee: adding sends the PIN and no id, because the server has not yet
   * assigned a remote id.
   */
  public void addEmployee(String login_token, Employee employee, ResponseHandler responseHandler)
  {
    Log.d(TAG, "addEmployee()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("employee_fullname", employee.getEmployeeFullname());
    params.put("employee_pin", employee.getEmployeePin());
    params.put("employee_export_code", employee.getEmployeeExportCode());

    RequestHandler.doPost(ADD_EMPLOYEE, params, responseHandler);
  }

  /**
   * Identifies the employee by remote id, not the local one, and sends no PIN, so this call cannot
   * change a PIN.
   */
  public void editEmployee(String login_token, Employee employee, ResponseHandler responseHandler)
  {
    Log.d(TAG, "editEmployee()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("employee_id", "" + employee.getRemoteId());
    params.put("employee_fullname", employee.getEmployeeFullname());
    params.put("employee_export_code", employee.getEmployeeExportCode());

    RequestHandler.doPost(EDIT_EMPLOYEE, params, responseHandler);
  }

  /**
   * The finger id and employee id go as decimal text, and the template is sent in the form the
   * caller gives, under base64_template.
   */
  public void enrollTemplate(String login_token, long employeeId, int fingerId, String base64template, ResponseHandler responseHandler)
  {
    Log.d(TAG, "editEmployee()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("employee_id", "" + employeeId);
    params.put("finger_id", "" + fingerId);
    params.put("base64_template", base64template);

    RequestHandler.doPost(ENROLL_TEMPLATE, params, responseHandler);
  }

  /**
   * The from and to bounds are long values sent as their decimal text, for example 1000 becomes
   * "1000", unlike getLeave and calendarGet, which take strings.
   */
  public void getClocks(String login_token, long from, long to, ResponseHandler responseHandler)
  {
    Log.d(TAG, "getClocks()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("from", "" + from);
    params.put("to", "" + to);

    RequestHandler.doPost(GET_CLOCKS, params, responseHandler);
  }

  /**
   * The time argument is sent under the "clocked" field, the same name clock() uses, and the
   * coordinates go as the caller's strings.
   */
  public void geofence(String login_token, long employeeId, long time, String lati, String longi, ResponseHandler responseHandler)
  {
    Log.d(TAG, "geofence()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("employee_id", "" + employeeId);
    params.put("clocked", "" + time);
    params.put("lat", lati);
    params.put("long", longi);

    RequestHandler.doPost(GEOFENCE, params, responseHandler);
  }

  /**
   * The face set id and employee id together select the stored face on the server.
   */
  public void getFace(String login_token, int face_set_id, long employee_id, ResponseHandler responseHandler)
  {
    Log.d(TAG, "getFace()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("face_set_id", "" + face_set_id);
    params.put("employee_id", "" + employee_id);

    RequestHandler.doPost(GET_FACE, params, responseHandler);
  }

  /**
   * rotate_only_90 is sent as the caller's string, with no conversion from a boolean here.
   */
  public void addFace(String login_token, int face_set_id, long employee_id, String base64Image, String rotate_only_90, ResponseHandler responseHandler)
  {
    Log.d(TAG, "addFace()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("face_set_id", "" + face_set_id);
    params.put("employee_id", "" + employee_id);
    params.put("base64_image", base64Image);
    params.put("rotate_only_90", rotate_only_90);

    RequestHandler.doPost(ADD_FACE, params, responseHandler);
  }

  public void removeFace(String login_token, int face_set_id, long employee_id, ResponseHandler responseHandler)
  {
    Log.d(TAG, "removeFace()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("face_set_id", "" + face_set_id);
    params.put("employee_id", "" + employee_id);

    RequestHandler.doPost(REMOVE_FACE, params, responseHandler);
  }

  /**
   * Matches an image against a face set rather than one employee, so no employee id is sent.
   */
  public void recognize(String login_token, int face_set_id, String base64image, String rotate, ResponseHandler responseHandler)
  {
    Log.d(TAG, "recognize()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("face_set_id", "" + face_set_id);
    params.put("base64_image", base64image);
    params.put("rotate", rotate);

    RequestHandler.doPost(RECOGNIZE, params, responseHandler);
  }

  /**
   * Sends only the token; the handler receives whatever image data the server returns.
   */
  public void getProfileImage(String login_token, ResponseHandler responseHandler)
  {
    Log.d(TAG, "getProfileImage()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);

    RequestHandler.doPost(GET_PROFILE_IMAGE, params, responseHandler);
  }

  /**
   * Records one clock event for several employees in a single request.
   */
  public void clockMultiple(String login_token, List<Clock> clockList, boolean isServerTime, ResponseHandler responseHandler)
  {
    Log.d(TAG, "clockMultiple()");

    // An empty list returns before any request, so the responseHandler is never called and the
    // caller gets no signal back. A null list would throw here.
    if (clockList.size() == 0)
    {
      Log.d(TAG, "No clocks to send, do not even try.");
      return;
    }


    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);

    //use first
    params.put("function_key", "" + clockList.get(0).getFunctionKey());
    params.put("clocked", "" + clockList.get(0).getClocked());
    params.put("jobcode", clockList.get(0).getJobcode());
    params.put("long", "" + clockList.get(0).getLng());
    params.put("lat", "" + clockList.get(0).getLat());
    params.put("os", "Android");
    params.put("clock_comment", clockList.get(0).getClockComment());
    params.put("geofence_id", "" + clockList.get(0).getGeofenceId());
    params.put("tracking_clock", Common.booleanToStr(clockList.get(0).isTrackingClock()));
    params.put("direction_id", "" + clockList.get(0).getDirection());
    params.put("clock_image_base64", clockList.get(0).getClockImage());
    // Concatenating a boolean gives Java's "true" or "false", not the Common.booleanToStr form
    // used for tracking_clock just above.
    params.put("is_server_time", "" + isServerTime);

    // Joins every employee id with "|" between them. For ids 5, 8 and 13, index reaches 1 and 2
    // (not equal to size 3), so a separator follows each, and at 3 it is skipped, giving "5|8|13".
    StringBuilder employeeIds = new StringBuilder();
    int index = 0;
    for (Clock clock : clockList)
    {
      index++;
      employeeIds.append(clock.getEmployeeId());

      // Comparing the running count to the size leaves the last id without a trailing separator; a
      // single-element list yields just that id.
      if (clockList.size() != index)
      {
        employeeIds.append("|");
      }
    }

    params.put("employee_ids", employeeIds.toString());
    RequestHandler.doPost(CLOCK_MULTIPLE, params, responseHandler);
  }

  /**
   * The date range is passed as strings in whatever format the caller uses; nothing here checks
   * that from is before to.
   */
  public void calendarGet(String login_token, String from, String to, ResponseHandler responseHandler)
  {
    Log.d(TAG, "calendarGet()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("from", from);
    params.put("to", to);

    RequestHandler.doPost(CALENDAR_GET, params, responseHandler);
  }

  /**
   * Sends only the token.
   */
  public void getHoursBreakdown(String login_token, ResponseHandler responseHandler)
  {
    Log.d(TAG, "getHoursBreakdown()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);

    RequestHandler.doPost(GET_HOURS_BREAKDOWN, params, responseHandler);
  }

  /**
   * Sends only the token; any time comparison is done by the caller's handler.
   */
  public void validateTime(String login_token, ResponseHandler responseHandler)
  {
    Log.d(TAG, "validateTime()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);

    RequestHandler.doPost(VALIDATE_TIME, params, responseHandler);
  }

  /**
   * Same field set as saveLeaveBreakdown minus data, for one employee over the given range.
   */
  public void getLeaveBreakdowns(String login_token, long employeeId, String from, String to, ResponseHandler responseHandler)
  {
    Log.d(TAG, "validateTime()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("from", from);
    params.put("to", to);
    params.put("employee_id", "" + employeeId);

    RequestHandler.doPost(GET_LEAVE_BREAKDOWNS, params, responseHandler);
  }

  /**
   * Unlike addLeave, the context comes first here, but the branching is the same: a null uri sends
   * a plain post, otherwise a multipart post with the Uri content. The data string is sent as
   * given, in whatever format the caller produced.
   */
  public void saveLeaveBreakdown(Context context, String login_token, long employeeId, String from, String to, String data, Uri uri, ResponseHandler responseHandler)
  {
    Log.d(TAG, "saveLeaveBreakdown()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("employee_id", "" + employeeId);
    params.put("data", data);
    params.put("from", from);
    params.put("to", to);

    if (uri == null)
    {
      RequestHandler.doPost(SAVE_LEAVE_BREAKDOWN, params, responseHandler);
    }
    else
    {
      RequestHandler.doMultiPartFormPost(SAVE_LEAVE_BREAKDOWN, params, uri, responseHandler, context);
    }
  }

  /**
   * Needs only the token and the employee id.
   */
  public void getLeaveMain(String login_token, long employeeId, ResponseHandler responseHandler)
  {
    Log.d(TAG, "getLeaveMain()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("employee_id", "" + employeeId);

    RequestHandler.doPost(GET_LEAVE_MAIN, params, responseHandler);
  }

  /**
   * All the status changes travel in one caller-built data string.
   */
  public void updateLeaveStatus(String login_token, String data, ResponseHandler responseHandler)
  {
    Log.d(TAG, "updateLeaveStatus()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("data", data);

    RequestHandler.doPost(UPDATE_LEAVE_STATUS, params, responseHandler);
  }

  /**
   * Uploads a template for one employee under base64_template, the same field name identify and
   * enrollTemplate use.
   */
  public void addTemplate(String login_token, long employeeId, String template, ResponseHandler responseHandler)
  {
    Log.d(TAG, "addTemplate()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("employee_id", "" + employeeId);
    params.put("base64_template", template);

    RequestHandler.doPost(ADD_TEMPLATE, params, responseHandler);
  }

  /**
   * Fetches by employee id, while removeTemplate deletes by template name, so the caller must keep
   * the name to remove it later.
   */
  public void getTemplate(String login_token, long employeeId, ResponseHandler responseHandler)
  {
    Log.d(TAG, "getTemplate()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("employee_id", "" + employeeId);

    RequestHandler.doPost(GET_TEMPLATE, params, responseHandler);
  }

  public void removeTemplate(String login_token, String templateName, ResponseHandler responseHandler)
  {
    Log.d(TAG, "removeTemplate()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("template_name", templateName);

    RequestHandler.doPost(REMOVE_TEMPLATE, params, responseHandler);
  }

  /**
   * Matches a template against the server's templates without naming an employee; the match comes
   * back through the handler.
   */
  public void identify(String login_token, String template, ResponseHandler responseHandler)
  {
    Log.d(TAG, "identify()");
    Map<String, String> params = new HashMap<>();
    params.put("api_key", login_token);
    params.put("base64_template", template);

    RequestHandler.doPost(IDENTIFY, params, responseHandler);
  }
}
