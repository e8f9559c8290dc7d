/*
 * Runs a time-clock screen. It shows the date and time over three rotating circles, offers
 * function keys in a fan of buttons, and records a clock for an employee chosen from a list,
 * matched by zk, verified online from a fingerprint template, or returned by face recognition.
 * clock() checks the selections and settings on the main thread, then hands a worker thread the
 * photo, the optional manual geofence lookup, face recognition, the duplicate-direction prompt,
 * the local insert and the upload. Each asynchronous step is awaited by polling a ReferenceObject
 * flag that its callback clears. The lockClock flag is read by the fab, function key and capture
 * paths and set while a clock runs. Lists, labels and selections are loaded from the local
 * database by AsyncTask work and posted back through the main-looper handler, and onResume and
 * onPause start and stop the time updater, location updates, zk and the camera together.
 */
package ers.clock_pro.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quanetia.android.biometric.module.fingerprint.FingerprintCaptureListener;
import com.quanetia.android.biometric.module.fingerprint.exception.FingerprintSensorException;

import ers.clock_pro.R;
import ers.clock_pro.adapters.ClockEmployeeAdapter;
import ers.clock_pro.adapters.ClockJobCodeAdapter;
import ers.clock_pro.adapters.ClockLastClockAdapter;
import ers.clock_pro.camera.CameraSurfaceView;
import ers.clock_pro.camera.CommonCamera;
import ers.clock_pro.common.BitmapHandler;
import ers.clock_pro.common.Common;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.common.EmployeeClickCallback;
import ers.clock_pro.common.JobCodeClickCallback;
import ers.clock_pro.common.ReferenceObject;
import ers.clock_pro.custom_views.OverviewCircleView;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Clock;
import ers.clock_pro.db.Employee;
import ers.clock_pro.db.FunctionKey;
import ers.clock_pro.db.JobCode;
import ers.clock_pro.db.Setting;
import ers.clock_pro.db.Template;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;
import ers.clock_pro.service.TimeUpdateRunnable;
import ers.clock_pro.service.TimeUpdater;
import ers.clock_pro.zk.ZK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LocationListener so startLocation can register this fragment with the
 * LocationManager, and onLocationChanged keeps the newest fix in the location field for clock() to
 * read.
 */
public class ClockFragment2 extends Fragment implements LocationListener {

    private final String TAG = "ClockFragment2";
    /**
     * Request code sent with the camera permission request in startCamera.
     */
    private final int PERMISSION_REQUEST_CAMERA = 1;
    /**
     * Duration in milliseconds of the section height animation, the side panel width animation and
     * the options button rotation. The main view fade uses half of it, 150 ms.
     */
    private final int CONTENT_CONTAINER_ANIM_TIME = 300;
    /**
     * Arguments to setCircleColor. RED picks the red palette, and any other value, GREEN included,
     * picks the green one.
     */
    private final int RED = 1;
    private final int GREEN = 2;

    private AppDatabase db;
    private ErsApi api;
    /**
     * Set while the side panel width animation in toggleContentContainer runs. Further toggles
     * return early until that animation's end listener clears it.
     */
    private boolean leftAnimationLock = false;
    /**
     * Flipped only when the width animation ends, so while the animation runs it still describes
     * the state before the toggle. The fade's end listener depends on that.
     */
    private boolean contentContainerOpen = false;
    private Setting setting;
    private List<FunctionKey> functionKeys = new ArrayList<>();
    /**
     * One inflated fab row per function key, in the order getAllDesc returned them. It is assigned
     * by the background task in drawFunctionKeys, and animateFab walks it to open or close the
     * rows.
     */
    private List<ConstraintLayout> clockFabItemRef;
    private ConstraintLayout contentContainer;
    private ConstraintLayout employeeContainer;
    private ConstraintLayout jobcodeContainer;
    private ConstraintLayout commentContainer;
    private ConstraintLayout lastClocksContainer;
    private FrameLayout cameraPreview;
    private ImageView swapCameraI;
    private TextView dateLabel;
    private TextView timeLabel;
    private ConstraintLayout mainClockButtonOverlay;
    private OverviewCircleView bottomCircleView;
    private OverviewCircleView innerCircleView;
    private OverviewCircleView mostOuterCircle;
    private LinearLayout fabButtonContainer;
    private Animation fabOpen;
    /**
     * True while the fab rows are shown. animateFab flips it after it has started the open or
     * close animations.
     */
    private boolean clockFabOpen = false;
    private ConstraintLayout employeeContentContainer;
    private ConstraintLayout jobcodeContentContainer;
    private ConstraintLayout commentContentContainer;
    private ConstraintLayout lastClockContentContainer;
    private ConstraintLayout employeeOverlay;
    private ConstraintLayout jobcodeOverlay;
    private ConstraintLayout commentOverlay;
    private ConstraintLayout lastClockOverlay;
    private RecyclerView employeeRecyclerView;
    private RecyclerView jobcodeRecyclerView;
    private RecyclerView lastClockRecyclerView;
    private EditText clockCommentE;
    private TextView selectedEmployeeL;
    private TextView selectedJobCodeL;
    private TextView selectedClockDirectionL;
    private ImageView clockLoadingI;
    /**
     * True while a clock is being recorded or a fingerprint verification request is pending. It is
     * set and cleared from both the main thread and worker threads, and animateFab, the function
     * key buttons and captureOK all return early while it is set.
     */
    private boolean lockClock = false;
    private LayoutInflater inflater;
    private Camera camera;
    private CameraSurfaceView cameraSurfaceView;
    /**
     * Facing passed to CommonCamera.getCamera. swapCamera toggles it between front and back, and
     * clock() picks the recognition angle from it.
     */
    private int activeCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Expanded height of a section body. The first section tap computes it and every later tap
     * reuses it. Zero means it has not been measured yet.
     */
    private int contentContainerHeight = 0;
    /**
     * Number of sections that updateContentContainer made visible. The tap handlers subtract that
     * many header heights from the panel height.
     */
    private int visibleSectionCount = 0;
    /**
     * Body that animateContentHeight last animated. The tap handlers reset it to null after a
     * collapse, so null means no body is open.
     */
    private ConstraintLayout lastAnimatedContentContainer = null;
    /**
     * Set by animateContentHeight and cleared when a height animation ends. Section taps are
     * ignored while it is set.
     */
    private boolean lockRightAnimation = false;
    private ProgressBar deviceStatusLoader;
    private View view;
    /**
     * JPEG bytes stored by the takePicture callback in clock() and read by the clock worker
     * thread.
     */
    private byte[] pictureBytes;
    private ImageView searchEmployeeB;
    private ImageView searchJobcodeB;
    private EditText searchEmployeeE;
    private EditText searchJobcodeE;
    /**
     * Employee used by clock() when several employees are allowed and the fingerprint sensor is
     * off. It is set by a row tap or by the first result of updateEmployees.
     */
    private Employee selectedEmployee;
    private JobCode selectedJobCode;
    /**
     * Function key whose direction and key value go into each clock. drawFunctionKeys defaults it
     * to the last key of its list, and a fab tap replaces it.
     */
    private FunctionKey selectedFunctionKey;
    private List<Employee> employeeItems = new ArrayList<>();
    private List<JobCode> jobcodeItems = new ArrayList<>();
    private List<Clock> lastClockItems = new ArrayList<>();
    private ClockEmployeeAdapter clockEmployeeAdapter;
    private ClockJobCodeAdapter clockJobCodeAdapter;
    private ClockLastClockAdapter clockLastClockAdapter;
    private ConstraintLayout mainView;
    private Handler handler;
    private TimeUpdater timeUpdater;
    private LocationManager locationManager;
    /**
     * Latest fix from startLocation or onLocationChanged. With the location sensor setting on,
     * clock() refuses to run while it is null.
     */
    private Location location;
    /**
     * Runnable that onStart runs each time the fragment starts, when one has been set.
     */
    private Runnable onStartCallback;
    private ZK zk;
    /**
     * Employee resolved by the last local match or online verification. clock() uses it instead of
     * selectedEmployee when the fingerprint sensor setting is on.
     */
    private Employee fingerprintEmployee;
    private List<Template> templates;
    /**
     * Minimum time between location updates in milliseconds. It is passed to
     * requestLocationUpdates together with a minimum distance of 1 metre.
     */
    private static int LOCATION_UPDATE_INTERVAL = 1000;
    private ConstraintLayout optionsBtnContainer;
    private ImageView optionsImage;

    /**
     * Stores the callback for onStart. Passing null turns it off.
     */
    public void setOnStartCallback(Runnable onStartCallback) {
        this.onStartCallback = onStartCallback;
    }

    /**
     * Creates the fragment without an arguments Bundle. All configuration comes from the setting
     * read in onCreate.
     */
    public static ClockFragment2 newInstance() {
        ClockFragment2 clockFragment = new ClockFragment2();
        return clockFragment;
    }

