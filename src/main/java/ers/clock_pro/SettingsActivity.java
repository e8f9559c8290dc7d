/*
 * Shows the device's Setting as a scrolling list of checkbox, time and text items, and sends edits
 * to the server. onCreate shows a loader and calls initSettings. On a worker thread, initSettings
 * reads values from the cached Setting or a saved bundle and creates the items and their
 * listeners. It then posts to the main thread to add the views, set the starting enabled states
 * and hide the loader. The save button normalises the values, calls updateSetting and then
 * getData, reloads the cached Setting and starts or stops the tracking and geofence services,
 * holding lock until the request ends.
 */
package ers.clock_pro;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import ers.clock_pro.common.Common;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.custom_views.SettingItemButtonView;
import ers.clock_pro.custom_views.SettingItemCheckboxOnChangeListener;
import ers.clock_pro.custom_views.SettingItemCheckboxView;
import ers.clock_pro.custom_views.SettingItemHeaderView;
import ers.clock_pro.custom_views.SettingItemMainHeaderView;
import ers.clock_pro.custom_views.SettingItemTextView;
import ers.clock_pro.custom_views.SettingItemTimePicker;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Setting;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ErsParser;
import ers.clock_pro.internet.ResponseHandler;
import ers.clock_pro.service.GeofenceService;
import ers.clock_pro.service.TrackingService;

