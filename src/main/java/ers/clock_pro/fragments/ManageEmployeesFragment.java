/*
 * Shows every locally stored employee in a list; tapping a row opens ManageEmployeeActivity with
 * that employee's remote id, and an options-menu entry opens it with no id at all. The list is
 * reloaded from the database on every onResume: the query runs on a background executor and its
 * result is swapped into the shared items list on the main thread, with a progress bar shown in
 * place of the list meanwhile. The setting read once in onCreate is handed to the adapter and also
 * decides whether the options menu is inflated. onStart runs an optional callback supplied by the
 * host.
 */
package ers.clock_pro.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.ManageEmployeeActivity;
import ers.clock_pro.R;
import ers.clock_pro.adapters.ManageEmployeeAdapter;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.common.EmployeeClickCallback;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Employee;
import ers.clock_pro.db.Setting;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ManageEmployeesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ManageEmployeesFragment extends Fragment {

    private final String TAG = "ManageEmployeesFragment";

    private AppDatabase db;
    private Handler handler;
    /**
     * Read once in onCreate, so a settings change made later is seen only after the fragment is
     * created again.
     */
    private Setting setting;

    // Views.
    private ManageEmployeeAdapter adapter;
    private ProgressBar loader;
    private RecyclerView recyclerView;

    // Items.
    private List<Employee> items = new ArrayList<>();

    public ManageEmployeesFragment() {
        // Required empty public constructor
    }

    public static ManageEmployeesFragment newInstance() {
        ManageEmployeesFragment fragment = new ManageEmployeesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // Database.
        this.db = AppDatabase.getInstance(getContext());

        // Bound to the main looper so the background query can hand its result to the UI thread.
        this.handler = new Handler(Looper.getMainLooper());

        // Settings.
        this.setting = CommonShared.getSetting(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_manage_employees, container, false);

        this.recyclerView = view.findViewById(R.id.recycler_view);
        this.loader = view.findViewById(R.id.loader);

        this.recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(layoutManager);

        // Initialise adapter.
        this.adapter = new ManageEmployeeAdapter(this.setting, this.items, new EmployeeClickCallback() {
            @Override
            public void onClick(View view, Employee employee) {
                Intent intent = new Intent(getContext(), ManageEmployeeActivity.class);
                // The remote id, not the local row id, identifies the employee to the edit screen.
                intent.putExtra("employee_id", employee.getRemoteId());
                startActivity(intent);
            }
        });
        this.recyclerView.setAdapter(adapter);

        // Add divider to recyclerView.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this.recyclerView.getContext(), layoutManager.getOrientation());
        this.recyclerView.addItemDecoration(itemDecoration);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here instead of once in onCreateView means changes saved in
        // ManageEmployeeActivity appear on return.
        updateItems();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
        if(null != onStartCallback) {
            onStartCallback.run();
        }
    }

    /**
     * Optional hook set by the host and run on every onStart; when it is null nothing extra
     * happens.
     */
    public Runnable onStartCallback;
    public void setOnStartCallback(Runnable onStartCallback) {
        this.onStartCallback = onStartCallback;
    }

    // Update the items from the database.
    public void updateItems() {
        Log.d(TAG, "updateItems()");

        // Show the loader.
        showLoading();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Repopulate.
                final List<Employee> employeeEntries = db.employeeDao().getAll();

                // Update the items and the recyclerView adapter together on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing, refilling and notifying happen together in one main-thread
                        // task, so the adapter never binds from a half-filled list.
                        items.clear();
                        items.addAll(employeeEntries);
                        adapter.notifyDataSetChanged();

                        // Hide the loader.
                        hideLoading();
                    }
                });
            }
        });
    }

    // Show loading.
    public void showLoading() {
        Log.d(TAG, "showLoading()");
        loader.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    // Hide loading.
    public void hideLoading() {
        Log.d(TAG, "hideLoading()");
        loader.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // This menu entry opens the employee screen with no employee_id extra.
        if(id == R.id.action_apply_leave) {
            Intent intent = new Intent(getContext(), ManageEmployeeActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated only when both the multiple-employees and employee-enroll settings
        // are true; otherwise the fragment adds no menu items.
        if(this.setting.isMultipleEmployees() && this.setting.isEmployeeEnroll()) {
            inflater.inflate(R.menu.manage_leave_menu, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }
}