    /**
     * Creates the collaborators that onCreateView needs: the database, api, setting and zk. The
     * handler is bound to the main looper, so work posted from AsyncTask and worker threads
     * reaches the views on the UI thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.db = AppDatabase.getInstance(this.getContext());
        this.api = ErsApi.getInstance(this.getContext());
        this.handler = new Handler(Looper.getMainLooper());
        this.timeUpdater = new TimeUpdater();
        this.setting = CommonShared.getSetting(this.getContext());
        // zk receives the same database and setting objects this fragment uses.
        this.zk = new ZK(this.getContext(), this.db, this.setting);

        // A single Animation instance, loaded once and started on every fab row that opens.
        this.fabOpen = AnimationUtils.loadAnimation(this.getContext(), R.anim.fab_open);
    }

    /**
     * Looks up the views, chooses the initial label visibility from the setting, and wires the
     * options, section, clock button, camera swap and search handlers. It then starts loading
     * function keys and list data and, with the fingerprint sensor setting on, prepares zk on a
     * background thread. The inflater is kept in a field because drawFunctionKeys inflates rows
     * later from a background thread.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_clock_fragment2, container, false);
        this.mainView = view.findViewById(R.id.main_view);
        this.contentContainer = view.findViewById(R.id.content_container);
        this.optionsBtnContainer = view.findViewById(R.id.options_btn_container);
        this.optionsImage = view.findViewById(R.id.optionsImage);
        this.bottomCircleView = view.findViewById(R.id.bottomCircle);
        this.innerCircleView = view.findViewById(R.id.inner_circle);
        this.mostOuterCircle = view.findViewById(R.id.most_outer_circle);
        this.mainClockButtonOverlay = view.findViewById(R.id.main_clock_button_overlay);
        this.fabButtonContainer = view.findViewById(R.id.fab_button_container);
        this.employeeContainer = view.findViewById(R.id.employee_container);
        this.jobcodeContainer = view.findViewById(R.id.jobcode_container);
        this.commentContainer = view.findViewById(R.id.comment_container);
        this.lastClocksContainer = view.findViewById(R.id.last_clock_container);
        this.cameraPreview = view.findViewById(R.id.camera_preview);
        this.swapCameraI = view.findViewById(R.id.swap_camera_i);
        this.dateLabel = view.findViewById(R.id.date_label);
        this.timeLabel = view.findViewById(R.id.time_label);
        this.employeeContentContainer = view.findViewById(R.id.employee_content_container);
        this.jobcodeContentContainer = view.findViewById(R.id.jobcode_content_container);
        this.commentContentContainer = view.findViewById(R.id.comment_content_container);
        this.lastClockContentContainer = view.findViewById(R.id.last_clock_content_container);
        this.employeeOverlay = view.findViewById(R.id.employee_overlay);
        this.jobcodeOverlay = view.findViewById(R.id.job_code_overlay);
        this.commentOverlay = view.findViewById(R.id.comment_overlay);
        this.lastClockOverlay = view.findViewById(R.id.last_clock_overlay);
        this.employeeRecyclerView = view.findViewById(R.id.employee_recycler_view);
        this.jobcodeRecyclerView = view.findViewById(R.id.jobcode_recycler_view);
        this.lastClockRecyclerView = view.findViewById(R.id.last_clock_recycler_view);
        this.clockCommentE = view.findViewById(R.id.ticket_message);
        this.selectedEmployeeL = view.findViewById(R.id.selected_employee_label);
        this.selectedJobCodeL = view.findViewById(R.id.selected_jobcode_lable);
        this.selectedClockDirectionL = view.findViewById(R.id.selected_clock_direction_label);
        this.clockLoadingI = view.findViewById(R.id.clockLoadingI);
        this.deviceStatusLoader = view.findViewById(R.id.device_status_loader);
        this.searchEmployeeB = view.findViewById(R.id.employee_search_btn);
        this.searchJobcodeB = view.findViewById(R.id.jobcode_search_btn);
        this.searchEmployeeE = view.findViewById(R.id.employee_search_edit);
        this.searchJobcodeE = view.findViewById(R.id.jobcode_search_edit);

        // With the fingerprint sensor the employee comes from the match, so only the chosen
        // direction is labelled. Otherwise, with camera and facial recognition both on, the
        // employee comes from the recognition answer, so the employee label is hidden as well.
        if (setting.isFingerprintSensor()) {
            selectedClockDirectionL.setVisibility(View.VISIBLE);
            selectedEmployeeL.setVisibility(View.GONE);
        } else {
            if (setting.isCameraSupport() && setting.isFacialRecognition()) {
                selectedEmployeeL.setVisibility(View.GONE);
            } else {
                selectedEmployeeL.setVisibility(View.VISIBLE);
            }

            selectedClockDirectionL.setVisibility(View.GONE);
        }

        // The circle rotations start once here and repeat for the lifetime of the views.
        setUpCircleAnimation();

        // Opens or closes the side panel. The empty Runnable means nothing extra runs after the
        // animation ends.
        optionsBtnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleContentContainer(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }
        });

        employeeOverlay.setOnClickListener(new View.OnClickListener() {

            /**
             * Run the height animation of the content container
             * @param view
             */
            @Override
            public void onClick(View view) {
                hideKeyboard(getActivity(), clockCommentE);

                // Measured on the first tap, when layout has finished. For example, a 1200 px
                // panel with 100 px headers and three visible sections gives 1200 - 3 × 100 = 900
                // px. The header of whichever section is tapped first sets the value for all of
                // them.
                if (contentContainerHeight == 0) {
                    contentContainerHeight = contentContainer.getHeight() - employeeContainer.getHeight() * visibleSectionCount;
                }

                // The height is computed even when the tap is then ignored because a height
                // animation is still running.
                if (lockRightAnimation) {
                    return;
                }

                // Tapping the section that is already open collapses it. animateContentHeight has
                // just set lastAnimatedContentContainer to this view, so it is reset to null to
                // mark nothing open.
                if (lastAnimatedContentContainer != null && lastAnimatedContentContainer == employeeContentContainer) {
                    animateContentHeight(employeeContentContainer, contentContainerHeight, 0);
                    lastAnimatedContentContainer = null;

                    return;
                }

                // The previously open section is collapsed first and the new one expanded last.
                // This leaves lastAnimatedContentContainer pointing at the newly opened section,
                // because every call overwrites it.
                if (lastAnimatedContentContainer != null) {
                    animateContentHeight(lastAnimatedContentContainer, contentContainerHeight, 0);
                }

                animateContentHeight(employeeContentContainer, 0, contentContainerHeight);
            }
        });

        // Uses the same open and close steps as the employee section, but measures against the job
        // code header when it is the first section tapped.
        jobcodeOverlay.setOnClickListener(new View.OnClickListener() {

            /**
             * Run the height animation of the job code container
             * @param view
             */
            @Override
            public void onClick(View view) {
                hideKeyboard(getActivity(), clockCommentE);

                if (contentContainerHeight == 0) {
                    contentContainerHeight = contentContainer.getHeight() - jobcodeContainer.getHeight() * visibleSectionCount;
                }

                if (lockRightAnimation) {
                    return;
                }

                if (lastAnimatedContentContainer != null && lastAnimatedContentContainer == jobcodeContentContainer) {
                    animateContentHeight(jobcodeContentContainer, contentContainerHeight, 0);
                    lastAnimatedContentContainer = null;

                    return;
                }

                if (lastAnimatedContentContainer != null) {
                    animateContentHeight(lastAnimatedContentContainer, contentContainerHeight, 0);
                }

                animateContentHeight(jobcodeContentContainer, 0, contentContainerHeight);
            }
        });

        // Uses the same open and close steps as the employee section, with the comment body as the
        // target. The keyboard is hidden first so it does not cover the animation.
        commentOverlay.setOnClickListener(new View.OnClickListener() {

            /**
             * Run the height animation of the comment container
             * @param view
             */
            @Override
            public void onClick(View view) {
                hideKeyboard(getActivity(), clockCommentE);

                if (contentContainerHeight == 0) {
                    contentContainerHeight = contentContainer.getHeight() - commentContainer.getHeight() * visibleSectionCount;
                }

                if (lockRightAnimation) {
                    return;
                }

                if (lastAnimatedContentContainer != null && lastAnimatedContentContainer == commentContentContainer) {
                    animateContentHeight(commentContentContainer, contentContainerHeight, 0);
                    lastAnimatedContentContainer = null;

                    return;
                }

                if (lastAnimatedContentContainer != null) {
                    animateContentHeight(lastAnimatedContentContainer, contentContainerHeight, 0);
                }

                animateContentHeight(commentContentContainer, 0, contentContainerHeight);
            }
        });

        // Uses the same open and close steps as the employee section, with the last clock list as
        // the target.
        lastClockOverlay.setOnClickListener(new View.OnClickListener() {

            /**
             * Run the height   animation of the last clock container
             * @param view
             */
            @Override
            public void onClick(View view) {
                hideKeyboard(getActivity(), clockCommentE);

                if (contentContainerHeight == 0) {
                    contentContainerHeight = contentContainer.getHeight() - lastClocksContainer.getHeight() * visibleSectionCount;
                }

                if (lockRightAnimation) {
                    return;
                }

                if (lastAnimatedContentContainer != null && lastAnimatedContentContainer == lastClockContentContainer) {
                    animateContentHeight(lastClockContentContainer, contentContainerHeight, 0);
                    lastAnimatedContentContainer = null;

                    return;
                }

                if (lastAnimatedContentContainer != null) {
                    animateContentHeight(lastAnimatedContentContainer, contentContainerHeight, 0);
                }

                animateContentHeight(lastClockContentContainer, 0, contentContainerHeight);
            }
        });

        // A tap on the main clock button only opens or closes the function key fan. Clocking
        // starts from a key in that fan.
        this.mainClockButtonOverlay.setOnClickListener(new View.OnClickListener() {

            /**
             * Run animateFab when the main clock button is clicked
             * @param view
             */
            @Override
            public void onClick(View view) {
                animateFab();
            }
        });

        this.swapCameraI.setOnClickListener(new View.OnClickListener() {

            /**
             * Run swapCamera when camera swap button clicked
             * @param view
             */
            @Override
            public void onClick(View view) {
                swapCamera();
            }
        });

        // Runs after the click handlers are set, because its rows are added later through the
        // handler from a background thread.
        drawFunctionKeys();

        // The labels are set through the handler, so the update reaches them on the main thread
        // whatever thread calls back.
        this.timeUpdater.setCallback(new TimeUpdateRunnable() {

            /**
             * Update time when time updated with callback function
             * @param time
             */
            @Override
            public void timeUpdated(String time) {
                handler.post(new Runnable() {

                    /**
                     * Set date and time label text
                     */
                    @Override
                    public void run() {
                        // The time text must contain at least three comma-separated parts. The
                        // first two form the date and the third is the time, so "A,B,C" shows "A,
                        // B" and "C".
                        String[] split = time.split(",");
                        dateLabel.setText(split[0] + ", " + split[1]);
                        timeLabel.setText(split[2]);
                    }
                });
            }
        });

        // employeeItems is passed to the adapter and later refilled in place by updateEmployees,
        // which then calls notifyDataSetChanged.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        employeeRecyclerView.setLayoutManager(layoutManager);
        clockEmployeeAdapter = new ClockEmployeeAdapter(setting, employeeItems, new EmployeeClickCallback() {

            /**
             * Change the employee label when the employee is clicked
             * @param view
             * @param employee
             */
            @Override
            public void onClick(View view, Employee employee) {
                // Clears every highlight before showing this row's selected background, so only
                // the tapped row looks selected.
                clockEmployeeAdapter.unselectAll();

                ConstraintLayout selectedBackground = view.findViewById(R.id.selected_background);
                selectedBackground.setVisibility(View.VISIBLE);

                selectedEmployee = employee;

                // Bracketed code for the label. A setting value of 1 uses the export code, 3 uses
                // pin, dash and export code, and any other value uses the pin. For example, pin
                // 12, export code 7 and setting 3 give "(12-7) " in front of the full name.
                String pinOrExportCode = employee.getEmployeePin();

                if (setting.getEmployeePinOrExportCode() == 1) {
                    pinOrExportCode = employee.getEmployeeExportCode();
                } else if (setting.getEmployeePinOrExportCode() == 3) {
                    pinOrExportCode = employee.getEmployeePin() + "-" + employee.getEmployeeExportCode();
                }

                setSelectedEmployeeLabel("(" + pinOrExportCode + ") " + employee.getEmployeeFullname());
            }
        });
        employeeRecyclerView.setAdapter(clockEmployeeAdapter);
        DividerItemDecoration dividerItemDecoration =  new DividerItemDecoration(employeeRecyclerView.getContext(), layoutManager.getOrientation());
        employeeRecyclerView.addItemDecoration(dividerItemDecoration);

        // Each RecyclerView gets its own new LinearLayoutManager. Only the local variable is
        // reused.
        layoutManager = new LinearLayoutManager(getContext());
        jobcodeRecyclerView.setLayoutManager(layoutManager);
        clockJobCodeAdapter = new ClockJobCodeAdapter(jobcodeItems, new JobCodeClickCallback() {

            /**
             * Change the jobcode label when the jobcode is clicked
             * @param view
             * @param jobCode
             */
            @Override
            public void onClick(View view, JobCode jobCode) {
                clockJobCodeAdapter.unselectAll();

                ConstraintLayout selectedBackground = view.findViewById(R.id.selected_background);
                selectedBackground.setVisibility(View.VISIBLE);

                selectedJobCode = jobCode;
                // The label joins the job code and job name with " - ". The chosen code is what
                // clock() later stores in the clock.
                setSelectedJobCodeLabel(jobCode.getJobcode() + " - " + jobCode.getJobName());
            }
        });
        jobcodeRecyclerView.setAdapter(clockJobCodeAdapter);
        dividerItemDecoration =  new DividerItemDecoration(jobcodeRecyclerView.getContext(), layoutManager.getOrientation());
        jobcodeRecyclerView.addItemDecoration(dividerItemDecoration);

        layoutManager = new LinearLayoutManager(getContext());
        lastClockRecyclerView.setLayoutManager(layoutManager);
        // The last clock list has no click callback, so it is display only. updateLastClocks fills
        // lastClockItems.
        clockLastClockAdapter = new ClockLastClockAdapter(lastClockItems);
        lastClockRecyclerView.setAdapter(clockLastClockAdapter);
        dividerItemDecoration =  new DividerItemDecoration(lastClockRecyclerView.getContext(), layoutManager.getOrientation());
        lastClockRecyclerView.addItemDecoration(dividerItemDecoration);

        // Runs after all three adapters exist, because it starts list loads whose results notify
        // them.
        updateContentContainer();

        // Fingerprint device initialization
        if (setting.isFingerprintSensor()) {
            // The status loader hides the date and time until the init callback below hides the
            // loader again.
            showDeviceStatusLoading();

            AsyncTask.execute(new Runnable() {

                /**
                 * Run initialization of the fingerprint device
                 */
                @Override
                public void run() {
                    // Templates are read from the database off the main thread and given to zk
                    // before the capture listener and the callbacks are registered.
                    templates = db.templateDao().getAll();

                    zk.setTemplates(templates);

                    zk.setFingerprintCaptureListener(new FingerprintCaptureListener() {

                        // Called for each captured finger. It either sends the template for online
                        // verification or asks zk.identify for a local match, and on success posts
                        // clock() to the main thread.
                        @Override
                        public void captureOK(int captureMode, byte[] imageBuffer, int[] imageAttributes, byte[] templateBuffer) {
                            Log.d(TAG, "captureOk()");

                            // A finger read while a clock or its verification runs is ignored.
                            if (lockClock) {
                                return;
                            }

                            // Common.bytesToTemplate converts the raw template buffer into the
                            // string sent for online verification. The local path below uses the
                            // raw buffer instead.
                            String fpTemplate = Common.bytesToTemplate(templateBuffer);

                            // Online verification path. The template goes to the server and the
                            // employee comes from its answer. The return at the end skips the
                            // local identify path.
                            if (setting.isFingerprintSensor() && setting.isOnlineVerification()) {
                                // The lock and the loading view are set in a runnable posted
                                // before the request runnable. Both go to the same main-thread
                                // queue, so they run in that order.
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        lockClock = true;
                                        showClockLoading();
                                    }
                                });

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The request uses the API key of the employee stored in
                                        // CommonShared. Its response and error handlers below each
                                        // release the lock on every outcome except success, where
                                        // clock() releases it later.
                                        api.onlineVerification(CommonShared.getEmployeeApiKey(getContext()).getApiKey(), fpTemplate, new ResponseHandler() {
                                            
                                            @Override
                                            public void handleResponse(String response) {
                                                // An empty message means success. Every failing
                                                // branch stores the same no-employee text, and that
                                                // text becomes the toast. ReferenceObject lets the
                                                // posted runnable read a value set inside the
                                                // handler.
                                                ReferenceObject msg = new ReferenceObject("");

                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);

                                                    if (jsonObject.getBoolean("success")) {
                                                        if (jsonObject.getBoolean("verification_success")) {
                                                            int employeeId = jsonObject.getInt("employee_id");

                                                            // Success needs success true, verification_success
                                                            // true, a non-zero employee_id, and that employee
                                                            // present in the local employee table. Missing keys
                                                            // throw JSONException and end in the catch.
                                                            if (employeeId != 0) {
                                                                fingerprintEmployee = db.employeeDao().getEmployeeById(employeeId);

                                                                if (fingerprintEmployee == null) {
                                                                    msg.setValue(getString(R.string.no_employee_recognized));
                                                                }
                                                            } else {
                                                                msg.setValue(getString(R.string.no_employee_recognized));
                                                            }
                                                        } else {
                                                            msg.setValue(getString(R.string.no_employee_recognized));
                                                        }
                                                    } else {
                                                        msg.setValue(getString(R.string.no_employee_recognized));
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    msg.setValue(getString(R.string.no_employee_recognized));
                                                }

                                                // Clocks only when no message was set and the
                                                // employee was found. clock() then reads
                                                // fingerprintEmployee, and lockClock is still true
                                                // from before the request.
                                                if (msg.getValue().equals("") && fingerprintEmployee != null) {
                                                    // Clock the employee
                                                    handler.post(new Runnable() {

                                                        /**
                                                         * Run the clock method from the main thread
                                                         */
                                                        @Override
                                                        public void run() {
                                                            clock();
                                                        }
                                                    });

                                                    return;
                                                }

                                                // Message failure
                                                handler.post(new Runnable() {
                                                    
                                                    // On failure the toast shows the stored message, and
                                                    // the lock and loading view set before the request
                                                    // are released.
                                                    @Override
                                                    public void run() {
                                                        showToast((String) msg.getValue());
                                                        lockClock = false;
                                                        hideClockLoading();
                                                    }
                                                });
                                            }
                                            
                                            // A network error releases the lock and the loading
                                            // view without any toast.
                                            @Override
                                            public void handleError(Exception e) {
                                                e.printStackTrace();

                                                handler.post(new Runnable() {
                                                    
                                                    @Override
                                                    public void run() {
                                                        lockClock = false;
                                                        hideClockLoading();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });

                                return;
                            }

                            // Local path. An id of 0 from zk.identify is treated as no match. On
                            // this path lockClock is not set until clock() itself runs.
                            int employeeId = zk.identify(templateBuffer);

                            if (employeeId == 0) {

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(getString(R.string.failed_to_clock));
                                    }
                                });

                                return;
                            }

                            // An id that is not in the local employee table ends here without a
                            // toast or a clock.
                            fingerprintEmployee = db.employeeDao().getEmployeeById(employeeId);

                            if (fingerprintEmployee != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        clock();
                                    }
                                });
                            }
                        }

                        // A capture error only logs and calls zk.unInit.
                        @Override
                        public void captureError(FingerprintSensorException e) {
                            Log.d(TAG, "captureError()");

                            zk.unInit();
                        }

                        @Override
                        public void isConnected(boolean isConnected) {

                        }
                    });

                    // The init callback hides the status loader and shows the date and time, and
                    // the uninit callback reverses that. Both post to the handler, and the show
                    // and hide methods post once more themselves; the try blocks catch any
                    // exception those calls throw.
                    zk.setOnInitCallback(new Runnable() {

                        @Override
                        public void run() {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        hideDeviceStatusLoading();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });

                    zk.setOnUnInitCallback(new Runnable() {

                        @Override
                        public void run() {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        showDeviceStatusLoading();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }

        // The button only hides the keyboard. Searching already happens on every text change
        // through the watcher below.
        searchEmployeeB.setOnClickListener(new View.OnClickListener() {

            /**
             * Hide the keyboard when the search button is clicked
             * @param view
             */
            @Override
            public void onClick(View view) {
                hideKeyboard(getActivity(), searchEmployeeE);
            }
        });

        // Every edit starts a fresh updateEmployees search with the whole field text. An empty
        // field lists every employee again.
        searchEmployeeE.addTextChangedListener(new TextWatcher() {

            /**
             * Update the employee view with the search value
             * @param editable
             */
            @Override
            public void afterTextChanged(Editable editable) {
                updateEmployees(searchEmployeeE.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }
        });

        searchJobcodeB.setOnClickListener(new View.OnClickListener() {

            /**
             * Hide the keyboard when teh search button is clicked
             * @param view
             */
            @Override
            public void onClick(View view) {
                hideKeyboard(getActivity(), searchJobcodeE);
            }
        });

        // Every edit starts a fresh updateJobCodes search. An empty field restores the full job
        // code list with cleared descriptions.
        searchJobcodeE.addTextChangedListener(new TextWatcher() {

            /**
             * Update the jobcode view with the search value
             * @param editable
             */
            @Override
            public void afterTextChanged(Editable editable) {
                updateJobCodes(searchJobcodeE.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }
        });

        return view;
    }

    /**
     * Posts the change, so zk callbacks and background threads may call it. It undoes
     * showDeviceStatusLoading.
     */
    public void hideDeviceStatusLoading() {
        Log.d(TAG, "hideDeviceStatusLoading()");

        handler.post(new Runnable() {

            /**
             * Hide the loader and show the labels
             */
            @Override
            public void run() {
                deviceStatusLoader.setVisibility(View.GONE);
                timeLabel.setVisibility(View.VISIBLE);
                dateLabel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Posts the change, so it may be called from any thread. The date and time stay hidden until
     * hideDeviceStatusLoading runs.
     */
    public void showDeviceStatusLoading() {
        Log.d(TAG, "showDeviceStatusLoading()");

        handler.post(new Runnable() {

            /**
             * Show the loader and hide the labels
             */
            @Override
            public void run() {
                deviceStatusLoader.setVisibility(View.VISIBLE);
                timeLabel.setVisibility(View.GONE);
                dateLabel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Needs an activity to reach the input method service. A null view does nothing. The view's
     * window token tells the input method which window's keyboard to hide.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reloads the last clock list on a background thread and swaps the results into lastClockItems
     * on the main thread. clock() calls it after each stored clock, and updateContentContainer
     * calls it once.
     */
    public void updateLastClocks() {
        Log.d(TAG, "updateLastClocks()");

        AsyncTask.execute(new Runnable() {

            /**
             * Update the last clocks UI
             */
            @Override
            public void run() {
                // Only clocks whose employee exists locally are listed, each labeled with that
                // employee's string form. The shared list is only changed on the main thread.
                final List<Clock> found = new ArrayList<>();

                // Clocks keep the order getLastClocksOnDevice returns. Any clock whose employee is
                // not in the local table is left out of the list.
                List<Clock> lastClocksOnDevice = db.clockDao().getLastClocksOnDevice();

                for (Clock clock : lastClocksOnDevice) {
                    Employee employee = db.employeeDao().getEmployeeById(clock.getEmployeeId());

                    if (employee != null) {
                        // The employee's toString text is stored on the clock object for the
                        // adapter to show.
                        clock.setEmployeeString(employee.toString());

                        found.add(clock);
                    }
                }

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        lastClockItems.clear();
                        lastClockItems.addAll(found);
                        clockLastClockAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Posted to the main thread because updateEmployees calls this from a background thread.
     */
    public void setSelectedEmployeeLabel(final String txt) {
        Log.d(TAG, "setSelectedEmployeeLabel()");

        handler.post(new Runnable() {

            @Override
            public void run() {
                selectedEmployeeL.setText(txt);
            }
        });
    }

    /**
     * Posted to the main thread because updateJobCodes calls this from a background thread.
     */
    public void setSelectedJobCodeLabel(final String txt) {
        Log.d(TAG, "setSelectedJobCodeLabel()");

        handler.post(new Runnable() {

            @Override
            public void run() {
                selectedJobCodeL.setText(txt);
            }
        });
    }

    /**
     * Posted because drawFunctionKeys calls it from its background thread.
     */
    public void setSelectedClockDirectionLabel(final String txt) {
        Log.d(TAG, "setSelectedClockDirectionLabel()");

        handler.post(new Runnable() {

            @Override
            public void run() {
                selectedClockDirectionL.setText(txt);
            }
        });
    }

    /**
     * Animates one section body's layout height from startHeight to endHeight over 300 ms by
     * rewriting its LayoutParams on each frame. The layout is recorded as
     * lastAnimatedContentContainer even when it is collapsing, so the tap handlers reset it to
     * null after a collapse that should mean nothing is open. lockRightAnimation is set here and
     * cleared by whichever animation ends first when a collapse and an expand run together.
     */
    public void animateContentHeight(final ConstraintLayout layout, int startHeight, int endHeight) {
        Log.d(TAG, "animateContentHeight()");

        lastAnimatedContentContainer = layout;
        lockRightAnimation = true;

        // Animate the height of the container
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startHeight, endHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            /**
             * Update the height of the container
             * @param valueAnimator
             */
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // ofInt gives Integer values, and the height is set in pixels on each frame.
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();

                layoutParams.height = val;
                layout.setLayoutParams(layoutParams);
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {

            /**
             * Unlock the animation on animation ends
             * @param animation
             */
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                lockRightAnimation = false;
            }
        });

        valueAnimator.setDuration(CONTENT_CONTAINER_ANIM_TIME);
        valueAnimator.start();
    }

    /**
     * Loads the function keys off the main thread, inflates one hidden fab row per key, and posts
     * each row to index 0 of the fab container, so rows appear in the reverse of getAllDesc order.
     * The last key of the list becomes the default selection: it sets the direction label and,
     * with the fingerprint sensor on, the circle colours. An empty key list leaves
     * selectedFunctionKey null, and clock() then refuses with the invalid-key toast.
     */
    public void drawFunctionKeys() {
        Log.d(TAG, "drawFunctionKeys()");

        AsyncTask.execute(new Runnable() {

            /**
             * Draw the function keys UI
             */
            @Override
            public void run() {
                functionKeys = db.functionKeyDao().getAllDesc();
                clockFabItemRef = new ArrayList<>();

                for (final FunctionKey functionKey : functionKeys) {
                    // equals compares each key with the last element of the list to find the
                    // default.
                    if (functionKey.equals(functionKeys.get(functionKeys.size() - 1))) {
                        selectedFunctionKey = functionKey;

                        if (setting.isFingerprintSensor()) {
                            if (functionKey.getDirectionId() == 2) {
                                setCircleColor(RED);
                            } else {
                                setCircleColor(GREEN);
                            }
                        }

                        setSelectedClockDirectionLabel(functionKey.getDescription());
                    }

                    ConstraintLayout clockFabItem;

                    // Keys with direction id 2 get the red row layout, and all others get the
                    // standard row.
                    if (functionKey.getDirectionId() == 2) {
                        clockFabItem = (ConstraintLayout) inflater.inflate(R.layout.clock_fab_item_red, fabButtonContainer, false);
                    } else {
                        clockFabItem = (ConstraintLayout) inflater.inflate(R.layout.clock_fab_item, fabButtonContainer, false);
                    }

                    // The row's view id is set to the key's remote id.
                    clockFabItem.setId(functionKey.getRemoteId());
                    // Rows start hidden. animateFab makes them visible when the fan opens.
                    clockFabItem.setVisibility(View.GONE);

                    TextView functionKeyName = clockFabItem.findViewById(R.id.function_key_name);
                    FloatingActionButton functionKeyFab = clockFabItem.findViewById(R.id.function_key_fab_button);

                    functionKeyName.setText(functionKey.getDescription());

                    functionKeyFab.setOnClickListener(new View.OnClickListener() {

                        /**
                         * If the fingerprint device is active, then set the color, if not then clock
                         * the employee.
                         * @param view
                         */
                        @Override
                        public void onClick(View view) {
                            // Tapping a key selects it and closes the fan. With the fingerprint
                            // sensor on, the key only sets the direction and colour for the next
                            // finger read. Otherwise the tap clocks at once unless a clock is
                            // already running.
                            selectedFunctionKey = functionKey;
                            animateFab();

                            if (setting.isFingerprintSensor()) {
                                if (functionKey.getDirectionId() == 2) {
                                    setCircleColor(RED);
                                } else {
                                    setCircleColor(GREEN);
                                }

                                setSelectedClockDirectionLabel(functionKey.getDescription());
                            } else if (!lockClock) {
                                clock();
                            }
                        }
                    });

                    handler.post(new Runnable() {

                        /**
                         * Add a view to the fab container
                         */
                        @Override
                        public void run() {
                            // Index 0 places each newly posted row above the rows added before it.
                            fabButtonContainer.addView(clockFabItem, 0);
                        }
                    });

                    // The reference list gets rows in key order on the background thread, while
                    // the view additions wait in the handler queue.
                    clockFabItemRef.add(clockFabItem);
                }
            }
        });
    }

    /**
     * Opens or closes the fan. Closing plays fab_close on each row and hides the row when that
     * animation ends. Opening shows each row and plays the shared fabOpen animation. With the
     * fingerprint sensor on, the fan opens only once zk.isInit is true but may always close. A
     * running clock blocks both directions.
     */
    private void animateFab() {
        Log.d(TAG, "animateFab()");

        if (lockClock) {
            Log.d(TAG, "lockClock");

            return;
        }

        if (!setting.isFingerprintSensor() || clockFabOpen || zk.isInit()) {
            for (final ConstraintLayout clockFabButton : clockFabItemRef) {
                if (clockFabOpen) {
                    // Each row gets its own close animation, because each needs a listener that
                    // hides that particular row.
                    Animation fabClose = AnimationUtils.loadAnimation(this.getContext(), R.anim.fab_close);
                    fabClose.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            clockFabButton.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    clockFabButton.startAnimation(fabClose);
                    // Closing rows stop taking clicks at once, although they stay visible until
                    // their animation ends.
                    clockFabButton.setClickable(false);
                } else {
                    clockFabButton.setVisibility(View.VISIBLE);
                    clockFabButton.startAnimation(fabOpen);
                    clockFabButton.setClickable(true);
                }
            }

            // Flipped after all rows are handled, so every row in the loop sees the same state.
            clockFabOpen = !clockFabOpen;
        }
    }

    /**
     * Starts the time updater, location updates when the setting asks for them, zk when the
     * fingerprint sensor is on, and the camera. onPause stops the same set.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Attach the timeUpdater
        this.timeUpdater.start();

        if (setting.isLocationSensor()) {
            // Attach the location update task and set the location object
            checkLocation();
        }

        if (setting.isFingerprintSensor()) {
            zk.start();
        }

        startCamera();
    }

    /**
     * Stops everything onResume started, so the time, location, zk and camera work only while the
     * fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();

        this.timeUpdater.stop();

        if (setting.isLocationSensor()) {
            stopLocation();
        }

        if (setting.isFingerprintSensor()) {
            zk.stop();
        }

        stopCamera();
    }

    /**
     * Stops the preview, detaches the preview callback and releases the camera. Setting the field
     * to null makes a repeated call do nothing. It has no effect when camera support is off.
     */
    private void stopCamera() {
        if (setting.isCameraSupport()) {
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Requests the camera permission when it is missing, then asks CommonCamera for the active
     * facing at once. A null camera leaves the preview area unchanged.
     */
    private void startCamera() {
        if (setting.isCameraSupport()) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
            }

            camera = CommonCamera.getCamera(activeCamera);

            if (camera != null) {
                cameraSurfaceView = new CameraSurfaceView(getContext(), camera);

                // The old preview surface is removed before the new one is added, so only one
                // surface is ever in the frame.
                cameraPreview.removeAllViews();
                cameraPreview.addView(cameraSurfaceView);
            }
        }
    }

    /**
     * The old camera must be released before the other facing is opened. Any facing value other
     * than back switches to back.
     */
    private void swapCamera() {
        stopCamera();

        if (activeCamera == Camera.CameraInfo.CAMERA_FACING_BACK) {
            activeCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            activeCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
        }

        startCamera();
    }

    /**
     * Posted so that clock() worker threads can call it. It releases the camera and opens a fresh
     * one after each clock attempt.
     */
    private void resetCamera() {
        Log.d(TAG, "resetCamera()");

        handler.post(new Runnable() {

            @Override
            public void run() {
                stopCamera();
                // A clock that ends after the screen paused leaves the camera to onResume.
                if (isResumed()) {
                    startCamera();
                }
            }
        });
    }

    /**
     * Gets the LocationManager, asks for fine location permission when it is missing, and starts
     * updates when GPS is on. When GPS is off it shows a dialog that offers the location settings
     * and starts nothing. The permission request does not wait for an answer.
     */
    private void checkLocation() {
        Log.d(TAG, "checkLocation()");

        locationManager = (LocationManager) this.getContext().getSystemService(Context.LOCATION_SERVICE);

        try {
            if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3213);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog alertDialog = new AlertDialog.Builder(this.getContext()).create();

            alertDialog.setTitle(getString(R.string.location_needed));
            alertDialog.setMessage(getString(R.string.change_location_settings));

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes),
                    new DialogInterface.OnClickListener() {

                        /**
                         * Open the location settings
                         * @param dialog
                         * @param which
                         */
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system location settings. onProviderEnabled starts updates
                            // once a provider is turned on.
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no),
                    new DialogInterface.OnClickListener() {

                        /**
                         * Cancel the dialog
                         * @param dialog
                         * @param which
                         */
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.show();
        } else {
            startLocation();
        }
    }

    /**
     * Registers this fragment for network updates when that provider is on and seeds location from
     * its last known fix. GPS is registered only when no network fix was found. So network on with
     * a cached fix uses the network provider only, while network on without a cached fix and GPS
     * on registers both providers. A missing permission raises SecurityException, which is only
     * logged.
     */
    public void startLocation() {
        Log.d(TAG, "startLocation()");

        if (locationManager == null) {
            return;
        }

        try {
            Location gpsLocation = null, networkLocation = null;
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (networkEnabled) {

                // get location from network provider
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_INTERVAL, 1, this);
                // location is overwritten even when the network has no cached fix. A null value
                // here is what lets the GPS branch run.
                networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                location = networkLocation;

                if (networkLocation != null) {
                    onLocationChanged(networkLocation);
                }
            }

            if (gpsEnabled && location == null) {

                // get location from gps
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_INTERVAL, 1, this);
                gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                location = gpsLocation;

                if (gpsLocation != null) {
                    onLocationChanged(gpsLocation);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early when checkLocation never ran. removeUpdates unregisters this listener from
     * every provider it was registered with.
     */
    public void stopLocation() {
        Log.d(TAG, "stopLocation()");

        if (locationManager == null) {
            return;
        }

        locationManager.removeUpdates(this);
    }
    
    /**
     * Gives each circle an angle and a colour and starts an endless rotation: the outer circle
     * turns 360° clockwise every 9 s, the bottom circle counter-clockwise every 8 s, and the inner
     * circle clockwise every 10 s. Because the periods differ, the circles drift against each
     * other.
     */
    public void setUpCircleAnimation() {
        Log.d(TAG, "setUpCircleAnimation");

        long periodTime = 9000;

        this.mostOuterCircle.setAngle(120);
        this.mostOuterCircle.paint.setColor(this.getContext().getResources().getColor(R.color.fab_dark_green));

        ObjectAnimator rotation = ObjectAnimator.ofFloat(this.mostOuterCircle, "rotation", 360);
        rotation.setDuration(periodTime);
        // With RESTART each turn jumps from 360 back to 0 degrees, which looks the same, so the
        // rotation appears continuous.
        rotation.setRepeatMode(ObjectAnimator.RESTART);
        rotation.setRepeatCount(ObjectAnimator.INFINITE);
        rotation.start();

        this.bottomCircleView.setAngle(270);
        this.bottomCircleView.paint.setColor(this.getContext().getResources().getColor(R.color.fab_dark_red));
        rotation = ObjectAnimator.ofFloat(this.bottomCircleView, "rotation", -360);
        rotation.setDuration(8000);
        rotation.setRepeatMode(ObjectAnimator.RESTART);
        rotation.setRepeatCount(ObjectAnimator.INFINITE);
        rotation.start();

        this.innerCircleView.setAngle(250);
        this.innerCircleView.paint.setColor(this.getContext().getResources().getColor(R.color.primaryColor));
        rotation = ObjectAnimator.ofFloat(this.innerCircleView, "rotation", 360);
        rotation.setDuration(10000);
        rotation.setRepeatMode(ObjectAnimator.RESTART);
        rotation.setRepeatCount(ObjectAnimator.INFINITE);
        rotation.start();
    }

    /**
     * Posts the colour change so it can be called from the background thread in drawFunctionKeys.
     * invalidate makes the three circles redraw with their new paint colours.
     */
    public void setCircleColor(final int redOrGreen) {
        Log.d(TAG, "setCircleColor()");

        handler.post(new Runnable() {

            @Override
            public void run() {
                if (redOrGreen == RED) {
                    mostOuterCircle.paint.setColor(getContext().getResources().getColor(R.color.fab_red));
                    bottomCircleView.paint.setColor(getContext().getResources().getColor(R.color.fab_dark_red));
                    innerCircleView.paint.setColor(getContext().getResources().getColor(R.color.red));
                } else {
                    mostOuterCircle.paint.setColor(getContext().getResources().getColor(R.color.fab_dark_green));
                    bottomCircleView.paint.setColor(getContext().getResources().getColor(R.color.fab_darkest_green));
                    innerCircleView.paint.setColor(getContext().getResources().getColor(R.color.fab_green));
                }

                mostOuterCircle.invalidate();
                bottomCircleView.invalidate();
                innerCircleView.invalidate();
            }
        });
    }

    /**
     * Runs the stored callback after super.onStart, each time the fragment starts.
     */
    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();

        if (this.onStartCallback != null) {
            this.onStartCallback.run();
        }
    }

    /**
     * Collapses every section body to height 0, shows or hides each section from the setting while
     * counting the visible ones, and then reloads employees, job codes and last clocks. The
     * employee section appears only with multiple employees allowed, the fingerprint sensor off,
     * and camera with facial recognition not both on. When no section is visible, the options
     * button is hidden.
     */
    public void updateContentContainer() {
        Log.d(TAG, "updateContentContainer()");

        // visibleSectionCount counts the visible sections. The section tap handlers multiply it by the
        // header height to size an expanded section.
        visibleSectionCount = 0;
        // The bodies start collapsed, and a header tap expands one of them to
        // contentContainerHeight.
        setContentHeight(employeeContentContainer, 0);
        setContentHeight(jobcodeContentContainer, 0);
        setContentHeight(commentContentContainer, 0);
        setContentHeight(lastClockContentContainer, 0);

        if (setting.isMultipleEmployees() && !setting.isFingerprintSensor()) {
            if (setting.isCameraSupport() && setting.isFacialRecognition()) {
                employeeContainer.setVisibility(View.GONE);
                employeeContentContainer.setVisibility(View.GONE);
            } else {
                employeeContainer.setVisibility(View.VISIBLE);
                employeeContentContainer.setVisibility(View.VISIBLE);

                visibleSectionCount++;
            }
        } else {
            employeeContainer.setVisibility(View.GONE);
            employeeContentContainer.setVisibility(View.GONE);
        }

        if (setting.isJobcodeSupport()) {
            jobcodeContainer.setVisibility(View.VISIBLE);
            jobcodeContentContainer.setVisibility(View.VISIBLE);
            selectedJobCodeL.setVisibility(View.VISIBLE);

            visibleSectionCount++;
        } else {
            jobcodeContainer.setVisibility(View.GONE);
            jobcodeContentContainer.setVisibility(View.GONE);
            selectedJobCodeL.setVisibility(View.GONE);
        }

        if (setting.isClockComment()) {
            commentContainer.setVisibility(View.VISIBLE);
            commentContentContainer.setVisibility(View.VISIBLE);

            visibleSectionCount++;
        } else {
            commentContainer.setVisibility(View.GONE);
            commentContentContainer.setVisibility(View.GONE);
        }

        if (setting.isDisplayLastClock()) {
            lastClocksContainer.setVisibility(View.VISIBLE);
            lastClockContentContainer.setVisibility(View.VISIBLE);

            visibleSectionCount++;
        } else {
            lastClocksContainer.setVisibility(View.GONE);
            lastClockContentContainer.setVisibility(View.GONE);
        }

        // The camera preview and the swap button follow camera support alone, apart from the
        // sections.
        if (setting.isCameraSupport()) {
            cameraPreview.setVisibility(View.VISIBLE);
            swapCameraI.setVisibility(View.VISIBLE);
        } else {
            cameraPreview.setVisibility(View.GONE);
            swapCameraI.setVisibility(View.GONE);
        }

        if (visibleSectionCount == 0) {
            optionsBtnContainer.setVisibility(View.GONE);
        }

        // A null search lists everything and selects the first employee and job code.
        updateEmployees(null);
        updateJobCodes(null);
        updateLastClocks();
    }

    /**
     * A non-empty search text is wrapped in % signs and passed to getEmployeesSearch. Null or
     * empty text loads all employees instead. The first result becomes selectedEmployee and its
     * label is set, replacing any earlier selection. An empty result keeps the previous selection
     * and label.
     */
    private void updateEmployees(final String search) {
        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                // The list shared with the adapter is cleared and refilled on the main thread,
                // together with the adapter's notification.
                final List<Employee> filterEmployee = new ArrayList<>();
                List<Employee> allEmployees;
                boolean first = true;

                if (search != null && !search.equals(null) && !search.equals("")) {
                    allEmployees = db.employeeDao().getEmployeesSearch("%" + search + "%");
                } else {
                    allEmployees = db.employeeDao().getAll();
                }

                for (Employee employee : allEmployees) {
                    filterEmployee.add(employee);

                    // With results A, B and C, A clears first and becomes selected. B and C are
                    // skipped because selectedEmployee is no longer null.
                    if (selectedEmployee == null || first) {
                        first = false;
                        selectedEmployee = employee;

                        String pinOrExportCode = employee.getEmployeePin();

                        // Uses the same code choice as the row click: 1 for the export code, 3 for
                        // pin and export code, and anything else for the pin.
                        if (setting.getEmployeePinOrExportCode() == 1) {
                            pinOrExportCode = employee.getEmployeeExportCode();
                        } else if (setting.getEmployeePinOrExportCode() == 3) {
                            pinOrExportCode = employee.getEmployeePin() + "-" + employee.getEmployeeExportCode();
                        }

                        setSelectedEmployeeLabel("(" + pinOrExportCode + ") " + employee.getEmployeeFullname());
                    }
                }

                // The list shared with the adapter is replaced on the main thread, together with
                // the unselect, reset and notify calls.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        employeeItems.clear();
                        employeeItems.addAll(filterEmployee);
                        // unselectAll and resetFirstTime run before notifyDataSetChanged, so the
                        // adapter is redrawn with no row highlighted.
                        clockEmployeeAdapter.unselectAll();
                        clockEmployeeAdapter.resetFirstTime();
                        clockEmployeeAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Returns the code followed, depth first, by every descendant that getJobCodesByParentJobcode
     * finds. The top code's description is set to the given prefix and each descendant's to "(S)".
     * For example, match P with children C1 and C2, where C1 has child G, gives P, C1, G, C2, with
     * "(S)" on the last three.
     */
    private List<JobCode> getJobCodesRecursiveSearch(JobCode jobcode, String prefix) {
        List<JobCode> jobCodes = new ArrayList<>();

        jobcode.setJobDescription(prefix);
        jobCodes.add(jobcode);
        List<JobCode> jobcodesChildren = this.db.jobCodeDao().getJobCodesByParentJobcode(jobcode.getJobcode());

        // A code with no children returns a list holding only itself.
        if (jobcodesChildren.size() == 0) {
            return jobCodes;
        }

        for (JobCode jobCode : jobcodesChildren) {
            jobCodes.addAll(this.getJobCodesRecursiveSearch(jobCode, "(S)"));
        }

        return jobCodes;
    }

    /**
     * Loads job codes on a background thread and swaps them into jobcodeItems on the main thread.
     * The first result becomes selectedJobCode, using the same rule as updateEmployees.
     */
    private void updateJobCodes(final String search) {
        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                final List<JobCode> found = new ArrayList<>();

                List<JobCode> allJobCodes = new ArrayList<>();
                boolean first = true;

                // With search text, each matching code is expanded with its descendants, so a code
                // appears twice when both it and its parent match.
                if (search != null && !search.equals(null) && !search.equals("")) {
                    List<JobCode> jobCodes = db.jobCodeDao().getJobcodesSearch("%" + search + "%");

                    for (JobCode jobCode : jobCodes) {
                        allJobCodes.addAll(getJobCodesRecursiveSearch(jobCode, ""));
                    }
                } else {
                    // Without a search every code is shown flat, and its description is cleared so
                    // no "(S)" mark appears.
                    allJobCodes = db.jobCodeDao().getAll();

                    for (JobCode jobCode : allJobCodes) {
                        jobCode.setJobDescription("");
                    }
                }

                for (JobCode jobCode : allJobCodes) {
                    found.add(jobCode);

                    // The first result always replaces the selection and the label. An empty
                    // result keeps the previous job code.
                    if (selectedJobCode == null || first) {
                        first = false;
                        selectedJobCode = jobCode;
                        setSelectedJobCodeLabel(jobCode.getJobcode() + " - " + jobCode.getJobName());
                    }
                }

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        jobcodeItems.clear();
                        jobcodeItems.addAll(found);
                        clockJobCodeAdapter.unselectAll();
                        clockJobCodeAdapter.resetFirstTime();
                        clockJobCodeAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread. It sets the lock and the loading view, builds a Clock stamped with
     * the current time in seconds, and checks the employee, function key, job code, location,
     * comment, camera and geofence settings in that order. Each failed check shows a toast, clears
     * the lock and hides the loading view. The remaining steps run on a new worker thread.
     */
    private void clock() {
        Log.d(TAG, "clock()");

        lockClock = true;
        showClockLoading();

        final Clock clock = new Clock();

        // Milliseconds divided by 1000 with integer division. For example, 1,700,000,000,123 ms
        // becomes 1,700,000,000 s.
        clock.setClocked(System.currentTimeMillis() / 1000);

        // Get the current employee id
        if (setting.isFingerprintSensor()) {
            if (fingerprintEmployee == null) {
                showToast(getString(R.string.no_employee_recognized));
                lockClock = false;
                hideClockLoading();

                return;
            } else {
                clock.setEmployeeId(fingerprintEmployee.getRemoteId());
            }
        } else if (setting.isMultipleEmployees()) {
            if (selectedEmployee == null) {
                showToast(getString(R.string.select_employee));
                lockClock = false;
                hideClockLoading();

                return;
            } else {
                clock.setEmployeeId(this.selectedEmployee.getRemoteId());
            }
        } else if (!setting.isMultipleEmployees()) {
            clock.setEmployeeId(CommonShared.getEmployeeApiKey(getContext()).getEmployeeId());
        }

        // An employee id of 0 is refused whichever source supplied it. With face recognition this
        // id is later replaced by the server's answer, but it still has to be non-zero to get past
        // this point.
        if (clock.getEmployeeId() == 0) {
            showToast(getString(R.string.invalid_employee));
            lockClock = false;
            hideClockLoading();

            return;
        }

        // The direction and key value come from the chosen function key. Without one, no clock is
        // made.
        if (selectedFunctionKey != null) {
            clock.setDirection(selectedFunctionKey.getDirectionId());
            clock.setFunctionKey(selectedFunctionKey.getFunctionKey());
        } else {
            showToast(getString(R.string.invalid_function_key));
            lockClock = false;
            hideClockLoading();

            return;
        }

        if (this.setting.isJobcodeSupport()) {
            if (selectedJobCode == null) {
                showToast(getString(R.string.select_jobcode));
                lockClock = false;
                hideClockLoading();

                return;
            } else {
                clock.setJobcode(selectedJobCode.getJobcode());
            }
        }

        // The coordinates are copied before the mock check, but a fix from a mock provider still
        // stops the clock.
        if (setting.isLocationSensor()) {
            if (location == null) {
                showToast(getString(R.string.location_not_found));
                lockClock = false;
                hideClockLoading();

                return;
            } else {
                clock.setLat(location.getLatitude());
                clock.setLng(location.getLongitude());

                if (location.isFromMockProvider()) {
                    showToast(getString(R.string.mock_location_setting));
                    lockClock = false;
                    hideClockLoading();

                    return;
                }
            }
        }

        // An empty comment is refused when comments are required. Whitespace-only text passes this
        // check.
        if (this.setting.isClockComment()) {
            if (clockCommentE.getText().toString().equals("")) {
                showToast(getString(R.string.enter_comment));
                lockClock = false;
                hideClockLoading();

                return;
            } else {
                clock.setClockComment(clockCommentE.getText().toString());
            }
        }

        // Polled by the worker thread. It stays true until the picture callback has stored the
        // bytes.
        final ReferenceObject waitForCam = new ReferenceObject(false);

        if (setting.isCameraSupport()) {
            waitForCam.setValue(true);

            if (camera != null) {
                camera.takePicture(null, null, new Camera.PictureCallback() {

                    // Delivers the JPEG bytes on the main thread. Clearing the flag releases the
                    // worker thread's first wait loop.
                    @Override
                    public void onPictureTaken(byte[] bytes, Camera camera) {
                        pictureBytes = bytes;
                        waitForCam.setValue(false);
                    }
                });
            } else {
                // With no open camera, a new one is requested and the clock is abandoned.
                resetCamera();
                showToast(getString(R.string.unable_to_take_picture));
                hideClockLoading();
                lockClock = false;

                return;
            }
        }

        // Manual geofence clocking needs the location sensor. Without it the clock is refused
        // before any thread starts.
        if (setting.isGeofencing() && setting.isManualGeofenceClocking()) {
            if (!setting.isLocationSensor()) {
                resetCamera();
                showToast(getString(R.string.activate_location_setting_for_manual));
                hideClockLoading();
                lockClock = false;

                return;
            }
        }

        // Run the remaining logic in a new thread
        new Thread(new Runnable() {

            // Worker thread. It waits for the photo, encodes it, looks up a geofence, runs face
            // recognition, asks about a duplicate direction, then stores and uploads the clock.
            // Each wait polls a ReferenceObject flag that a callback clears, and every exit
            // releases lockClock and resets the camera.
            @Override
            public void run() {
                // Checks the flag every 100 ms. Without camera support the flag was never set, so
                // the loop ends at once.
                while ((Boolean) waitForCam.getValue()) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                String clockImage = "";

                // Convert to image if necessary
                if (setting.isCameraSupport()) {
                    // Without picture bytes the clock is abandoned: a toast is shown, the camera
                    // is reset, the loading view is hidden and the lock is released.
                    if (pictureBytes == null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                showToast(getString(R.string.unable_to_take_picture));
                            }
                        });

                        resetCamera();
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                hideClockLoading();
                            }
                        });
                        lockClock = false;

                        return;
                    }

                    // The picture is decoded, scaled by BitmapHandler with 360 as its size
                    // argument, and encoded as base64 JPEG at quality 50. The same string goes
                    // into the clock and into the face recognition request.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(pictureBytes, 0, pictureBytes.length);
                    bitmap = BitmapHandler.scaleDown(bitmap, 360, true);
                    clockImage = BitmapHandler.encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 50);
                    clock.setClockImage(clockImage);
                }

                // "0" stands for no geofence. It stays "0" unless the server returns one.
                final ReferenceObject geofenceId = new ReferenceObject("0");
                final ReferenceObject waitForManualGeofence = new ReferenceObject(false);

                if (setting.isLocationSensor() && setting.isGeofencing() && setting.isManualGeofenceClocking()) {
                    waitForManualGeofence.setValue(true);

                    // Only sent when the location sensor, geofencing and manual geofence clocking
                    // are all on. The latitude and longitude are sent as strings built from the
                    // doubles.
                    api.geofence(CommonShared.getEmployeeApiKey(getContext()).getApiKey(), clock.getEmployeeId(), clock.getClocked(),
                        clock.getLat() + "", clock.getLng() + "", new ResponseHandler() {

                        // Every path clears waitForManualGeofence, so the worker's wait loop ends
                        // whether the lookup succeeded, found nothing or failed to parse.
                        @Override
                        public void handleResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                if (!jsonObject.getBoolean("success")) {
                                    Log.d(TAG, "No geofence triggered with current location.");
                                    waitForManualGeofence.setValue(false);

                                    return;
                                }

                                // Only the first entry's geofence_id is used. An empty data array
                                // leaves "0".
                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                if (jsonArray.length() > 0) {
                                    jsonArray.getJSONObject(0);

                                    JSONObject geofenceObj = jsonArray.getJSONObject(0);

                                    geofenceId.setValue(geofenceObj.getString("geofence_id"));
                                }

                                waitForManualGeofence.setValue(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                                waitForManualGeofence.setValue(false);
                            }
                        }

                        @Override
                        public void handleError(Exception e) {
                            Log.d(TAG, "Internet issue");
                            waitForManualGeofence.setValue(false);
                        }
                    });
                }

                // Without a geofence request the flag stays false and the loop is skipped.
                while ((Boolean) waitForManualGeofence.getValue()) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The clock proceeds when manual geofence clocking is not in force or a geofence
                // was found. Otherwise it drops to the not-in-geofence toast at the end. For
                // example, with all three settings on and no data from the server, the id stays
                // "0" and the check fails.
                if (!setting.isLocationSensor() || !setting.isGeofencing() || !setting.isManualGeofenceClocking() ||
                        Integer.parseInt((String) geofenceId.getValue()) != 0) {
                    // Stored as a long. It is 0 whenever no geofence applies.
                    clock.setGeofenceId(Long.parseLong((String) geofenceId.getValue()));
                    final ReferenceObject waitForFacialRecognition = new ReferenceObject(false);
                    // Defaults to true, so without face recognition the later success check
                    // passes.
                    final ReferenceObject faceRecSuccess = new ReferenceObject(true);

                    if (setting.isCameraSupport() && setting.isFacialRecognition() && setting.getFaceSetId() != 0) {
                        waitForFacialRecognition.setValue(true);
                        faceRecSuccess.setValue(false);

                        // Angle string sent with the image: "90" for the front camera and "270"
                        // for the back camera.
                        String angle = "90";

                        if (activeCamera == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            angle = "270";
                        }

                        ErsApi.getInstance(getContext()).recognize(CommonShared.getEmployeeApiKey(getContext()).getApiKey(), setting.faceSetId,
                                clockImage, angle, new ResponseHandler() {

                            // Every branch clears waitForFacialRecognition. Only a response with
                            // success true and a non-zero employee_id sets faceRecSuccess.
                            @Override
                            public void handleResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    if (!jsonObject.getBoolean("success")) {
                                        Log.d(TAG, "Success is false.");
                                        waitForFacialRecognition.setValue(false);

                                        return;
                                    }

                                    // A non-zero employee_id replaces the employee chosen before,
                                    // so the server's answer decides who is clocked.
                                    int employeeId = jsonObject.getInt("employee_id");

                                    if (employeeId == 0) {
                                        Log.d(TAG, "Employee id is empty.");
                                        waitForFacialRecognition.setValue(false);

                                        return;
                                    }

                                    clock.setEmployeeId(employeeId);
                                    faceRecSuccess.setValue(true);
                                    waitForFacialRecognition.setValue(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    waitForFacialRecognition.setValue(false);
                                }
                            }

                            @Override
                            public void handleError(Exception e) {
                                Log.d(TAG, "Facial recognition post error.");
                                e.printStackTrace();
                                waitForFacialRecognition.setValue(false);
                            }
                        });
                    }

                    // Polls every 500 ms until the recognition callback clears the flag.
                    while ((Boolean) waitForFacialRecognition.getValue()) {
                        Log.d(TAG, "Waiting for facial recognition.");
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The same condition as the request, so a failed or empty recognition abandons
                    // the clock and clears the comment.
                    if (setting.isCameraSupport() && setting.isFacialRecognition() && setting.getFaceSetId() != 0) {
                        if (!(Boolean) faceRecSuccess.getValue()) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    hideClockLoading();
                                    showToast("Failed to recognize employee");
                                }
                            });

                            clearComment();
                            resetCamera();
                            lockClock = false;

                            return;
                        }
                    }

                    // addClock stays true unless the user discards the clock. duplicateWait holds
                    // the worker until the question is answered or none is needed.
                    final ReferenceObject addClock = new ReferenceObject(true);
                    final ReferenceObject duplicateWait = new ReferenceObject(true);

                    // A clock in the same direction as the employee's last stored clock asks for
                    // confirmation. For example, last direction 1 and new direction 1 shows the
                    // dialog, while new direction 2 skips it.
                    Clock lastClock = db.clockDao().getLastClockForEmployee(clock.getEmployeeId());

                    if (lastClock != null && lastClock.getDirection() == clock.getDirection()) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();

                                alertDialog.setTitle(getString(R.string.duplcaite_clock));
                                // The dialog cannot be cancelled, so the worker waits until Yes or
                                // No is pressed.
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage(getString(R.string.keep_duplicate_clock));

                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {

                                    /**
                                     * Keep the duplicate clock
                                     * @param dialog
                                     * @param which
                                     */
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        duplicateWait.setValue(false);
                                    }
                                });

                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no),
                                        new DialogInterface.OnClickListener() {

                                    /**
                                     * Discard the duplicate clock
                                     * @param dialog
                                     * @param which
                                     */
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        duplicateWait.setValue(false);
                                        addClock.setValue(false);
                                    }
                                });

                                alertDialog.show();
                            }
                        });
                    } else {
                        duplicateWait.setValue(false);
                    }

                    while ((Boolean) duplicateWait.getValue()) {
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // No on the duplicate dialog abandons the clock with a discarded toast. The
                    // comment is cleared and the camera is reset.
                    if (!(Boolean) addClock.getValue()) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                hideClockLoading();
                                showToast(getString(R.string.clock_discarded));
                            }
                        });

                        clearComment();
                        resetCamera();
                        lockClock = false;

                        return;
                    }

                    // The clock is stored locally before the upload. Only a response with success
                    // true marks that row processed, so a failed or unclear upload leaves it
                    // unprocessed.
                    final long localId = db.clockDao().insert(clock);

                    api.clock(CommonShared.getEmployeeApiKey(getContext()).getApiKey(), clock, new ResponseHandler() {

                        /**
                         * Mark the clock as processed locally once the server accepted it
                         * @param response
                         */
                        @Override
                        public void handleResponse(String response) {
                            try {
                                if (new JSONObject(response).getBoolean("success")) {
                                    db.clockDao().updateProcessed(localId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        /**
                         * Log the stack trace
                         * @param exception
                         */
                        @Override
                        public void handleError(Exception exception) {
                            exception.printStackTrace();
                        }
                    });

                    // Fetch the employee for display
                    final Employee clockedEmployeeForDisplay = db.employeeDao().getEmployeeById(clock.getEmployeeId());

                    // The employee is looked up after the upload starts, using the final id, which
                    // may have come from face recognition. The success toast and the hiding of the
                    // loading view happen only when that employee is in the local table.
                    if (clockedEmployeeForDisplay != null) {
                        handler.post(new Runnable() {

                            /**
                             * Hide clock loading and display a toast
                             * indicating what employee was added
                             */
                            @Override
                            public void run() {
                                hideClockLoading();

                                String pinOrExportCode = clockedEmployeeForDisplay.getEmployeePin();

                                // Uses the same code choice as the labels: 1 for the export code,
                                // 3 for pin and export code, and anything else for the pin.
                                if (setting.getEmployeePinOrExportCode() == 1) {
                                    pinOrExportCode = clockedEmployeeForDisplay.getEmployeeExportCode();
                                } else if (setting.getEmployeePinOrExportCode() == 3) {
                                    pinOrExportCode = clockedEmployeeForDisplay.getEmployeePin() + "-" + clockedEmployeeForDisplay.getEmployeeExportCode();
                                }

                                showToast(getString(R.string.clock_added_successfully) + " for [" + pinOrExportCode + "] " +
                                        clockedEmployeeForDisplay.getEmployeeFullname());
                            }
                        });
                    }

                    // This cleanup runs whether or not the employee was found. updateLastClocks
                    // then reloads the list with the new clock.
                    clearComment();
                    resetCamera();
                    lockClock = false;

                    // Update the recycler view with last clocks
                    updateLastClocks();

                    return;
                }

                // Reached only when manual geofence clocking is required and no geofence id came
                // back.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        hideClockLoading();
                        showToast(getString(R.string.not_in_valid_geofence));
                    }
                });

                clearComment();
                resetCamera();
                lockClock = false;
            }
        }).start();
    }

    /**
     * Posted so the clock worker thread can clear the comment field.
     */
    private void clearComment() {
        Log.d(TAG, "clearComment()");

        handler.post(new Runnable() {

            @Override
            public void run() {
                clockCommentE.setText("");
            }
        });
    }

    /**
     * Changes the views directly, so callers must be on the main thread. The online verification
     * path posts its call for that reason.
     */
    private void showClockLoading() {
        Log.d(TAG, "showClockLoading()");

        clockLoadingI.setVisibility(View.VISIBLE);
        timeLabel.setVisibility(View.GONE);
        dateLabel.setVisibility(View.GONE);
    }

    /**
     * Posted so that worker threads and response handlers can call it. It undoes showClockLoading.
     */
    private void hideClockLoading() {
        Log.d(TAG, "hideClockLoading()");

        handler.post(new Runnable() {

            @Override
            public void run() {
                clockLoadingI.setVisibility(View.GONE);
                timeLabel.setVisibility(View.VISIBLE);
                dateLabel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sets a fixed pixel height without animation. updateContentContainer uses it to collapse
     * every body to 0.
     */
    public void setContentHeight(ConstraintLayout layout, int height) {
        Log.d(TAG, "setContentHeight");

        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();

        layoutParams.height = height;
        layout.setLayoutParams(layoutParams);
    }

    /**
     * Opens or closes the side panel. It animates the panel width between 0 and the main view
     * width minus 250 px, rotates the options button to -90° or back to 0°, and fades the main
     * view out or in. For example, a 1080 px wide main view opens the panel to 830 px. The
     * callback runs after the width animation ends.
     */
    public void toggleContentContainer(final Runnable onAnimationEnd) {
        Log.d(TAG, "toggleContentContainer()");

        hideKeyboard(this.getActivity(), clockCommentE);

        // Lock to prevent multiple trigger of animation before animation ends
        if (leftAnimationLock) {
            return;
        }

        // The lock is taken before any animation starts and is released in the width animation's
        // end listener.
        leftAnimationLock = true;

        // Calculate to open contentContainer;
        int endWidthContentContainer = mainView.getWidth() - 250,
                startWidthContentContainer = 0,
                endRotation = -90,
                endMainViewAlpha = 0;

        // Closing reverses the width range and fades the main view back to alpha 1.
        if (contentContainerOpen) {
            endWidthContentContainer = 0;
            startWidthContentContainer = mainView.getWidth() - 250;
            endRotation = 0;
            endMainViewAlpha = 1;
        }

        // Optionbtnanimation
        ObjectAnimator optionsBtnAnimator = ObjectAnimator.ofFloat(this.optionsBtnContainer, "rotation", endRotation);
        // Allow rotate around middle
        this.optionsBtnContainer.setPivotX(this.optionsBtnContainer.getWidth() - (this.optionsImage.getWidth() / 2));
        this.optionsBtnContainer.setPivotY(this.optionsBtnContainer.getHeight() - (this.optionsImage.getHeight() / 2));
        optionsBtnAnimator.setDuration(CONTENT_CONTAINER_ANIM_TIME);
        optionsBtnAnimator.start();

        // Fade the mainview
        this.mainView.setVisibility(View.VISIBLE);
        // The main view is made visible first, so the fade-in while closing can be seen.
        ObjectAnimator mainViewAlphaAnimator = ObjectAnimator.ofFloat(this.mainView, "alpha", endMainViewAlpha);
        mainViewAlphaAnimator.setDuration(CONTENT_CONTAINER_ANIM_TIME / 2);

        mainViewAlphaAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // contentContainerOpen still holds the old state here, because the 150 ms fade
                // ends before the 300 ms width animation flips it. False therefore means the panel
                // is opening, and the main view is removed from the layout.
                if (!contentContainerOpen) {
                    mainView.setVisibility(View.GONE);
                }
            }
        });

        mainViewAlphaAnimator.start();

        // Animation for the left container
        final ValueAnimator animator = ValueAnimator.ofInt(startWidthContentContainer, endWidthContentContainer);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            /**
             * Set the new size on animation update
             * @param valueAnimator
             */
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = contentContainer.getLayoutParams();

                layoutParams.width = val;
                contentContainer.setLayoutParams(layoutParams);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {

            /**
             * Toggle the open state and unlock the animation after the anims ends
             *
             * @param animation
             */
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                leftAnimationLock = false;
                // The state flips only once the width has reached its end value.
                contentContainerOpen = !contentContainerOpen;

                if (onAnimationEnd != null) {
                    onAnimationEnd.run();
                }
            }
        });

        animator.setDuration(CONTENT_CONTAINER_ANIM_TIME);
        animator.start();
    }

    /**
     * Inflates the image_toast layout, sets the message and shows it centred vertically for the
     * short duration. It touches views, so worker code posts its calls through the handler.
     */
    public void showToast(final String toastMessage) {
        Log.d(TAG, "showToast()");

        LayoutInflater layoutInflater = getLayoutInflater();
        View layout = layoutInflater.inflate(R.layout.image_toast, view.findViewById(R.id.image_toast_container));

        TextView toastMsg = layout.findViewById(R.id.toast_msg);
        toastMsg.setText(toastMessage);

        Toast toast = new Toast(getContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Keeps the newest fix. clock() reads it at the moment of clocking.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged()");

        this.location = location;
    }

    /**
     * Only logs. Status changes do not affect the stored location.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(TAG, "onStatusChanged()");
    }

    /**
     * Calls startLocation again, which registers the providers that are now on and seeds location
     * from a cached fix.
     */
    @Override
    public void onProviderEnabled(String provider) {
        Log.d(TAG, "onProviderEnabled()");

        startLocation();
    }

    /**
     * removeUpdates stops updates from every provider, not only the one that was turned off.
     */
    @Override
    public void onProviderDisabled(String provider) {
        Log.d(TAG, "onProviderDisabled()");

        stopLocation();
    }
}
