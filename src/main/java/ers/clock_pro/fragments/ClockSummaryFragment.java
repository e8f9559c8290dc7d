package ers.clock_pro.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import ers.clock_pro.MapsActivity;
import ers.clock_pro.R;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.common.ReferenceObject;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Employee;
import ers.clock_pro.db.FunctionKey;
import ers.clock_pro.db.JobCode;
import ers.clock_pro.db.Setting;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public class ClockSummaryFragment extends Fragment {
    private final String TAG = this.getClass().getSimpleName();

    //Local
    private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    //Views
    private EditText commentE;
    private TextView clockedVal, employeeVal, jobCodeVal, clockDirectionVal, locationVal;
    private ConstraintLayout locationContainer, jobCodeContainer, photoContainer, commentContainer;
    private ImageView photoI;
    /**
     * Overlays whose background turns to transparentRedC when their value is missing, and back to
     * transparent when it is present.
     */
    private View locationOverlay, employeeOverlay, jobCodeOverlay, photoOverlay, functionKeyOverlay;

    //Data
    private AppDatabase appDatabase;
    private Handler handler;
    /**
     * Read once in onCreateView: the error tint color and the placeholder drawable shown when
     * there is no photo.
     */
    private int transparentRedC, icCrop;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        appDatabase = AppDatabase.getInstance(getContext());
        handler = new Handler(Looper.getMainLooper());
        icCrop = R.drawable.ic_crop_free_white_48dp;
        transparentRedC = getResources().getColor(R.color.red_transparent_error);
        View view = inflater.inflate(R.layout.fragment_clock_summary, container, false);

        locationContainer = view.findViewById(R.id.s_location_container);
        jobCodeContainer = view.findViewById(R.id.s_jobcode_container);
        photoContainer = view.findViewById(R.id.s_photo_container);
        commentContainer = view.findViewById(R.id.s_comment_container);
        clockedVal = view.findViewById(R.id.s_clocked_val);
        employeeVal = view.findViewById(R.id.s_employee_val);
        locationVal = view.findViewById(R.id.s_location_val);
        jobCodeVal = view.findViewById(R.id.s_jobcode_val);
        photoI = view.findViewById(R.id.s_photo);
        commentE = view.findViewById(R.id.s_comment_e);
        clockDirectionVal = view.findViewById(R.id.s_clock_direction_val);
        locationOverlay = view.findViewById(R.id.location_overlay);
        employeeOverlay = view.findViewById(R.id.s_employee_overlay);
        jobCodeOverlay = view.findViewById(R.id.s_jobcode_overlay);
        photoOverlay = view.findViewById(R.id.s_photo_overlay);
        functionKeyOverlay = view.findViewById(R.id.s_function_key_overlay);

        initViews();
        return view;
    }

    /**
     * Each section is hidden when its setting is off. The job code section is also hidden under
     * manual geofence clocking, even when job codes are supported.
     */
    public void initViews() {
        Log.d(TAG, "initViews()");
        Setting setting = CommonShared.getSetting(getContext());
        if (!setting.isLocationSensor()) {
            locationContainer.setVisibility(View.GONE);
        }
        if (!setting.isJobcodeSupport() || setting.isManualGeofenceClocking()) {
            jobCodeContainer.setVisibility(View.GONE);
        }
        if (!setting.isCameraSupport()) {
            photoContainer.setVisibility(View.GONE);
        }
        if (!setting.isClockComment()) {
            commentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The values are captured when the listener is built, so a click opens the map with what
     * setValues passed at that time.
     */
    public View.OnClickListener getOnLocationClick(final String title, final String lat, final String _long, final String time) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap(title, lat, _long, time);
            }
        };
    }

    /**
     * Returns the text as currently typed, an empty string when nothing was entered.
     */
    public String getClockComment() {
        return commentE.getText().toString();
    }

    /**
     * Fills every summary field from the given clock data. The time and location are set on the
     * calling thread. The function key, employees and job code are looked up in the database on a
     * background thread, and their final texts replace the "--" placeholders through the handler.
     * The error tints are posted one by one as each check is decided.
     */
    public void setValues(final long clocked, final double lat, final double _long, final ReferenceObject functionKeyRef, final Map<Integer, Boolean> employees, final ReferenceObject jobCodeRef, final Bitmap photo, final int fingerprintEmployeeId, String offlineTimeZone, final long facialRecognitionEmployeeId) {
        Log.d(TAG, "setValues()");
        try {
            // With an offline time zone, the same yyyy/MM/dd HH:mm:ss layout is built by hand from
            // a Calendar in that zone. Calendar.MONTH counts from 0, so March gives 2, and +1 with
            // padding yields "03".
            if (offlineTimeZone == null || offlineTimeZone.equals("")) {
                clockedVal.setText(format.format(clocked));
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone(offlineTimeZone));
                calendar.setTimeInMillis(clocked);
                String date = (normalizeDate(calendar.get(Calendar.YEAR)) + "/" + normalizeDate(calendar.get(Calendar.MONTH) + 1) + "/" + normalizeDate(calendar.get(Calendar.DAY_OF_MONTH)) + " " + normalizeDate(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + normalizeDate(calendar.get(Calendar.MINUTE)) + ":" + normalizeDate(calendar.get(Calendar.SECOND)));
                clockedVal.setText(date);
            }

            // Longitude is shown before latitude.
            locationVal.setText(_long + ", " + lat);
            clockDirectionVal.setText("--");
            employeeVal.setText("--");
            jobCodeVal.setText("--");

            // The time for the map is always formatted in the default zone, even when the
            // displayed time used offlineTimeZone.
            locationOverlay.setOnClickListener(getOnLocationClick("Clock Location", lat + "", _long + "", format.format(clocked)));
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "ERROR");
            // Any failure while filling these fields ends the whole process.
            System.exit(-1);
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final StringBuilder funcStr = new StringBuilder();
                    // The key value is cast to int and looked up by local id; no match shows a
                    // prompt and tints the function key overlay.
                    final FunctionKey func = appDatabase.functionKeyDao().getByLocalId((int) functionKeyRef.getValue());
                    if (func != null) {
                        funcStr.append(dirToStr(func.getDirectionId()));
                        showFunctionKeyError(false);
                    } else {
                        funcStr.append("Please select a function key");
                        showFunctionKeyError(true);
                    }

                    final StringBuilder employeeSB = new StringBuilder();
                    // The employee source is chosen in this order: the fingerprint employee, then
                    // the facial recognition employee (which needs camera support too), then in
                    // single-employee mode the id from the stored employee API key, and otherwise
                    // every key of the employees map. The map's Boolean values are not checked.
                    if (CommonShared.getSettingNoContext().isFingerprintSensor()) {
                        Employee employee = AppDatabase.getInstance(getContext()).employeeDao().getEmployeeById(fingerprintEmployeeId);
                        if (employee != null) {
                            employeeSB.append(getEmployeeDescription(employee));
                        }
                    } else if (CommonShared.getSettingNoContext().isCameraSupport() && CommonShared.getSettingNoContext().isFacialRecognition()) {
                        Employee employee = AppDatabase.getInstance(getContext()).employeeDao().getEmployeeById(facialRecognitionEmployeeId);
                        if (employee != null) {
                            employeeSB.append(getEmployeeDescription(employee));
                        }
                    } else if (!CommonShared.getSettingNoContext().isMultipleEmployees()) {
                        Employee employee = AppDatabase.getInstance(getContext()).employeeDao().getEmployeeById(CommonShared.getEmployeeApiKey(getContext()).getEmployeeId());
                        if (employee != null) {
                            employeeSB.append(getEmployeeDescription(employee));
                        }
                    } else {
                        Iterator<Map.Entry<Integer, Boolean>> it = employees.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<Integer, Boolean> pair = it.next();
                            Employee employee = AppDatabase.getInstance(getContext()).employeeDao().getEmployeeById(pair.getKey().intValue());
                            if (employee != null) {
                                employeeSB.append(getEmployeeDescription(employee));
                                // A newline goes in only when another entry follows, so with two
                                // employees found the text is "line1\nline2".
                                if (it.hasNext()) {
                                    employeeSB.append("\n");
                                }
                            }
                        }
                    }

                    // Nothing found tints the employee overlay, and the message depends on whether
                    // facial recognition is on.
                    if (employeeSB.toString().equals("")) {
                        showEmployeeError(true);
                        if (CommonShared.getSettingNoContext().isFacialRecognition()) {
                            employeeSB.append("No Employees Identified");
                        } else {
                            employeeSB.append("No Employees Selected");
                        }
                    } else {
                        showEmployeeError(false);
                    }

                    final StringBuilder jobCodeSB = new StringBuilder();
                    // A null reference leaves the job code text empty and its overlay unchanged;
                    // unlike the function key, the lookup here is by remote id.
                    if (jobCodeRef != null) {
                        JobCode jobCode = appDatabase.jobCodeDao().getByRemoteId((int) jobCodeRef.getValue());
                        if (jobCode != null) {
                            jobCodeSB.append(jobCode.getJobcode() + " - " + jobCode.getJobName());
                            showJobCodeError(false);
                        } else {
                            jobCodeSB.append("Please select a job");
                            showJobCodeError(true);
                        }
                    }

                    // A missing photo tints the photo overlay; the placeholder icon itself is set
                    // in the posted block below.
                    showPhotoError(photo == null);

                    // Posted after the error tints on the same main looper, so the tints are
                    // applied before the texts and photo.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            clockDirectionVal.setText(funcStr.toString());
                            employeeVal.setText(employeeSB.toString());
                            jobCodeVal.setText(jobCodeSB.toString());

                            photoI.invalidate();
                            if (photo != null) {
                                Drawable d = new BitmapDrawable(getResources(), photo);
                                photoI.setImageDrawable(d);
                            } else {
                                photoI.setImageResource(icCrop);
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e(TAG, "ERROR2");
                    System.exit(-1);
                }
            }
        });
    }

    /**
     * Builds "(code) full name", where the code follows the pin-or-export-code setting: 1 uses the
     * export code, 3 uses pin-export code, and any other value uses the pin. In mode 3, pin 1234
     * and export code E7 give "(1234-E7) Name".
     */
    public String getEmployeeDescription(Employee employee) {
        String pin = employee.getEmployeePin();
        if (CommonShared.getSettingNoContext().getEmployeePinOrExportCode() == 1) {
            pin = employee.getEmployeeExportCode();
        } else if (CommonShared.getSettingNoContext().getEmployeePinOrExportCode() == 3) {
            pin = employee.getEmployeePin() + "-" + employee.getEmployeeExportCode();
        }

        return "(" + pin + ") " + employee.getEmployeeFullname();
    }

    /**
     * Called from the background lookup, so the color change is posted to the main looper; this
     * holds for each show*Error method.
     */
    public void showFunctionKeyError(final boolean showError) {
        Log.d(TAG, "showEmployeeError()");
        handler.post(new Runnable() {
            @Override
            public void run() {
                functionKeyOverlay.setBackgroundColor((showError) ? transparentRedC : Color.TRANSPARENT);
            }
        });
    }

    public void showEmployeeError(final boolean showError) {
        Log.d(TAG, "showEmployeeError()");
        handler.post(new Runnable() {
            @Override
            public void run() {
                employeeOverlay.setBackgroundColor((showError) ? transparentRedC : Color.TRANSPARENT);
            }
        });
    }

    public void showJobCodeError(final boolean showError) {
        Log.d(TAG, "showJobCodeError()");
        handler.post(new Runnable() {
            @Override
            public void run() {
                jobCodeOverlay.setBackgroundColor((showError) ? transparentRedC : Color.TRANSPARENT);
            }
        });
    }

    public void showPhotoError(final boolean showError) {
        Log.d(TAG, "showPhotoError()");
        handler.post(new Runnable() {
            @Override
            public void run() {
                photoOverlay.setBackgroundColor((showError) ? transparentRedC : Color.TRANSPARENT);
            }
        });
    }

    /**
     * The coordinates and time travel as String extras under the keys title, lat, long and time.
     */
    public void openMap(String title, String lat, String _long, String time) {
        Intent intent = new Intent(getContext(), MapsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("lat", lat);
        intent.putExtra("long", _long);
        intent.putExtra("time", time);
        startActivity(intent);
    }

    /**
     * Maps 1 to "In" and 2 to "Out"; any other direction id gives "Undefined".
     */
    private String dirToStr(int direction) {
        Log.d(TAG, "dirToStr()");
        if (direction == 1) {
            return "In";
        } else if (direction == 2) {
            return "Out";
        } else {
            return "Undefined";
        }
    }

    /**
     * Pads single-character values to two digits: 7 becomes "07", while 12 or a year such as 2024
     * stays unchanged.
     */
    public String normalizeDate(int val) {
        if (("" + val).length() > 1) {
            return "" + val;
        }
        return "0" + val;
    }
}
