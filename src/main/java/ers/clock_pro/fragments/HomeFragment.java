/*
 * onCreate builds the database, the API client, the settings, the time ticker and the reader
 * helper. onCreateView wires the buttons and the ticker, while onResume and onPause start and stop
 * the ticker and, when the fingerprint setting is on, the reader. A recognized finger, or a tap
 * when no reader is used, reaches clock, which sets lockClock, works on an AsyncTask thread and
 * polls ReferenceObject flags until each server callback has answered. finishClock then posts back
 * through handler to clear the lock and restore the button before ClockActivity starts.
 */
package ers.clock_pro.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quanetia.android.biometric.module.fingerprint.FingerprintCaptureListener;
import com.quanetia.android.biometric.module.fingerprint.exception.FingerprintSensorException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

import ers.clock_pro.ApplicationActivity;
import ers.clock_pro.ClockActivity;
import ers.clock_pro.LocationRequestActivity;
import ers.clock_pro.R;
import ers.clock_pro.ScheduleActivity;
import ers.clock_pro.common.BitmapHandler;
import ers.clock_pro.common.Common;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.common.ReferenceObject;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Setting;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;
import ers.clock_pro.service.TimeUpdateRunnable;
import ers.clock_pro.service.TimeUpdater;
import ers.clock_pro.zk.ZK;

/**
 * The landing page: the live date and time, the employee's name and picture, the clock button and
 * the ways to the schedule, leave and the other clock screens. Clocking gathers what the settings
 * ask for (a finger on the reader, the position, the server's time, the geofence) and then opens
 * ClockActivity with it.
 */
public class HomeFragment extends Fragment {
    private final String TAG = HomeFragment.class.getSimpleName();
    /**
     * File name and folder where the last downloaded profile picture is kept, so it can be shown
     * at once on the next load.
     */
    private final String PROFILE_PICTURE = "profile_picture.png";
    private final String IMAGES_DIR = "images";

