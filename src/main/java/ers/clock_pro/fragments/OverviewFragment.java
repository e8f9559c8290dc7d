/*
 * Shows a list of per-employee attendance figures fetched from the remote API. onCreate gets the
 * database and API singletons and a main-thread handler, and onCreateView binds a RecyclerView to
 * the shared items list, then starts the first load. updateData hides the list behind a loader and
 * runs the request on a background executor. It parses the JSON and keeps only entries whose
 * employee exists in the local database, then posts a swap of the list contents and the hiding of
 * the loader to the main thread. onStart runs an optional callback set from outside each time the
 * fragment starts.
 */
package ers.clock_pro.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.R;
import ers.clock_pro.adapters.OverviewAdapter;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Employee;
import ers.clock_pro.db.Overview;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OverviewFragment extends Fragment {

    private static final String TAG = "OverviewFragment";

    private Handler handler;
    private OverviewAdapter adapter;
    private AppDatabase db;
    private ErsApi api;
    public OverviewFragment() { }

    private ProgressBar loader;
    private RecyclerView recyclerView;

    /**
     * Changed only in place and never reassigned; each change is followed by notifyDataSetChanged
     * so the RecyclerView redraws from it.
     */
    private List<Overview> items = new ArrayList<>();

    private Runnable onStartCallback;
    public void setOnStartCallback(Runnable runnable) {
        onStartCallback = runnable;
    }

    public static OverviewFragment newInstance() {
        OverviewFragment fragment = new OverviewFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = AppDatabase.getInstance(getContext());
        api = ErsApi.getInstance(getContext());
        // Bound to the main looper so that results produced on the request's background thread can
        // touch views safely.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overview, container, false);
        loader = view.findViewById(R.id.loader);
        recyclerView = view.findViewById(R.id.overview_container);
        // Content changes do not resize the RecyclerView itself, so layout can skip remeasuring it
        // on each notifyDataSetChanged.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layout = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layout);
        adapter = new OverviewAdapter(getContext(), items);
        recyclerView.setAdapter(adapter);
        // Runs after the adapter and views exist, because updateData calls showLoading, which
        // needs loader and recyclerView.
        updateData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Public so other code can force a refresh, but it must only be called after onCreateView has
     * set the views.
     */
    public void updateData() {
        Log.d(TAG, "updateData()");
        // The list is emptied while showLoading hides it; the posted swap or the error path later
        // decides what becomes visible.
        items.clear();
        showLoading();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The API key is read at call time, so a key changed between loads is picked up by
                // the next updateData.
                api.getOverviewData(CommonShared.getEmployeeApiKey(getContext()).getApiKey(), new ResponseHandler() {
                    @Override
                    public void handleResponse(String response) {
                        // The rows are built here and swapped into the adapter's list on the main
                        // thread, so a later response replaces an earlier one.
                        final List<Overview> loaded = new ArrayList<>();
                        try {
                            JSONObject rootJSON = new JSONObject(response);
                            // When success is false, loaded stays empty and the list is shown with
                            // no rows.
                            if (rootJSON.getBoolean("success")) {
                                JSONArray data = rootJSON.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonAttendance = data.getJSONObject(i);
                                    // An employee_id not found in the local database is skipped,
                                    // so the list can have fewer rows than the response's data
                                    // array.
                                    Employee employee = db.employeeDao().getEmployeeById(jsonAttendance.getInt("employee_id"));
                                    if (employee != null) {
                                        Overview item = new Overview();
                                        // The item takes the employee's remote id from the
                                        // database record rather than the JSON value.
                                        item.setEmployeeId(employee.getRemoteId());
                                        item.setEmployeeFullname(employee.getEmployeeFullname());
                                        item.setDayHrs(jsonAttendance.getString("day_hrs"));
                                        item.setDayMins(jsonAttendance.getString("day_mins"));
                                        item.setWeeklyTotal(jsonAttendance.getString("weekly_total"));
                                        item.setDayTotal(jsonAttendance.getString("day_total"));
                                        item.setDaySecs(jsonAttendance.getString("day_secs"));
                                        loaded.add(item);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Rows parsed before the failing entry are still posted. For example,
                            // if the third entry lacks "day_hrs", the first two rows are shown.
                            e.printStackTrace();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                items.clear();
                                items.addAll(loaded);
                                adapter.notifyDataSetChanged();
                                hideLoading();
                            }
                        });
                    }
                    @Override
                    public void handleError(Exception e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only the loader is hidden; items was cleared at the start, so a
                                // failed load leaves an empty list.
                                hideLoading();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Loader and list are kept mutually exclusive: exactly one of the two is visible after either
     * method.
     */
    public void showLoading() {
        Log.d(TAG, "showLoading()");
        loader.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    public void hideLoading() {
        Log.d(TAG, "hideLoading()");
        loader.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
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
