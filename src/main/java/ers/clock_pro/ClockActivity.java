/*
 * Runs a step-by-step clock entry wizard: a ViewPager shows a function key page, then optional
 * employee, job code and camera pages chosen from the shared settings, and always ends with a
 * summary page. Intent extras supply the clock time, location, employee, timezone and geofence,
 * and they are held in fields until saving. Each page change updates the title and buttons,
 * refreshes the summary from the page fragments, and starts or stops the camera. Save checks the
 * selections, then a background task inserts one Clock row per employee, uploads them together,
 * marks them processed on success and opens the success screen.
 */
package ers.clock_pro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ers.clock_pro.common.BitmapHandler;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.common.ReferenceObject;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Clock;
import ers.clock_pro.db.FunctionKey;
import ers.clock_pro.db.JobCode;
import ers.clock_pro.db.Setting;
import ers.clock_pro.fragments.ClockCameraFragment;
import ers.clock_pro.fragments.ClockEmployeeFragment;
import ers.clock_pro.fragments.ClockFunctionKeyFragment;
import ers.clock_pro.fragments.ClockJobCodeFragment;
import ers.clock_pro.fragments.ClockSummaryFragment;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class ClockActivity extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();

    /**
     * Epoch milliseconds of the clock; saveClock divides it by 1000. When an intent is present and
     * has no "clocked" extra, onCreate overwrites it with 0.
     */
    private long clocked = System.currentTimeMillis();
    private String timezone = "";

    private double lat = 0.0;
    private double lng = 0.0;
    /**
     * Kept as text and parsed to a long only when each Clock is built, with "" becoming 0.
     */
    private String geofenceId = "0";
    /**
     * Job code sent when the job code page was never created, "0" when the intent gives none.
     */
    private String geofenceJobCode = "0";

    /**
     * Passed unchanged to the upload call in saveClock.
     */
    private boolean isServerTime = false;

    /**
     * Employee from the intent; it is the only employee clocked when the fingerprint sensor is on,
     * and it must equal the facially recognised id when fingerprint and facial recognition are
     * both on.
     */
    private int employeeId = 0;

    private ConstraintLayout selectionContainer;
    private ConstraintLayout loadingContainer;

    /**
     * Page types in display order, so a pager position is an index into this list. Example: with
     * every optional page enabled it holds [0, 1, 2, 5, 6].
     */
    private List<Integer> fragmentList;

    /**
     * These are page type tags, not positions; the actual position depends on which optional pages
     * were added.
     */
    private static final int FUNCTION_KEY_FRAGMENT = 0;
    private static final int EMPLOYEES_FRAGMENT = 1;
    private static final int JOB_CODE_FRAGMENT = 2;
    private static final int CAMERA_FRAGMENT = 5;
    private static final int SUMMARY_FRAGMENT = 6;

    /**
     * Created lazily by ClockPagerAdapter.getItem and kept for the activity's life. Null means
     * that page has never been built, and the save and summary code tests for this.
     */
    private ClockFunctionKeyFragment clockFunctionKeyFragment;
    private ClockEmployeeFragment clockEmployeeFragment;
    private ClockJobCodeFragment clockJobCodeFragment;
    private ClockCameraFragment clockCameraFragment;
    private ClockSummaryFragment clockSummaryFragment;
    private ViewPager viewPager;

    private TextView backL;
    private TextView nextL;

    private View backOverlay;
    private View nextOverlay;

    private ClockPagerAdapter clockPagerAdapter;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);

        // Bound to the main looper so that showToast and showLoadingContainer can be called from
        // the background task in saveClock.
        handler = new Handler(getMainLooper());

        // Intent start
        final Intent intent = getIntent();

        if(intent != null) {
            lat = intent.getDoubleExtra("lat", 0.0);
            lng = intent.getDoubleExtra("lng", 0.0);
            employeeId = intent.getIntExtra("employee_id", 0);
            // The default here is 0, not the current time that the field started with.
            clocked = intent.getLongExtra("clocked", 0);

            try {
                // getStringExtra returns null for a missing extra, so timezone can end up null
                // rather than "".
                timezone = intent.getStringExtra("timezone");
            } catch(Exception e) {
                timezone = "";
            }

            try {
                geofenceId = intent.getStringExtra("geofence_id");
            } catch(Exception e) {
                e.printStackTrace();
                geofenceId = "0";
            }

            try {
                geofenceJobCode = intent.getStringExtra("geofence_job_code");
                if (geofenceJobCode == null){
                    geofenceJobCode = "0";
                }
            } catch(Exception e) {
                e.printStackTrace();
                geofenceJobCode = "0";
            }

            try {
                isServerTime = intent.getBooleanExtra("is_server_time", false);
            } catch (Exception e) {
                e.printStackTrace();
                isServerTime = false;
            }
        }

        // A missing geofence_id extra yields null rather than an exception, so it is reset here
        // before saveClock parses it.
        if (geofenceId == null){
            geofenceId = "0";
        }
        // Intent finish

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Page 0 is always the function key page, so this title matches the first page before any
        // page selection event fires.
        setTitle("Select Function Key");

        viewPager = findViewById(R.id.clock_view_pager);

        backL = findViewById(R.id.back_l);
        nextL = findViewById(R.id.next_l);

        backOverlay = findViewById(R.id.back_overlay);
        nextOverlay = findViewById(R.id.next_overlay);

        selectionContainer = findViewById(R.id.ca_selection_container);
        loadingContainer = findViewById(R.id.ca_loading_container);

        // The pager must be built before the overlay listeners, which read fragmentList and the
        // current item.
        initViewPager();

        backOverlay.setOnClickListener(getBackClick());
        nextOverlay.setOnClickListener(getNextClick());
    }

    public void initViewPager() {
        Log.d(TAG, "initViewPager()");
        viewPager.addOnPageChangeListener(getOnPageChangeListener());

        fragmentList = new ArrayList<>();

        fragmentList.add(FUNCTION_KEY_FRAGMENT);

        // Employees are picked on a page only with multiple employees and no fingerprint sensor.
        // Taken together, the two inner branches add the page in every case except camera support
        // and facial recognition both on, where the camera identifies the employee. Traces: camera
        // on and facial off takes the first branch; camera off takes the second; both on adds
        // nothing.
        if(CommonShared.getSettingNoContext().isMultipleEmployees() && !CommonShared.getSettingNoContext().isFingerprintSensor()) {
            if (CommonShared.getSettingNoContext().isCameraSupport() && !CommonShared.getSettingNoContext().isFacialRecognition()) {
                fragmentList.add(EMPLOYEES_FRAGMENT);
            } else if (!CommonShared.getSettingNoContext().isCameraSupport() || !CommonShared.getSettingNoContext().isFacialRecognition()) {
                fragmentList.add(EMPLOYEES_FRAGMENT);
            }
        }

        // With manual geofence clocking the job code comes from geofenceJobCode instead of this
        // page.
        if(CommonShared.getSettingNoContext().isJobcodeSupport() && !CommonShared.getSettingNoContext().isManualGeofenceClocking()) {
            fragmentList.add(JOB_CODE_FRAGMENT);
        }

        if(CommonShared.getSettingNoContext().isCameraSupport()) {
            fragmentList.add(CAMERA_FRAGMENT);
        }

        // Summary is always last, which lets the other methods test position == size-1 for the
        // save step.
        fragmentList.add(SUMMARY_FRAGMENT);

        clockPagerAdapter = new ClockPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(clockPagerAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera; onRestart opens it again on the camera page while no photo is held.
        if(clockCameraFragment != null) {
            clockCameraFragment.stopCamera();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Once a photo is held the camera is left alone, so the captured image is kept.
        if(clockCameraFragment != null && clockCameraFragment.getBitmap() == null) {
            // activePosition is the last selected page, so the camera only runs while its own page
            // is showing.
            if(fragmentList.get(activePosition) == CAMERA_FRAGMENT) {
                clockCameraFragment.startCamera();
            } else {
                clockCameraFragment.stopCamera();
            }
        }
    }

    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateToFitCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    /**
     * Set by page selection and read by onRestart to find the current page type.
     */
    int activePosition = 0;
    /**
     * Called on every page selection and again from the camera fragment's facial callback. It
     * records the position, sets the title and the button labels, feeds the summary page, and
     * switches the camera.
     */
    public void updateToFitCurrentPage(int position) {
        Log.d(TAG, "updateToFitCurrentPage()");

        activePosition = position;

        updateTitle(position);

        nextL.setText("Next");

        if(position == 0) {
            backL.setText("Cancel");
        } else {
            backL.setText("Back");
        }

        // On the summary page, every selection made so far is read from the fragments that exist;
        // a page never built leaves its value null, or 0 for the facial id.
        if(position == fragmentList.size()-1) {
            nextL.setText("Save");
            if(clockSummaryFragment != null) {
                ReferenceObject functionKeyRef = null;
                Map<Integer, Boolean> employeeHashMap = null;
                ReferenceObject jobCodeRef = null;
                Bitmap bitmap = null;

                long facialEmployeeId = 0;

                if(clockFunctionKeyFragment != null) {
                    functionKeyRef = clockFunctionKeyFragment.getFunctionKeyRef();
                }

                if(clockEmployeeFragment != null) {
                    employeeHashMap = clockEmployeeFragment.getCheckedEmployees();
                }

                if(clockJobCodeFragment != null) {
                    jobCodeRef = clockJobCodeFragment.getSelectedJobCodeRef();
                }

                if(clockCameraFragment != null) {
                    bitmap = clockCameraFragment.getBitmap();
                }

                // Read only when facial recognition runs on the camera page; otherwise the summary
                // receives 0.
                if(CommonShared.getSettingNoContext().isCameraSupport() && CommonShared.getSettingNoContext().isFacialRecognition()){
                    facialEmployeeId = clockCameraFragment.getEmployeeId();
                }

                clockSummaryFragment.setValues(clocked, lat, lng, functionKeyRef, employeeHashMap, jobCodeRef, bitmap, employeeId, timezone, facialEmployeeId);
            }
        }

        // The camera runs only while the camera page is current and no photo is held. Leaving that
        // page, for example Next from camera to summary, stops it.
        try{
            if(clockCameraFragment != null && clockCameraFragment.getBitmap() == null){
                if(fragmentList.get(position) == CAMERA_FRAGMENT){
                    clockCameraFragment.startCamera();
                } else {
                    clockCameraFragment.stopCamera();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public View.OnClickListener getBackClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // On the first page this button reads "Cancel" and asks to discard instead of
                // moving back.
                if(viewPager.getCurrentItem() == 0) {
                    askDiscard();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
                }
            }
        };
    }

    public void updateTitle(int pos) {
        if(fragmentList.get(pos) == FUNCTION_KEY_FRAGMENT) {
            setTitle("Select Function Key");
        } else if(fragmentList.get(pos) == EMPLOYEES_FRAGMENT) {
            setTitle("Select Employees");
        } else if(fragmentList.get(pos) == JOB_CODE_FRAGMENT) {
            setTitle("Select Job Code");
        } else if(fragmentList.get(pos) == CAMERA_FRAGMENT) {
            setTitle("Take Photo");
        } else if(fragmentList.get(pos) == SUMMARY_FRAGMENT) {
            setTitle("Clock Summary");
        }
    }

    public View.OnClickListener getNextClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // On the last page this button reads "Save" and triggers validation and upload.
                if(viewPager.getCurrentItem() == fragmentList.size()-1) {
                    saveClock();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
                }
            }
        };
    }

    /**
     * Consumes every touch event by returning true, so a view that uses this listener never
     * handles touches itself.
     */
    public View.OnTouchListener getViewPagerTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        };
    }

    public void hideKeyboard() {
        Log.d(TAG, "hideKeyboard()");
        try{
            final View activityRootView = findViewById(android.R.id.content);
            if(activityRootView == null) {
                return;
            }
            // The keyboard is hidden before each page move so it does not stay over the next page.
            InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activityRootView.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key, onBackPressed and the action bar up arrow all lead to the discard
        // dialog, so leaving the wizard always asks for confirmation.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            askDiscard();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        askDiscard();
    }

    /**
     * "Yes" finishes the activity and saves nothing; "No" only closes the dialog.
     */
    public void askDiscard() {
        Log.d(TAG, "askDiscard()");
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Discard Clock");
            builder.setMessage("Are you sure you want to discard this clock?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton("No", null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToast(final String toastMessage) {
        Log.d(TAG, "showToast()");
        // Posted to the main thread because saveClock calls this from its checks and the UI must
        // be touched there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.image_toast, findViewById(R.id.image_toast_container));

                TextView textView = layout.findViewById(R.id.toast_msg);
                textView.setText(toastMessage);

                Toast toast = new Toast(getApplicationContext());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        });
    }

    /**
     * The checks run in order, and the first failure shows a toast and returns before any data is
     * written. When all pass, the loading view replaces the pager and a background task builds,
     * stores and uploads the clocks.
     */
    public void saveClock() {
        Log.d(TAG, "saveClock()");

        final Setting setting = CommonShared.getSettingNoContext();

        if(setting == null) {
            showToast("Can not find setting. This should never happen");
            return;
        }

        if(setting.isMultipleEmployees() && !setting.isFingerprintSensor()) {
            if(clockEmployeeFragment != null) {
                // This check is skipped when the employee page was never created.
                if (clockEmployeeFragment.getCheckedEmployees().size() == 0) {
                    showToast("Please select employee(s)");
                    return;
                }
            }
        }

        if(CommonShared.getSettingNoContext().isCameraSupport() && setting.isFacialRecognition()) {
            // An id of 0 means the camera page has not recognised anyone.
            if(clockCameraFragment.getEmployeeId() == 0){
                showToast("Please identify a valid employee.");
                return;
            }
        }

        if(setting.isFingerprintSensor() && CommonShared.getSettingNoContext().isCameraSupport() && setting.isFacialRecognition()) {
            // The employee from the intent must equal the facially recognised employee.
            if(employeeId != clockCameraFragment.getEmployeeId()){
                showToast("Employee`s fingerprint does not match facial image.");
                return;
            }
        }

        if(!setting.isManualGeofenceClocking()) {
            if(setting.isJobcodeSupport()) {
                // A job code value of 0 means nothing is selected; with manual geofence clocking
                // the geofence job code is used and no selection is required.
                if((int) clockJobCodeFragment.getSelectedJobCodeRef().getValue() == 0) {
                    showToast("Please select a job");
                    return;
                }
            }
        }

        if(setting.isCameraSupport()) {
            if(clockCameraFragment.getBitmap() == null) {
                showToast("Please take a photo");
                return;
            }
        }

        if(setting.isClockComment()) {
            if(setting.isCommentsRequired()) {
                // Only an exact empty string is rejected; a comment made only of spaces passes.
                if(clockSummaryFragment.getClockComment().equals("")) {
                    showToast("Please enter a comment");
                    return;
                }
            }
        }

        showLoadingContainer();

        // Database and network work runs off the main thread; UI changes from here go through
        // handler.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String clockImage = "";
                if(setting.isCameraSupport()) {
                    // The photo is scaled down using the value 360, JPEG-compressed at quality 50
                    // and Base64-encoded; the image stays "" without camera support.
                    clockImage = BitmapHandler.encodeToBase64(BitmapHandler.scaleDown(clockCameraFragment.getBitmap(), 360f, true), Bitmap.CompressFormat.JPEG, 50);
                }

                Map<Integer, Boolean> employeeHashMap = new HashMap<>();

                // Employee source in order of precedence: fingerprint employee from the intent,
                // then the facially recognised employee, then the employee page's selection, and
                // otherwise the employee of the stored API key.
                if(setting.isFingerprintSensor()) {
                    employeeHashMap.put(employeeId, true);
                } else if(setting.isCameraSupport() && setting.isFacialRecognition() ) {
                    employeeHashMap.put(Integer.parseInt(clockCameraFragment.getEmployeeId()+""), true);
                } else if(setting.isMultipleEmployees()) {
                    // The map is replaced by the fragment's map; the loop below uses every key and
                    // ignores the Boolean value.
                    employeeHashMap = clockEmployeeFragment.getCheckedEmployees();
                } else {
                    employeeHashMap.put(CommonShared.getEmployeeApiKey(getApplicationContext()).getEmployeeId(), true);
                }

                final List<Clock> clocks = new ArrayList<>();

                for (Map.Entry<Integer, Boolean> entry : employeeHashMap.entrySet()) {
                    int eachEmployeeId = entry.getKey();

                    AppDatabase database = AppDatabase.getInstance(getApplicationContext());
                    // The function key is looked up by its local id for each employee; a missing
                    // key skips that employee, and the clock is not uploaded.
                    FunctionKey functionKey = database.functionKeyDao().getByLocalId((int) clockFunctionKeyFragment.getFunctionKeyRef().getValue());
                    if (functionKey == null) {
                        Log.d(TAG, "Function key can not be null");
                        continue;
                    }

                    String jobCodeStr = geofenceJobCode;
                    if(clockJobCodeFragment != null) {
                        JobCode jobCode = AppDatabase.getInstance(getApplicationContext()).jobCodeDao().getByRemoteId((int) clockJobCodeFragment.getSelectedJobCodeRef().getValue());
                        if(jobCode == null) {
                            Log.d(TAG, "Job code can not be null");
                            // A job code not found by remote id skips this employee. When the job
                            // code page was never created, the geofence's job code is sent, "0"
                            // without one.
                            continue;
                        } else {
                            jobCodeStr = jobCode.getJobcode();
                        }
                    }

                    String comment = "";
                    if(setting.isClockComment()){
                        comment = clockSummaryFragment.getClockComment();
                    }

                    Clock clock = new Clock();
                    // Converts to whole seconds, e.g. 1234567 ms becomes 1234.
                    clock.setClocked(clocked/1000L);
                    clock.setEmployeeId(eachEmployeeId);
                    clock.setDirection(functionKey.getDirectionId());
                    clock.setFunctionKey(functionKey.getFunctionKey());
                    clock.setJobcode(jobCodeStr);
                    clock.setLat(lat);
                    clock.setLng(lng);
                    clock.setClockComment(comment);
                    // An empty id gives 0; any other text must parse as a long or the task throws
                    // before upload.
                    clock.setGeofenceId(geofenceId.equals("")? 0 : Long.parseLong(geofenceId));
                    clock.setClockImage(clockImage);

                    // A returned row id of 0 is treated as a failed insert, and that clock is left
                    // out of the upload list.
                    long clockId = database.clockDao().insert(clock);

                    if(clockId == 0L) {
                        Log.d(TAG, "Failed to add clock to local database.");
                        continue;
                    } else {
                        // The local id is kept so that a successful upload can mark this row
                        // processed.
                        clock.setLocalId((int) clockId);
                        clocks.add(clock);
                    }
                }

                // All stored clocks go in one call, even when the list is empty. The user goes to
                // the success screen whether the upload succeeds or fails.
                ErsApi.getInstance(getApplicationContext()).clockMultiple(CommonShared.getEmployeeApiKey(getApplicationContext()).getApiKey(), clocks, isServerTime, new ResponseHandler() {
                    @Override
                    public void handleResponse(String response) {
                        try {
                            // Rows are marked processed only when the response has success true;
                            // otherwise they stay unprocessed in the local database.
                            if (new JSONObject(response).getBoolean("success")) {
                                for (Clock clock : clocks) {
                                    AppDatabase.getInstance(getApplicationContext()).clockDao().updateProcessed(clock.getLocalId());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        gotoSuccessActivity();
                        finish();
                    }

                    @Override
                    public void handleError(Exception exception) {
                        gotoSuccessActivity();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Hides the pager and buttons and shows the loading view; posted because it may be called off
     * the main thread.
     */
    public void showLoadingContainer() {
        Log.d(TAG, "showLoadingContainer()");
        handler.post(new Runnable() {
            @Override
            public void run() {
                selectionContainer.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Starts the success screen with fixed title and message; callers finish this activity right
     * after.
     */
    public void gotoSuccessActivity() {
        Log.d(TAG, "gotoSuccessActivity()");
        Intent intent = new Intent(getApplicationContext(), SuccessActivity.class);
        intent.putExtra("title", "Successful Clock");
        intent.putExtra("success_msg", "Clock Saved Successfully");
        startActivity(intent);
    }

    /**
     * Maps each position to a page type through items and returns the cached fragment for that
     * type, creating it on first request. Because the instances are stored in the activity fields,
     * the activity can read selections from them directly.
     */
    private class ClockPagerAdapter extends FragmentStatePagerAdapter {

        private List<Integer> items;

        public ClockPagerAdapter(FragmentManager fm, List<Integer> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public Fragment getItem(int position) {

            if(items.get(position) == FUNCTION_KEY_FRAGMENT) {
                if(clockFunctionKeyFragment == null) {
                    clockFunctionKeyFragment = new ClockFunctionKeyFragment();
                }
                return clockFunctionKeyFragment;
            } else if(items.get(position) == EMPLOYEES_FRAGMENT) {
                if(clockEmployeeFragment == null) {
                    clockEmployeeFragment = new ClockEmployeeFragment();
                }
                return clockEmployeeFragment;
            } else if(items.get(position) == JOB_CODE_FRAGMENT) {
                if(clockJobCodeFragment == null) {
                    clockJobCodeFragment = new ClockJobCodeFragment();
                }
                return clockJobCodeFragment;
            } else if(items.get(position) == CAMERA_FRAGMENT) {
                if(clockCameraFragment == null) {
                    clockCameraFragment = new ClockCameraFragment();
                    // The callback is attached once, when the camera fragment is first created.
                    clockCameraFragment.setFacialCallback(facialCallback());
                }
                return clockCameraFragment;
            } else if(items.get(position) == SUMMARY_FRAGMENT) {
                if(clockSummaryFragment == null) {
                    clockSummaryFragment = new ClockSummaryFragment();
                }
                return clockSummaryFragment;
            }

            // Reached only for a type not handled above; initViewPager adds no such type.
            return null;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        /**
         * Lets the camera fragment ask for a refresh after facial recognition, from any thread.
         * The work is posted to the main thread, where it re-applies the current page, for example
         * updating the summary with the recognised employee.
         */
        private Runnable facialCallback(){
            return new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateToFitCurrentPage(viewPager.getCurrentItem());
                        }
                    });
                }
            };
        }
    }
}