    private AppDatabase db;
    private ErsApi api;
    private Setting setting;
    /**
     * Main-looper handler through which the ticker, reader and network callbacks post their view
     * changes.
     */
    private Handler handler;
    private TimeUpdater timeUpdater;
    private ZK zk;
    private View view;
    private TextView dateLabel;
    private TextView timeLabel;
    private ImageView profileImage;
    private View clockButton;
    private ProgressBar clockLoader;
    private Runnable onStartCallback;
    /**
     * Set while a clock is being prepared, so a second tap or finger waits for the first.
     */
    private boolean lockClock = false;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    public void setOnStartCallback(Runnable onStartCallback) {
        this.onStartCallback = onStartCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // zk is built last because it takes the database and the setting fetched just above.
        this.db = AppDatabase.getInstance(this.getContext());
        this.api = ErsApi.getInstance(this.getContext());
        this.handler = new Handler(Looper.getMainLooper());
        this.setting = CommonShared.getSetting(this.getContext());
        this.timeUpdater = new TimeUpdater();
        this.zk = new ZK(this.getContext(), this.db, this.setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);

        dateLabel = view.findViewById(R.id.date_label);
        timeLabel = view.findViewById(R.id.time_label);
        profileImage = view.findViewById(R.id.profile_image);
        clockButton = view.findViewById(R.id.home_clock_b);
        clockLoader = view.findViewById(R.id.home_clock_loader);
        TextView employeeName = view.findViewById(R.id.employee_fullname);
        employeeName.setText(CommonShared.getEmployeeApiKey(getContext()).getEmployeeFullname());

        view.findViewById(R.id.home_menu_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ApplicationActivity) getActivity()).openDrawer();
            }
        });
        clockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a reader, a tap only asks for a finger and the clock starts from captureOK;
                // without one, the tap clocks at once with employee id 0.
                if (setting.isFingerprintSensor()) {
                    showToast(getString(R.string.place_finger));
                } else {
                    clock(0);
                }
            }
        });
        view.findViewById(R.id.home_schedule_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ScheduleActivity.class));
            }
        });
        View leaveButton = view.findViewById(R.id.home_leave_b);
        // The leave button shows only when the leave setting is on.
        leaveButton.setVisibility(setting.isLeave() ? View.VISIBLE : View.GONE);
        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ApplicationActivity) getActivity()).gotoLeaveFragment();
            }
        });
        view.findViewById(R.id.home_clock_screen_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ApplicationActivity) getActivity()).gotoClockFragment();
            }
        });
        view.findViewById(R.id.home_clock_screen2_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ApplicationActivity) getActivity()).gotoClockFragment2();
            }
        });

        timeUpdater.setCallback(new TimeUpdateRunnable() {
            @Override
            public void timeUpdated(final String time) {
                // Posted through handler so the labels are set on the main thread, whatever thread
                // the ticker calls from.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The ticker's string is split on commas: parts one and two form the date
                        // and part three the time, so it must have at least three parts. For
                        // "A,B,C" the date label reads "A, B" and the time label "C".
                        String[] split = time.split(",");
                        dateLabel.setText(split[0] + ", " + split[1]);
                        timeLabel.setText(split[2]);
                    }
                });
            }
        });

        // Templates and the capture listener are set up once per view; the reader itself is
        // started in onResume.
        if (setting.isFingerprintSensor()) {
            initFingerprint();
        }
        loadProfileImage();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (onStartCallback != null) {
            onStartCallback.run();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ticker and the reader run only while the fragment is resumed; onPause stops both.
        timeUpdater.start();
        if (setting.isFingerprintSensor()) {
            zk.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        timeUpdater.stop();
        if (setting.isFingerprintSensor()) {
            zk.stop();
        }
    }

    /**
     * Shows the stored profile picture at once, then fetches the current one from the server and
     * stores it for the next time.
     */
    private void loadProfileImage() {
        // The stored file is shown only if it exists; the response handler below overwrites it, so
        // the next load shows the newest picture at once.
        final File file = BitmapHandler.getFile(getContext(), PROFILE_PICTURE, IMAGES_DIR);
        if (file.exists()) {
            profileImage.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        }

        api.getProfileImage(CommonShared.getEmployeeApiKey(getContext()).getApiKey(), new ResponseHandler() {
            @Override
            public void handleResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A failed answer or an image that does not decode leaves both the stored file
                    // and the shown picture unchanged.
                    if (!jsonObject.getBoolean("success")) {
                        return;
                    }
                    final Bitmap bitmap = BitmapHandler.decodeBase64(jsonObject.getString("base64_image"));
                    if (bitmap == null) {
                        return;
                    }
                    // The picture is written as PNG, for which the quality argument is ignored. A
                    // write failure jumps to the catch and skips showing the picture.
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    // Posted because views may only be changed on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            profileImage.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleError(Exception e) {
                Log.d(TAG, "getProfileImage(): " + e.getMessage());
            }
        });
    }

    /**
     * A finger on the reader is identified on the device, or by the server when online
     * verification is on, and clocks the employee it belongs to.
     */
    private void initFingerprint() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Reading the templates hits the database, hence the background thread; the
                // listener is set after them, so identify already has the list when captures
                // arrive.
                zk.setTemplates(db.templateDao().getAll());
                zk.setFingerprintCaptureListener(new FingerprintCaptureListener() {
                    @Override
                    public void captureOK(int captureMode, byte[] imageBuffer, int[] imageAttributes, byte[] templateBuffer) {
                        Log.d(TAG, "captureOK()");
                        // Captures that arrive while a clock is being prepared are dropped, not
                        // queued.
                        if (lockClock) {
                            return;
                        }
                        if (!setting.isOnlineVerification()) {
                            // Offline, zk.identify matches the capture against the loaded
                            // templates, and identified treats a result of 0 as no match.
                            identified(zk.identify(templateBuffer));
                            return;
                        }
                        api.onlineVerification(CommonShared.getEmployeeApiKey(getContext()).getApiKey(), Common.bytesToTemplate(templateBuffer), new ResponseHandler() {
                            @Override
                            public void handleResponse(String response) {
                                // Stays 0 unless both success and verification_success are true,
                                // so a rejection, a malformed reply or a parse error all end as
                                // not recognized.
                                int employeeId = 0;
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.getBoolean("success") && jsonObject.getBoolean("verification_success")) {
                                        employeeId = jsonObject.getInt("employee_id");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                identified(employeeId);
                            }

                            @Override
                            public void handleError(Exception e) {
                                e.printStackTrace();
                                // A network error counts as no match, so the capture still gets an
                                // answer.
                                identified(0);
                            }
                        });
                    }

                    @Override
                    public void captureError(FingerprintSensorException e) {
                        Log.d(TAG, "captureError()");
                        zk.unInit();
                    }

                    @Override
                    public void isConnected(boolean connected) {
                    }
                });
            }
        });
    }

    /**
     * Called from capture and network callbacks, so both outcomes are posted through handler,
     * because clock and showToast touch views.
     */
    private void identified(final int employeeId) {
        // Only an employee stored on this device can be clocked.
        if (employeeId == 0 || db.employeeDao().getEmployeeById(employeeId) == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.no_employee_recognized));
                }
            });
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                clock(employeeId);
            }
        });
    }

    /**
     * Gathers the clock's position, time and geofence on a background thread and opens
     * ClockActivity with them. employeeId is the employee the reader identified, 0 without one.
     */
    public void clock(final int employeeId) {
        Log.d(TAG, "clock()");

        // Returns at once while a clock is already under way or once the fragment is detached; the
        // button and the finger share this guard.
        if (lockClock || getContext() == null) {
            return;
        }

        // The application context outlives the fragment, so the background work below can still
        // build the Intent and read the settings.
        final Context context = getContext().getApplicationContext();
        // Without fine location permission the permission screen opens instead and the lock is not
        // taken, so the next tap tries again.
        if (setting.isLocationSensor() && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(context, LocationRequestActivity.class));
            return;
        }

        // The lock is set on the main thread before the background work starts; each return below
        // goes through finishClock, which clears it.
        lockClock = true;
        clockButton.setVisibility(View.GONE);
        clockLoader.setVisibility(View.VISIBLE);

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final Intent intent = new Intent(context, ClockActivity.class);
                // 0 when the button started the clock without a reader.
                intent.putExtra("employee_id", employeeId);

                Location location = null;
                if (setting.isLocationSensor()) {
                    // Takes the last stored fix, GPS first and then the network provider; no fix
                    // ends the clock with a message.
                    location = lastLocation(context);
                    if (location == null) {
                        finishClock(getString(R.string.location_not_found));
                        return;
                    }
                    intent.putExtra("lat", location.getLatitude());
                    intent.putExtra("lng", location.getLongitude());
                }

                final String apiKey = CommonShared.getEmployeeApiKey(context).getApiKey();

                // The server's time when it answers, the device's otherwise.
                final ReferenceObject waitForTime = new ReferenceObject(true);
                // Device time in milliseconds is stored first, so it stays when validateTime fails
                // or answers without success.
                intent.putExtra("clocked", System.currentTimeMillis());
                // The answer comes on a callback; this thread sleeps in waitFor until either
                // handler clears waitForTime.
                api.validateTime(apiKey, new ResponseHandler() {
                    @Override
                    public void handleResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success")) {
                                // Only a successful answer replaces clocked and adds timezone and
                                // is_server_time.
                                intent.putExtra("clocked", jsonObject.getLong("time"));
                                intent.putExtra("timezone", jsonObject.getString("timezone"));
                                intent.putExtra("is_server_time", true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        waitForTime.setValue(false);
                    }

                    @Override
                    public void handleError(Exception e) {
                        Log.d(TAG, "validateTime(): " + e.getMessage());
                        waitForTime.setValue(false);
                    }
                });
                waitFor(waitForTime);

                // Needs the location sensor, geofencing and manual geofence clocking all on;
                // location cannot be null here, because the location branch above returned when it
                // was missing.
                if (setting.isLocationSensor() && setting.isGeofencing() && setting.isManualGeofenceClocking()) {
                    final ReferenceObject waitForGeofence = new ReferenceObject(true);
                    // Starts as "0", which the check below reads as no fence; only a successful
                    // answer with at least one fence replaces it.
                    final ReferenceObject geofenceId = new ReferenceObject("0");
                    // The identified employee is checked, or for a plain tap the employee of the
                    // stored API key.
                    long geofenceEmployeeId = employeeId != 0 ? employeeId : CommonShared.getEmployeeApiKey(context).getEmployeeId();
                    // clocked is in milliseconds and the server is sent whole seconds; for
                    // example, 123456 ms becomes 123.
                    api.geofence(apiKey, geofenceEmployeeId, intent.getLongExtra("clocked", 0) / 1000L,
                            location.getLatitude() + "", location.getLongitude() + "", new ResponseHandler() {
                        @Override
                        public void handleResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray data = jsonObject.getJSONArray("data");
                                if (jsonObject.getBoolean("success") && data.length() > 0) {
                                    // Only the first fence in data is used; its geofence_id and
                                    // job_code go with the clock.
                                    geofenceId.setValue(data.getJSONObject(0).getString("geofence_id"));
                                    intent.putExtra("geofence_job_code", data.getJSONObject(0).getString("job_code"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            waitForGeofence.setValue(false);
                        }

                        @Override
                        public void handleError(Exception e) {
                            Log.d(TAG, "geofence(): " + e.getMessage());
                            waitForGeofence.setValue(false);
                        }
                    });
                    waitFor(waitForGeofence);

                    // No fence at this position, no clock.
                    if (Integer.parseInt((String) geofenceId.getValue()) == 0) {
                        finishClock(getString(R.string.not_in_valid_geofence));
                        return;
                    }
                    intent.putExtra("geofence_id", (String) geofenceId.getValue());
                }

                // finishClock only posts the reset, so the button comes back while ClockActivity
                // is starting.
                finishClock(null);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns null when neither provider has a stored fix, or when the lookup throws because
     * permission is missing or the provider does not exist.
     */
    private Location lastLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Polls every 100 ms while the flag holds true, with no time limit; an interrupt ends the wait
     * early, and the caller goes on with whatever the callback has set so far.
     */
    private void waitFor(ReferenceObject flag) {
        while ((Boolean) flag.getValue()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Ends the clock preparation on the UI thread, showing msg when it is not null.
     */
    private void finishClock(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                lockClock = false;
                clockLoader.setVisibility(View.GONE);
                clockButton.setVisibility(View.VISIBLE);
                if (msg != null) {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * Inflates image_toast into a centered short toast; it uses the fragment's view and inflater,
     * so it must run on the main thread while the view exists.
     */
    public void showToast(final String toastMessage) {
        Log.d(TAG, "showToast()");

        View layout = getLayoutInflater().inflate(R.layout.image_toast, view.findViewById(R.id.image_toast_container));
        TextView toastMsg = layout.findViewById(R.id.toast_msg);
        toastMsg.setText(toastMessage);

        Toast toast = new Toast(getContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