import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {
    private final String TAG = "SettingsActivity";

    /**
     * Top banner that shows the Setting's description in upper case. Like the section headers
     * below, it is neither saved nor checked for changes.
     */
    private SettingItemMainHeaderView mainHeaderView;
    /**
     * Section headers that only label groups. The addView order in initSettings decides which
     * items fall under which header, not the order of construction.
     */
    private SettingItemHeaderView generalSettings, jobcodes, hardware, enrollment, tracking, camera;
    /**
     * Editable checkbox items. All are null until initSettings' worker runnable assigns them,
     * which is why checkChanged and onSaveInstanceState test the loader first. Each is read
     * through isChecked for saving and the bundle, and through isChanged for the discard prompt.
     */
    private SettingItemCheckboxView locationSensor, multipleEmployees, clockComments, jobcodesSupport, jobcodeFreehand, fingerprintSensor, employeeEnrollment, onlineVerification,
                                    bluetoothSensor, mobileTracking, geofencing, manualGeofenceClocking, cameraSupport, facialRecognition, commentsReuired;
    /**
     * Free-text distance item. Its string value is parsed as an int only at save time, where
     * anything below TRACKING_DISTANCE_LIMIT or not numeric becomes "500".
     */
    private SettingItemTextView trackingDistance;
    /**
     * Time items whose string values go through Common.timeStringToIntSeconds at save time, so
     * that the end is never before the start.
     */
    private SettingItemTimePicker trackingFrom, trackingTo;

    /**
     * showLoading and hideLoading toggle these two so that exactly one of the loader and the list
     * is visible. settingsItemContainer receives the item views in the order they are added.
     */
    private ScrollView settingsScrollview;
    private LinearLayout loaderContainer, settingsItemContainer;

    /**
     * Bound to the main looper. Worker-thread code and API callbacks post all view work and toasts
     * through it.
     */
    private Handler handler;
    /**
     * Passed to every item constructor so that each item can inflate its own row into
     * settingsItemContainer.
     */
    private LayoutInflater inflater;
    /**
     * The first value is the delay in milliseconds before the worker reads the Setting. The second
     * is the smallest tracking distance the save step accepts.
     */
    private final int ACTIVITY_LOAD_SLEEP_TIME = 500, TRACKING_DISTANCE_LIMIT = 500;
    /**
     * Bundle keys, one for each editable item. onSaveInstanceState writes them and initSettings
     * reads them, so any new item needs a key used in both places.
     */
    private final String LOCATION_SENSOR = "location_sensor", MULTIPLE_EMPLOYEES = "multiple_employees", CLOCK_COMMENTS = "clock_comments", JOB_CODE_SUPPORT = "job_code_support",
                         JOB_CODE_FREEHAND = "job_code_freehand", FINGERPRINT_SENSOR = "fingerprint_sensor", EMPLOYEE_ENROLLMENT = "employee_enrollment",
                         ONLINE_VERIFICATION = "online_verification", BLUETOOTH_SENSOR = "bluetooth_sensor", CAMERA_SUPOPORT = "camera_support",
                         MOBILE_TRACKING = "mobile_tracking", TRACKING_FROM = "tracking_from",TRACKING_TO = "tracking_to", TRACKING_DISTANCE = "tracking_distance", GEOFENCING = "geofencing",
                         MANUAL_GEOFENCE_CLOCKING = "manual_geofence_clocking", FACIAL_RECOGNITION = "facial_recognition", COMMENTS_REQUIRED = "comments_required";
    /**
     * Used here only to look up the employee API key that authenticates both save requests.
     */
    private AppDatabase db;
    private ErsApi api;
    /**
     * Set when a save starts and cleared on every exit of the request chain. While it is set, the
     * action-bar home button does nothing, so the screen cannot be left mid-save that way.
     */
    private boolean lock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both singletons take the application context, so they are not tied to this activity
        // instance.
        db = AppDatabase.getInstance(getApplicationContext());
        api = ErsApi.getInstance(getApplicationContext());
        handler = new Handler(getMainLooper());
        inflater = LayoutInflater.from(this);

        settingsScrollview = findViewById(R.id.settings_scrollview);
        loaderContainer = findViewById(R.id.settings_loader);
        settingsItemContainer = findViewById(R.id.settings_item_container);

        // The loader must be visible before initSettings starts. Its visibility is the signal that
        // the item fields are still unassigned.
        showLoading();

        // The bundle is passed on so that a recreated activity rebuilds its items from the unsaved
        // values rather than the stored Setting.
        initSettings(savedInstanceState);
    }

    /**
     * Every key written here must match the one read back in initSettings. The fields read here
     * are assigned only inside initSettings' background task and their views built in the runnable
     * it posts, which hides the loader last; while the loader shows nothing is written and
     * initSettings reads the stored Setting again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        if (loaderContainer.getVisibility() == LinearLayout.VISIBLE) return;
        outState.putBoolean(LOCATION_SENSOR, locationSensor.isChecked());
        outState.putBoolean(MULTIPLE_EMPLOYEES, multipleEmployees.isChecked());
        outState.putBoolean(CLOCK_COMMENTS, clockComments.isChecked());
        outState.putBoolean(JOB_CODE_SUPPORT, jobcodesSupport.isChecked());
        outState.putBoolean(JOB_CODE_FREEHAND, jobcodeFreehand.isChecked());
        outState.putBoolean(FINGERPRINT_SENSOR, fingerprintSensor.isChecked());
        outState.putBoolean(EMPLOYEE_ENROLLMENT, employeeEnrollment.isChecked());
        outState.putBoolean(ONLINE_VERIFICATION, onlineVerification.isChecked());
        outState.putBoolean(BLUETOOTH_SENSOR, bluetoothSensor.isChecked());
        outState.putBoolean(CAMERA_SUPOPORT, cameraSupport.isChecked());
        outState.putBoolean(MOBILE_TRACKING, mobileTracking.isChecked());
        // The tracking values are strings and are read back with getString. The checkboxes use
        // putBoolean and getBoolean.
        outState.putString(TRACKING_FROM, trackingFrom.getValue());
        outState.putString(TRACKING_TO, trackingTo.getValue());
        outState.putString(TRACKING_DISTANCE, trackingDistance.getValue());
        outState.putBoolean(GEOFENCING, geofencing.isChecked());
        outState.putBoolean(MANUAL_GEOFENCE_CLOCKING, manualGeofenceClocking.isChecked());
        outState.putBoolean(FACIAL_RECOGNITION, facialRecognition.isChecked());
        outState.putBoolean(COMMENTS_REQUIRED, commentsReuired.isChecked());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action-bar home arrow is handled here. Other items go straight to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            if (!lock) {
                // If any item reports a change, a confirmation dialog decides whether to leave.
                // Otherwise the screen closes at once.
                if (checkChanged()) {
                    askDiscard();
                }
                else {
                    onBackPressed();
                }
            }
        }
        // The superclass result is returned in every case, including after the dialog or
        // onBackPressed.
        return super.onOptionsItemSelected(item);
    }

    private boolean checkChanged() {
        Log.d(TAG, "checkChanged()");
        // While the loader shows, the item fields may still be null, so "no changes" is returned
        // instead of dereferencing them.
        if (loaderContainer.getVisibility() == LinearLayout.VISIBLE) return false;
        // Every editable item is ORed, and the first item that reports a change ends the check. A
        // new item must also be added here, in resetAllChanges, in onSaveInstanceState and in both
        // branches of initSettings.
        return locationSensor.isChanged() ||
                multipleEmployees.isChanged() ||
                clockComments.isChanged() ||
                jobcodesSupport.isChanged() ||
                jobcodeFreehand.isChanged() ||
                fingerprintSensor.isChanged() ||
                employeeEnrollment.isChanged() ||
                onlineVerification.isChanged() ||
                bluetoothSensor.isChanged() ||
                cameraSupport.isChanged() ||
                mobileTracking.isChanged() ||
                geofencing.isChanged() ||
                manualGeofenceClocking.isChanged() ||
                facialRecognition.isChanged() ||
                trackingFrom.isChanged() ||
                trackingTo.isChanged() ||
                trackingDistance.isChanged() ||
                commentsReuired.isChanged();
    }

    /**
     * Runs after a successful save and reload, so that checkChanged returns false and leaving the
     * screen no longer prompts. It must clear the same items that checkChanged reads.
     */
    private void resetAllChanges() {
        Log.d(TAG, "resetAllChanges");
        locationSensor.setChanged(false);
        multipleEmployees.setChanged(false);
        clockComments.setChanged(false);
        jobcodesSupport.setChanged(false);
        jobcodeFreehand.setChanged(false);
        fingerprintSensor.setChanged(false);
        employeeEnrollment.setChanged(false);
        onlineVerification.setChanged(false);
        bluetoothSensor.setChanged(false);
        cameraSupport.setChanged(false);
        mobileTracking.setChanged(false);
        geofencing.setChanged(false);
        manualGeofenceClocking.setChanged(false);
        facialRecognition.setChanged(false);
        trackingFrom.setChanged(false);
        trackingTo.setChanged(false);
        trackingDistance.setChanged(false);
        commentsReuired.setChanged(false);
    }

    /**
     * Hides the list and shows the progress container. onSaveInstanceState and checkChanged treat
     * this visibility as "items not built yet".
     */
    public void showLoading() {
        Log.d(TAG, "showLoading()");
        loaderContainer.setVisibility(LinearLayout.VISIBLE);
        settingsScrollview.setVisibility(LinearLayout.GONE);
    }

    /**
     * Called only from the runnable in initSettings, as its last step, once every item field is
     * assigned and added.
     */
    public void hideLoading() {
        Log.d(TAG, "hideLoading()");
        loaderContainer.setVisibility(LinearLayout.GONE);
        settingsScrollview.setVisibility(LinearLayout.VISIBLE);
    }

    /**
     * Loads the values and builds the whole screen. All data access and item construction run on a
     * worker thread, and one runnable posted to handler does the view insertion. Any later save is
     * driven by the save button listener created here.
     */
    public void initSettings(final Bundle savedInstanceState) {
        Log.d(TAG, "initSettings()");
        // AsyncTask.execute runs the runnable on AsyncTask's default background executor, so the
        // sleep and the Setting read stay off the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Holds the loader for ACTIVITY_LOAD_SLEEP_TIME, 500 ms, before reading. An
                    // interruption is printed and the load goes on.
                    Thread.sleep(ACTIVITY_LOAD_SLEEP_TIME);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // If this returns null, nothing is created and the loader stays, so checkChanged
                // and onSaveInstanceState keep returning early.
                final Setting setting = CommonShared.getSetting(getApplicationContext());

                if (setting != null) {
                    // Locals rather than fields, filled by exactly one of the two branches below
                    // before any item is built.
                    boolean locationSensorChecked = false, multipleEmployeesChecked = false, clockCommentChecked = false, jobcodeSupportChecked = false, jobcodeFreehandChecked = false,
                            fingerprintSensorChecked = false, employeeEnrollmentChecked = false, onlineVerificationChecked = false, bluetoothSensorChecked = false, cameraSupportChecked = false, mobileTrackingChecked = false,
                            geofencingChecked = false, manualGeofenceClockingChecked = false, facialRecognitionChecked = false, commentsRequiredChecked = false;
                    String trackingFromVal = "", trackingToVal = "", trackingDistanceVal = "";
                    // A fresh start, or a recreation before the items were built, takes values
                    // from the stored Setting. A recreation takes them from the bundle, so unsaved
                    // edits survive, for example, a rotation. The tracking strings default to ""
                    // only if neither branch assigns them.
                    if (savedInstanceState == null || !savedInstanceState.containsKey(LOCATION_SENSOR)) {
                        locationSensorChecked = setting.isLocationSensor();
                        multipleEmployeesChecked = setting.isMultipleEmployees();
                        clockCommentChecked = setting.isClockComment();
                        jobcodeSupportChecked = setting.isJobcodeSupport();
                        jobcodeFreehandChecked = setting.isJobcodeFreehand();
                        fingerprintSensorChecked = setting.isFingerprintSensor();
                        employeeEnrollmentChecked = setting.isEmployeeEnroll();
                        onlineVerificationChecked = setting.isOnlineVerification();
                        bluetoothSensorChecked = setting.isBluetoothSensor();
                        cameraSupportChecked = setting.isCameraSupport();
                        mobileTrackingChecked = setting.isMobileTracking();
                        trackingFromVal = setting.getTrackingFrom();
                        trackingToVal = setting.getTrackingTo();
                        trackingDistanceVal = setting.getTrackingDistance();
                        geofencingChecked = setting.isGeofencing();
                        manualGeofenceClockingChecked = setting.isManualGeofenceClocking();
                        facialRecognitionChecked = setting.isFacialRecognition();
                        commentsRequiredChecked = setting.isCommentsRequired();
                    }
                    else {
                        // Only LOCATION_SENSOR is tested as the marker. onSaveInstanceState writes
                        // either all keys or none, so the other keys are present too.
                        locationSensorChecked = savedInstanceState.getBoolean(LOCATION_SENSOR);
                        multipleEmployeesChecked = savedInstanceState.getBoolean(MULTIPLE_EMPLOYEES);
                        clockCommentChecked = savedInstanceState.getBoolean(CLOCK_COMMENTS);
                        jobcodeSupportChecked = savedInstanceState.getBoolean(JOB_CODE_SUPPORT);
                        jobcodeFreehandChecked = savedInstanceState.getBoolean(JOB_CODE_FREEHAND);
                        fingerprintSensorChecked = savedInstanceState.getBoolean(FINGERPRINT_SENSOR);
                        employeeEnrollmentChecked = savedInstanceState.getBoolean(EMPLOYEE_ENROLLMENT);
                        onlineVerificationChecked = savedInstanceState.getBoolean(ONLINE_VERIFICATION);
                        bluetoothSensorChecked = savedInstanceState.getBoolean(BLUETOOTH_SENSOR);
                        cameraSupportChecked = savedInstanceState.getBoolean(CAMERA_SUPOPORT);
                        mobileTrackingChecked = savedInstanceState.getBoolean(MOBILE_TRACKING);
                        trackingFromVal = savedInstanceState.getString(TRACKING_FROM);
                        trackingToVal = savedInstanceState.getString(TRACKING_TO);
                        trackingDistanceVal = savedInstanceState.getString(TRACKING_DISTANCE);
                        geofencingChecked = savedInstanceState.getBoolean(GEOFENCING);
                        manualGeofenceClockingChecked = savedInstanceState.getBoolean(MANUAL_GEOFENCE_CLOCKING);
                        facialRecognitionChecked = savedInstanceState.getBoolean(FACIAL_RECOGNITION);
                        commentsRequiredChecked = savedInstanceState.getBoolean(COMMENTS_REQUIRED);
                    }

                    // The description comes from the stored Setting even when the item values come
                    // from the bundle.
                    mainHeaderView = new SettingItemMainHeaderView(inflater, settingsItemContainer, setting.getDescription().toUpperCase());

                    // Each item takes the inflater, the container, a label and its starting value.
                    // Its view is produced later by initView on the main thread.
                    generalSettings = new SettingItemHeaderView(inflater, settingsItemContainer, getString(R.string.general_settings));
                    locationSensor = new SettingItemCheckboxView(inflater, settingsItemContainer, getString(R.string.location_sensor), locationSensorChecked);
                    multipleEmployees = new SettingItemCheckboxView(inflater, settingsItemContainer, getString(R.string.multiple_employees), multipleEmployeesChecked);
                    clockComments = new SettingItemCheckboxView(inflater, settingsItemContainer, getString(R.string.clock_comments), clockCommentChecked);
                    // Built next to clockComments because its enabled state follows that checkbox
                    // through the listener set further down.
                    commentsReuired = new SettingItemCheckboxView(inflater, settingsItemContainer, "Comments Required", commentsRequiredChecked);

                    jobcodes = new SettingItemHeaderView(inflater, settingsItemContainer, getString(R.string.jobcodes));
                    jobcodesSupport = new SettingItemCheckboxView(inflater, settingsItemContainer, getString(R.string.jobcode_support), jobcodeSupportChecked);
                    jobcodeFreehand = new SettingItemCheckboxView(inflater, settingsItemContainer, getString(R.string.jobcode_freehand), jobcodeFreehandChecked);
                    // Enables or disables freehand entry to match job-code support. For example,
                    // unchecking support disables jobcodeFreehand.
                    jobcodesSupport.setSettingItemCheckboxOnChangeListener(new SettingItemCheckboxOnChangeListener() {
                        @Override
                        public void run(CheckBox checkbox, boolean val) {
                            jobcodeFreehand.setEnabled(val);
                        }
                    });

                    hardware = new SettingItemHeaderView(inflater, settingsItemContainer, getString(R.string.hardware));
                    fingerprintSensor = new SettingItemCheckboxView(inflater, settingsItemContainer, getString(R.string.fingerprint_sensor), fingerprintSensorChecked);
                    employeeEnrollment = new SettingItemCheckboxView(inflater, settingsItemContainer, getString(R.string.employee_enrollment), employeeEnrollmentChecked);
                    onlineVerification = new SettingItemCheckboxView(inflater, settingsItemContainer, getString(R.string.online_verification), onlineVerificationChecked);
                    bluetoothSensor = new SettingItemCheckboxView(inflater, settingsItemContainer, getString(R.string.bluetooth_sensor), bluetoothSensorChecked);

                    // Comments Required is only usable while clock comments are on.
                    clockComments.setSettingItemCheckboxOnChangeListener(new SettingItemCheckboxOnChangeListener() {
                        @Override
                        public void run(CheckBox checkbox, boolean val) {
                            commentsReuired.setEnabled(val);
                        }
                    });

                    // Online verification and Bluetooth follow the fingerprint checkbox. Employee
                    // enrollment is not tied to it.
                    fingerprintSensor.setSettingItemCheckboxOnChangeListener(new SettingItemCheckboxOnChangeListener() {
                        @Override
                        public void run(CheckBox checkbox, boolean val) {
                            onlineVerification.setEnabled(val);
                            bluetoothSensor.setEnabled(val);
                        }
                    });

                    // employeeEnrollment was created with the hardware items, but it appears under
                    // this header because of the addView order in the posted runnable.
                    enrollment = new SettingItemHeaderView(inflater, settingsItemContainer, "Enrollment");
                    camera = new SettingItemHeaderView(inflater, settingsItemContainer, getString(R.string.camera));
                    cameraSupport = new SettingItemCheckboxView(inflater, settingsItemContainer, getString(R.string.camera_support), cameraSupportChecked);
                    facialRecognition = new SettingItemCheckboxView(inflater, settingsItemContainer, "Facial Recognition", facialRecognitionChecked);

                    // Facial recognition is enabled only when camera support is checked and the
                    // cached Setting grants facial recognition access. Without that access it
                    // stays disabled whatever the camera box says.
                    cameraSupport.setSettingItemCheckboxOnChangeListener(new SettingItemCheckboxOnChangeListener() {
                        @Override
                        public void run(CheckBox checkbox, boolean val) {
                            if (CommonShared.getSettingNoContext().isFacialRecognitionAccess()) {
                                facialRecognition.setEnabled(val);
                            }
                            else {
                                facialRecognition.setEnabled(false);
                            }
                        }
                    });

                    tracking = new SettingItemHeaderView(inflater, settingsItemContainer, getString(R.string.tracking));
                    mobileTracking = new SettingItemCheckboxView(inflater, settingsItemContainer, getString(R.string.mobile_tracking), mobileTrackingChecked);

                    trackingFrom = new SettingItemTimePicker(inflater, settingsItemContainer, getString(R.string.tracking_from), getString(R.string.tracking_from_description), trackingFromVal);
                    trackingTo = new SettingItemTimePicker(inflater, settingsItemContainer, getString(R.string.tracking_to), getString(R.string.tracking_to_description), trackingToVal);
                    trackingDistance = new SettingItemTextView(inflater, settingsItemContainer, getString(R.string.tracking_distance), getString(R.string.tracking_distance_description), trackingDistanceVal);

                    geofencing = new SettingItemCheckboxView(inflater, settingsItemContainer, getString(R.string.geofencing), geofencingChecked);
                    manualGeofenceClocking = new SettingItemCheckboxView(inflater, settingsItemContainer, getString(R.string.manual_geofence_clocking), manualGeofenceClockingChecked);

                    // Checking tracking enables its time and distance fields and disables
                    // geofencing. Manual geofence clocking is disabled in both directions.
                    mobileTracking.setSettingItemCheckboxOnChangeListener(new SettingItemCheckboxOnChangeListener() {
                        @Override
                        public void run(CheckBox checkbox, boolean val) {
                            trackingDistance.setEnabled(val);
                            trackingFrom.setEnabled(val);
                            trackingTo.setEnabled(val);

                            geofencing.setEnabled(!val);
                            manualGeofenceClocking.setEnabled(false);
                        }
                    });

                    // A trace of the branches: checking geofencing disables tracking and its three
                    // fields and enables manual clocking. Unchecking it enables the tracking box,
                    // but the inner block then disables the three fields again, so they wait until
                    // tracking itself is checked.
                    geofencing.setSettingItemCheckboxOnChangeListener(new SettingItemCheckboxOnChangeListener() {
                        @Override
                        public void run(CheckBox checkbox, boolean val) {
                            mobileTracking.setEnabled(!val);
                            trackingDistance.setEnabled(!val);
                            trackingFrom.setEnabled(!val);
                            trackingTo.setEnabled(!val);
                            manualGeofenceClocking.setEnabled(val);

                            if (!val) {
                                trackingDistance.setEnabled(false);
                                trackingFrom.setEnabled(false);
                                trackingTo.setEnabled(false);
                            }
                        }
                    });

                    // Created with the other items and added last in the posted runnable, so it
                    // sits at the bottom of the list.
                    final SettingItemButtonView saveButton = new SettingItemButtonView(inflater, settingsItemContainer, getString(R.string.save_settings));
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Taken before any work so that the home button is ignored until one
                            // of the exit paths below clears it.
                            lock = true;
                            saveButton.showLoading();

                            // A new Setting is built from the UI. remoteId, the description,
                            // the face set and the tracking interval, which have no row here, come
                            // from the cached Setting. Display-last-clock is always sent as false.
                            final Setting saveSetting = new Setting();
                            saveSetting.setRemoteId(CommonShared.getSetting(getApplicationContext()).remoteId);
                            saveSetting.setDescription(CommonShared.getSetting(getApplicationContext()).getDescription());
                            saveSetting.setFaceSetId(CommonShared.getSetting(getApplicationContext()).getFaceSetId());
                            saveSetting.setTrackingInterval(CommonShared.getSetting(getApplicationContext()).getTrackingInterval());
                            saveSetting.setLocationSensor(locationSensor.isChecked());
                            saveSetting.setMultipleEmployees(multipleEmployees.isChecked());
                            saveSetting.setClockComment(clockComments.isChecked());
                            saveSetting.setDisplayLastClock(false);
                            saveSetting.setJobcodeSupport(jobcodesSupport.isChecked());
                            saveSetting.setJobcodeFreehand(jobcodeFreehand.isChecked());
                            saveSetting.setFingerprintSensor(fingerprintSensor.isChecked());
                            saveSetting.setEmployeeEnroll(employeeEnrollment.isChecked());
                            saveSetting.setOnlineVerification(onlineVerification.isChecked());
                            saveSetting.setBluetoothSensor(bluetoothSensor.isChecked());
                            saveSetting.setCameraSupport(cameraSupport.isChecked());
                            saveSetting.setMobileTracking(mobileTracking.isChecked());
                            saveSetting.setTrackingFrom(trackingFrom.getValue());
                            saveSetting.setTrackingTo(trackingTo.getValue());
                            saveSetting.setTrackingDistance(trackingDistance.getValue());
                            saveSetting.setGeofencing(geofencing.isChecked());
                            saveSetting.setManualGeofenceClocking(manualGeofenceClocking.isChecked());
                            saveSetting.setFacialRecognition(facialRecognition.isChecked());
                            saveSetting.setCommentsRequired(commentsReuired.isChecked());

                            try {
                                // Distance rules traced: "800" is kept, "250" becomes "500", and
                                // "abc" or "" throws during parsing and also becomes "500". The
                                // item is updated too, so the screen shows what was sent.
                                int trackingDistanceInt = Integer.parseInt(saveSetting.getTrackingDistance());
                                if (trackingDistanceInt < TRACKING_DISTANCE_LIMIT) {
                                    saveSetting.setTrackingDistance("500");
                                    trackingDistance.setValue("500");
                                }
                            }
                            catch (Exception e) {
                                saveSetting.setTrackingDistance("500");
                                trackingDistance.setValue("500");
                            }

                            try {
                                // If the start converts to more seconds than the end, say 64800
                                // against 28800, the end is replaced with the start's string. A
                                // conversion failure leaves both values as entered.
                                int fromSeconds = Common.timeStringToIntSeconds(saveSetting.getTrackingFrom());
                                int toSeconds = Common.timeStringToIntSeconds(saveSetting.getTrackingTo());

                                if (fromSeconds > toSeconds) {
                                    saveSetting.setTrackingTo(saveSetting.getTrackingFrom());
                                    trackingTo.setValue(saveSetting.getTrackingFrom());
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Facial recognition is sent as false whenever camera support is off,
                            // whatever its checkbox shows.
                            if (!saveSetting.isCameraSupport()) {
                                saveSetting.setFacialRecognition(false);
                            }

                            // The API key lookup and the request start on a worker thread, not on
                            // the click's main thread.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                   // First step of the chain: push the new Setting. Only a JSON
                                   // reply with success true leads to the refresh call below.
                                   api.updateSetting(db.employeeApiKeyDao().getEmployeeApiKey().getApiKey(), saveSetting, new ResponseHandler() {
                                       @Override
                                       public void handleResponse(String response) {
                                           try {
                                               // A reply that is not JSON, or has no boolean
                                               // "success", throws and lands in the catch below,
                                               // which reports failure and unlocks.
                                               JSONObject jsonResponse = new JSONObject(response);
                                               if (jsonResponse.getBoolean("success")) {
                                                   // Second step: fetch the account data again so that
                                                   // local storage matches what the server now holds.
                                                   // The key is looked up again for this call.
                                                   api.getData(db.employeeApiKeyDao().getEmployeeApiKey().getApiKey(), new ResponseHandler() {
                                                       @Override
                                                       public void handleResponse(String response) {
                                                           try {
                                                               JSONObject jsonResponse = new JSONObject(response);
                                                               if (jsonResponse.getBoolean("success")) {
                                                                   // parseGetData stores the fetched data and reports
                                                                   // whether it succeeded. A false result shows the
                                                                   // generic failure toast and skips the service
                                                                   // changes.
                                                                   if (ErsParser.parseGetData(getApplicationContext(), response)) {
                                                                       // Drops the cached Setting and calls getSetting to
                                                                       // load it again, then sets the reload flag, so later
                                                                       // reads of the cache see the saved values.
                                                                       CommonShared.resetSetting();
                                                                       CommonShared.getSetting(getApplicationContext());
                                                                       CommonShared.setReload(true);
                                                                       showToast(getString(R.string.settings_save_success));
                                                                       // Runs after the success toast is queued. From here
                                                                       // on checkChanged reports no changes until the user
                                                                       // edits again.
                                                                       resetAllChanges();

                                                                       // Services are started or stopped on the main
                                                                       // thread. The decision uses saveSetting, the
                                                                       // normalised values just sent, not the reloaded
                                                                       // cache.
                                                                       handler.post(new Runnable() {
                                                                           @Override
                                                                           public void run() {
                                                                               if (saveSetting.isMobileTracking()) {
                                                                                   TrackingService.startService(getApplicationContext(), saveSetting);

                                                                                   TrackingService.embedAlarmManager(getApplicationContext(), saveSetting);
                                                                               }
                                                                               else {
                                                                                   TrackingService.stopService(getApplicationContext());

                                                                                   TrackingService.removeAlarmManager(getApplicationContext());
                                                                               }

                                                                               // The geofence service runs only for automatic
                                                                               // geofencing. For example, geofencing on with manual
                                                                               // clocking also on stops the service.
                                                                               if (saveSetting.isGeofencing() && !saveSetting.isManualGeofenceClocking()) {
                                                                                   GeofenceService.startService(getApplicationContext());
                                                                               }
                                                                               else {
                                                                                   GeofenceService.stopService(getApplicationContext());
                                                                               }
                                                                           }
                                                                       });
                                                                   }
                                                                   else {
                                                                       showToast(getString(R.string.failed_to_save_settings));
                                                                   }
                                                               }
                                                               else {
                                                                   showToast(getString(R.string.failed_to_save_settings));
                                                               }
                                                           }
                                                           catch (Exception e) {
                                                               e.printStackTrace();
                                                               showToast(getString(R.string.failed_to_save_settings));
                                                           }

                                                           // Reached after every outcome of the refresh step:
                                                           // success, failure flags and exceptions. It restores
                                                           // the button and then clears lock.
                                                           handler.post(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   saveButton.hideLoading();
                                                               }
                                                           });
                                                           lock = false;
                                                       }

                                                       @Override
                                                       public void handleError(Exception e) {
                                                           // The refresh call failed outright. As on the other
                                                           // paths, the toast, the hideLoading post and the
                                                           // unlock all happen.
                                                           showToast(getString(R.string.failed_to_save_settings));

                                                           handler.post(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   saveButton.hideLoading();
                                                               }
                                                           });
                                                           lock = false;
                                                       }
                                                   });
                                               }
                                               else {
                                                   // The server's own message is shown. If "msg" is
                                                   // absent, getString throws before the unlock and the
                                                   // catch below does the cleanup instead.
                                                   showToast(jsonResponse.getString("msg"));

                                                   handler.post(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           saveButton.hideLoading();
                                                       }
                                                   });
                                                   lock = false;
                                               }
                                           }
                                           catch (Exception e) {
                                               // Covers a bad first reply and a missing "msg". It
                                               // shows the generic message, restores the button and
                                               // unlocks.
                                               e.printStackTrace();
                                               showToast(getString(R.string.failed_to_save_settings));

                                               handler.post(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       saveButton.hideLoading();
                                                   }
                                               });
                                               lock = false;
                                           }
                                       }

                                       @Override
                                       public void handleError(Exception e) {
                                           // The toast is posted along with hideLoading. showToast
                                           // posts again itself, so the toast appears one loop
                                           // turn later.
                                           handler.post(new Runnable() {
                                               @Override
                                               public void run() {
                                                   showToast(getString(R.string.failed_to_save_settings));
                                                   saveButton.hideLoading();
                                               }
                                           });
                                           // Final exit path. With this one, every branch of the
                                           // chain clears lock exactly once.
                                           lock = false;
                                       }
                                   });
                                }
                            });
                        }
                    });

                    // Everything from here runs on the main thread. Views are added in display
                    // order, dependent items are disabled from their starting values, and the
                    // loader is hidden last so that the item fields are complete before anything
                    // reads them.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // initView builds each row's view. The order of these calls is the
                            // order on screen, which is why the enrollment and camera groups
                            // follow hardware here.
                            settingsItemContainer.addView(mainHeaderView.initView());
                            settingsItemContainer.addView(generalSettings.initView());
                            settingsItemContainer.addView(locationSensor.initView());
                            settingsItemContainer.addView(multipleEmployees.initView());
                            settingsItemContainer.addView(clockComments.initView());
                            settingsItemContainer.addView(commentsReuired.initView());

                            settingsItemContainer.addView(jobcodes.initView());
                            settingsItemContainer.addView(jobcodesSupport.initView());
                            settingsItemContainer.addView(jobcodeFreehand.initView());

                            settingsItemContainer.addView(hardware.initView());
                            settingsItemContainer.addView(fingerprintSensor.initView());
                            settingsItemContainer.addView(onlineVerification.initView());
                            settingsItemContainer.addView(bluetoothSensor.initView());

                            // employeeEnrollment is placed under the Enrollment header here, apart
                            // from the other hardware checkboxes.
                            settingsItemContainer.addView(enrollment.initView());
                            settingsItemContainer.addView(employeeEnrollment.initView());

                            settingsItemContainer.addView(camera.initView());
                            settingsItemContainer.addView(cameraSupport.initView());
                            settingsItemContainer.addView(facialRecognition.initView());

                            settingsItemContainer.addView(tracking.initView());
                            settingsItemContainer.addView(mobileTracking.initView());
                            settingsItemContainer.addView(trackingFrom.initView());
                            settingsItemContainer.addView(trackingTo.initView());
                            settingsItemContainer.addView(trackingDistance.initView());
                            settingsItemContainer.addView(geofencing.initView());
                            settingsItemContainer.addView(manualGeofenceClocking.initView());

                            settingsItemContainer.addView(saveButton.initView());

                            // Job-code support stays disabled when the cached Setting has no job
                            // costing access, even if it starts checked. No listener re-enables
                            // it.
                            if (!CommonShared.getSettingNoContext().isJobCostingAccess()) {
                                jobcodesSupport.setEnabled(false);
                            }

                            // The listeners act when a box changes. These checks apply the same
                            // dependencies to the starting values, because the items are otherwise
                            // enabled.
                            if (!clockComments.isChecked()) {
                                commentsReuired.setEnabled(false);
                            }

                            if (!jobcodesSupport.isChecked()) {
                                jobcodeFreehand.setEnabled(false);
                            }

                            if (!fingerprintSensor.isChecked()) {
                                onlineVerification.setEnabled(false);
                                bluetoothSensor.setEnabled(false);
                            }

                            if (!mobileTracking.isChecked()) {
                                trackingDistance.setEnabled(false);
                                trackingFrom.setEnabled(false);
                                trackingTo.setEnabled(false);
                            }

                            if (!cameraSupport.isChecked()) {
                                facialRecognition.setEnabled(false);
                            }

                            // Runs after the camera check, so missing access disables facial
                            // recognition even when camera support is checked.
                            if (!CommonShared.getSettingNoContext().isFacialRecognitionAccess()) {
                                facialRecognition.setEnabled(false);
                            }

                            // When both start checked, tracking wins: geofencing and manual
                            // clocking are disabled. With only geofencing checked, tracking and
                            // its fields are disabled.
                            if (mobileTracking.isChecked()) {
                                geofencing.setEnabled(false);
                                manualGeofenceClocking.setEnabled(false);
                            }
                            else if (geofencing.isChecked()) {
                                mobileTracking.setEnabled(false);
                                trackingDistance.setEnabled(false);
                                trackingFrom.setEnabled(false);
                                trackingTo.setEnabled(false);
                            }

                            // Manual clocking needs geofencing. If tracking was checked, it is
                            // already disabled above, and this covers geofencing being unchecked
                            // on its own.
                            if (!geofencing.isChecked()) {
                                manualGeofenceClocking.setEnabled(false);
                            }

                            // The last step. Only after this do onSaveInstanceState and
                            // checkChanged read the items.
                            hideLoading();
                        }
                    });
                }
            }
        });
    }

    public void showToast(final String toastMessage) {
        Log.d(TAG, "showToast()");
        // All work is posted to handler, so the API callbacks and the worker thread can call this
        // without touching views themselves.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Inflates the custom toast layout and sets the message text. The toast is centred
                // vertically with a short duration.
                View toastView = getLayoutInflater().inflate(R.layout.image_toast, findViewById(R.id.image_toast_container));
                TextView toastText = toastView.findViewById(R.id.toast_msg);
                toastText.setText(toastMessage);
                Toast toast = new Toast(getApplicationContext());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toastView);
                toast.show();
            }
        });
    }

    public void askDiscard() {
        Log.d(TAG, "askDiscard()");
        try {
            // Builds a yes/no dialog. Only "Yes" leaves the screen, through the same onBackPressed
            // path used when nothing changed.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Discard Settings");
            alert.setMessage("Changes were made. Are you sure you want to discard these setting?");

            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            });

            // A null listener just lets the dialog close, so the screen and its unsaved edits stay
            // as they are.
            alert.setNegativeButton("No", null);

            AlertDialog aDialog = alert.create();
            aDialog.show();
        }
        catch (Exception e) {
            // If building or showing the dialog throws, the error is only printed and the screen
            // stays open.
            e.printStackTrace();
        }
    }
}
