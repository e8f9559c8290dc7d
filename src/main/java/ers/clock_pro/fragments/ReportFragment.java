/*
 * Shows the clock-in/out records for a chosen date range as a table. onCreateView sets up the
 * singletons and the date labels, plus two overlays that open date pickers; each pick keeps the
 * start no later than the end and then reloads. updateReport clears and hides the table, numbers
 * the request with the loads counter and asks the API for clocks between the range's epoch
 * seconds. An error or unreadable response makes it read the local database instead, and answers
 * to older requests are dropped. drawReport builds the header and one row per clock with a known
 * employee, then posts the replacement of the table to the main thread.
 */
package ers.clock_pro.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ers.clock_pro.MapsActivity;
import ers.clock_pro.R;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.custom_views.ReportColumnView;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Clock;
import ers.clock_pro.db.Employee;
import ers.clock_pro.db.Setting;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportFragment extends Fragment {

    private static final String TAG = "ReportFragment";

    /**
     * Kept from onCreateView because drawReport inflates column views with it later, from the
     * request callback.
     */
    private LayoutInflater inflater;
    private ProgressBar loader;
    private AppDatabase db;
    private Setting setting;
    private Handler handler;

    /** Counts the loads asked for, so that only the latest one's answer is drawn. */
    private volatile int loads;
    private TableLayout reportTable;

    public ReportFragment() { }

    private ErsApi api;
    private TextView fromT, toT;
    private LinearLayout fromOverlay, toOverlay;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private Date date = new Date();
    Calendar calendar = Calendar.getInstance();
    /**
     * Today's local midnight, because the deprecated constructor takes year minus 1900, a
     * zero-based month and a day, with no time part; toDate starts equal, so the first report
     * covers one day.
     */
    private Date fromDate = new Date(date.getYear(), date.getMonth(), date.getDate());
    private Date toDate = new Date(date.getYear(), date.getMonth(), date.getDate());

    private Runnable onStartCallback;
    public void setOnStartCallback(Runnable runnable) {
        onStartCallback = runnable;
    }

    public static ReportFragment newInstance() {
        ReportFragment fragment = new ReportFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        // Handler, database, API and settings are all obtained here rather than in onCreate, so
        // they exist before the first updateReport below.
        this.inflater = inflater;

        handler = new Handler(Looper.getMainLooper());
        db = AppDatabase.getInstance(getContext());
        api = ErsApi.getInstance(getContext());
        setting = CommonShared.getSetting(getContext());

        fromOverlay = view.findViewById(R.id.from_date_overlay);
        toOverlay = view.findViewById(R.id.to_date_overlay);
        fromT = view.findViewById(R.id.date_from);
        toT = view.findViewById(R.id.date_to);
        loader = view.findViewById(R.id.loader);
        reportTable = view.findViewById(R.id.report_table);

        // show the initial date range
        fromT.setText(format.format(fromDate));
        toT.setText(format.format(toDate));

        fromOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker reports the full year and a zero-based month, so 1900 is
                        // subtracted to match the Date constructor's year offset.
                        fromDate = new Date(year-1900, month, dayOfMonth);
                        fromT.setText(format.format(fromDate));

                        // A start after the end drags the end to the same day, giving a one-day
                        // range instead of an inverted one.
                        if (fromDate.after(toDate)) {
                            toDate = new Date(fromDate.getYear(), fromDate.getMonth(), fromDate.getDate());
                            toT.setText(format.format(toDate));
                        }

                        updateReport();

                    }
                }, fromDate.getYear() + 1900, fromDate.getMonth(), fromDate.getDate()).show();
            }
        });

        toOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        toDate = new Date(year-1900, month, dayOfMonth);
                        toT.setText(format.format(toDate));

                        if (fromDate.after(toDate)) {
                            // An end picked before the start is reset to the start, so here it is
                            // the end that gives way, not the start.
                            toDate = new Date(fromDate.getYear(), fromDate.getMonth(), fromDate.getDate());
                            toT.setText(format.format(toDate));
                        }

                        updateReport();

                    }
                }, toDate.getYear() + 1900, toDate.getMonth(), toDate.getDate()).show();
            }
        });
        updateReport();

        return view;
    }

    /**
     * Fetches the Clocks from the API, falling back to the database on error, then calls drawReport() with them.
     */
    private void updateReport() {
        Log.d(TAG, "updateReport()");

        showLoading();

        // Old rows are removed at once so they are not left in the table while the new request is
        // running.
        reportTable.removeAllViews();

        // Both bounds are local midnights expressed in epoch seconds; toSeconds is the start of
        // the last chosen day.
        long fromSeconds = fromDate.getTime() / 1000;
        long toSeconds = toDate.getTime() / 1000;
        // The counter is bumped before the request and the value captured, so a callback compares
        // its own number with the latest; volatile makes the newest value visible to callback
        // threads.
        final int load = ++loads;
        api.getClocks(CommonShared.getEmployeeApiKey(getContext()).getApiKey(), fromSeconds, toSeconds, new ResponseHandler() {
            @Override
            public void handleResponse(String response) {
                // An answer to a load asked for before the latest one is left out.
                if (load != loads) return;
                try {
                    List<Clock> clocks = new ArrayList<>();
                    JSONObject rootJSON = new JSONObject(response);
                    if (rootJSON.getBoolean("success")) {
                        JSONArray data = rootJSON.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonClock = data.getJSONObject(i);
                            Clock clock = new Clock();
                            clock.setFunctionKey(jsonClock.getInt("function_key"));
                            clock.setClocked(jsonClock.getInt("clocked"));
                            // Missing or non-numeric coordinates become 0,0, which drawReport
                            // treats as no location, so such rows are not clickable.
                            try {
                                clock.setLng(jsonClock.getDouble("lng"));
                                clock.setLat(jsonClock.getDouble("lat"));
                                Log.d(TAG, clock.getLat() + "");
                                Log.d(TAG, clock.getLng() + "");
                            } catch (Exception e) {
                                Log.d(TAG, "Invalid coordinates");
                                Log.d(TAG, "This only happened on dev because of database switch with different foreign keys.");
                                clock.setLng(0.0d);
                                clock.setLat(0.0d);
                            }
                            clock.setDirection(jsonClock.getInt("direction_id"));
                            clock.setEmployeeId(jsonClock.getInt("employee_id"));
                            clock.setJobcode(jsonClock.getString("jobcode"));
                            // Clocks from the API are marked processed, so they always show as "R"
                            // in the last column.
                            clock.setProcessed(true);
                            clocks.add(clock);
                        }
                    }
                    // Also reached when success is false, with an empty list, which draws only the
                    // header row.
                    drawReport(clocks);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A response that cannot be read falls back to the database like a failed one.
                    handleError(e);
                }
            }
            @Override
            public void handleError(Exception ee) {
                // A stale error is ignored the same way as a stale response, so the database
                // fallback never overwrites a newer load.
                if (load != loads) return;
                // Fetch from database
                List<Clock> clocks = db.clockDao().getClocksBetween(fromSeconds, toSeconds + 86400);
                drawReport(clocks);
            }
        });
    }

    /**
     * Draws the clocks in a report table.
     * @param clocks List of Clock objects to show on report table.
     */
    public void drawReport(List<Clock> clocks) {
        Log.d(TAG, "drawReport()");
        // The screen was left before the clocks arrived, so there is nothing to draw them on.
        if (!isAdded()) return;

        TableRow labelRow = new TableRow(getContext());
        labelRow.addView(new ReportColumnView(inflater, labelRow, getString(R.string.pin), true).initView());
        labelRow.addView(new ReportColumnView(inflater, labelRow, getString(R.string.name), true).initView());
        labelRow.addView(new ReportColumnView(inflater, labelRow, getString(R.string.clocked), true).initView());
        labelRow.addView(new ReportColumnView(inflater, labelRow, getString(R.string.dir), true).initView());
        if (setting.jobcodeSupport) {
            // The header gains this column under the same condition as the rows, so headers and
            // cells stay aligned.
            labelRow.addView(new ReportColumnView(inflater, labelRow, getString(R.string.code), true).initView());
        }
        if (setting.isLocationSensor() || setting.isMobileTracking() || setting.isGeofencing()) {}
        labelRow.addView(new ReportColumnView(inflater, labelRow, getString(R.string.local_or_remote), true).initView());

        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectable background so each row shows touch feedback when
        // pressed.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        List<TableRow> rows = new ArrayList<>();

        for (Clock clock : clocks) {
            TableRow row = new TableRow(getContext());
            row.setBackgroundResource(outValue.resourceId);
            // A clock whose employee is not in the local database gets no row at all.
            Employee employee = db.employeeDao().getEmployeeById(clock.getEmployeeId());
            boolean clickable = false;
            if (employee != null) {
                final Date date = new Date();
                // The 1000L keeps the multiplication in long; as an int, 1,700,000,000 seconds
                // times 1000 would exceed 2,147,483,647 and wrap.
                date.setTime(clock.getClocked() * 1000L);
                // A row opens the map only when at least one coordinate is non-zero; its cells are
                // then drawn as clickable.
                if (clock.getLat() != 0.0d || clock.getLng() != 0.0d) {
                    clickable = true;
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), MapsActivity.class);
                            intent.putExtra("title", employee.getEmployeeFullname());
                            intent.putExtra("lat", clock.getLat() + "");
                            intent.putExtra("long", clock.getLng() + "");
                            intent.putExtra("time", dateTimeFormat.format(date));
                            startActivity(intent);
                        }
                    });
                }

                // get employee pin or export code:
                String pinexport = employee.getEmployeePin();
                // Setting 1 shows the export code, 3 shows both joined by a dash, and any other
                // value shows the pin. For example, pin "12" and export code "A7" give "12-A7"
                // under setting 3.
                if (setting.getEmployeePinOrExportCode() == 1) {
                    pinexport = employee.getEmployeeExportCode();
                } else if (setting.getEmployeePinOrExportCode() == 3) {
                    pinexport = employee.getEmployeePin() + "-" + employee.getEmployeeExportCode();
                }

                row.addView(new ReportColumnView(inflater, row, pinexport, clickable).initView());
                row.addView(new ReportColumnView(inflater, row, employee.getEmployeeFullname(), clickable).initView());
                row.addView(new ReportColumnView(inflater, row, dateTimeFormat.format(date), clickable).initView());
                String inout = "U";
                // Direction 2 is "Out", 9 is "U", 3 is "T" and every other value is "In", so the
                // initial "U" is always replaced.
                if (clock.getDirection() == 2) { inout = "Out"; }
                else if (clock.getDirection() == 9) { inout = "U"; }
                else if (clock.getDirection() == 3) { inout = "T"; }
                else { inout = "In"; }
                row.addView(new ReportColumnView(inflater, row, inout, clickable).initView());
                if (setting.jobcodeSupport) {
                    row.addView(new ReportColumnView(inflater, row, clock.getJobcode(), clickable).initView());
                }
                if (setting.isLocationSensor() || setting.isMobileTracking() || setting.isGeofencing()) {}
                String local_or_remote = "L";
                // Clocks from the API are always "R"; those from the database show "L" unless
                // their stored processed flag is set.
                if (clock.isProcessed()) { local_or_remote = "R"; }
                row.addView(new ReportColumnView(inflater, row, local_or_remote, clickable).initView());
                rows.add(row);
            }
        }

        // Rows are built on whichever thread runs the callback, but they are only attached to the
        // table on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each answer replaces the table, so overlapping requests do not stack their
                // headers and rows.
                reportTable.removeAllViews();
                reportTable.addView(labelRow);
                for (TableRow row : rows) {
                    reportTable.addView(row);
                }
                hideLoading();
            }
        });

    }

    /**
     * Loader and table are shown one at a time; both methods need the views set in onCreateView.
     */
    private void showLoading() {
        Log.d(TAG, "showLoading()");
        loader.setVisibility(View.VISIBLE);
        reportTable.setVisibility(View.GONE);
    }

    private void hideLoading() {
        Log.d(TAG, "hideLoading()");
        loader.setVisibility(View.GONE);
        reportTable.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
        // Runs after super.onStart, on every start, including returns from the back stack.
        if (onStartCallback != null) {
            onStartCallback.run();
        }
    }

}
