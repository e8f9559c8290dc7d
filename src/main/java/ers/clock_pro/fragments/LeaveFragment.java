/*
 * Lists employees, each row offering two actions: apply for leave and view leave, which open their
 * own activities with the employee's remote id. The rows come from the list given to setEmployees,
 * which the host has to call before onCreateView, since the adapter keeps the list reference it
 * receives there. A list set after that replaces only the fragment's field, not the list the
 * adapter already holds. The view-leave action reads the signed-in employee's id from the database
 * on a background executor and starts the activity from that thread. onStart runs an optional
 * callback supplied by the host.
 */
package ers.clock_pro.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.ApplyLeaveActivity;
import ers.clock_pro.R;
import ers.clock_pro.ViewLeaveActivity;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Employee;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LeaveFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LeaveFragment extends Fragment {

    private static final String TAG = "LeaveFragment";

    /**
     * Starts as an empty list, so an adapter built before setEmployees is called shows zero rows.
     */
    private List<Employee> employees = new ArrayList<>();
    private RecyclerView recyclerView;
    private LeaveEmployeeAdapter leaveEmployeeAdapter;
    private AppDatabase db;
    private Handler handler;

    public static LeaveFragment newInstance() {
        LeaveFragment fragment = new LeaveFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        getArguments();
    }

    public List<Employee> getEmployees() {
        return employees;
    }

    public void setEmployees(List<Employee> employees) {
        // Only takes effect for the adapter if called before onCreateView builds it.
        this.employees = employees;
    }

    /**
     * Optional hook set by the host and run on every onStart; when it is null nothing extra
     * happens.
     */
    public Runnable onStartCallback;

    public void setOnStartCallback(Runnable onStartCallback) {
        this.onStartCallback = onStartCallback;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
        if (null != onStartCallback) {
            onStartCallback.run();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        // The database is needed only by the view-leave action.
        this.db = AppDatabase.getInstance(inflater.getContext());
        this.handler = new Handler(Looper.getMainLooper());

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_leave, container, false);

        recyclerView = view.findViewById(R.id.leave_recycler_view);
        // The adapter receives this same list object rather than a copy.
        leaveEmployeeAdapter = new LeaveEmployeeAdapter(employees);

        LinearLayoutManager layoutManager = new LinearLayoutManager(inflater.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(inflater.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(leaveEmployeeAdapter);
        return view;
    }

    public class LeaveEmployeeAdapter extends RecyclerView.Adapter<LeaveEmployeeAdapter.LeaveEmployeeViewHolder> {

        /**
         * Each bind and the item count read directly from this list, so its size at bind time sets
         * how many rows exist.
         */
        private List<Employee> employees;

        public class LeaveEmployeeViewHolder extends RecyclerView.ViewHolder {

            public TextView employeeFullnameT;
            public ImageButton applyLeaveB;
            public ImageButton viewLeaveB;

            public LeaveEmployeeViewHolder(View view) {
                super(view);
                employeeFullnameT = view.findViewById(R.id.employee_fullname);
                applyLeaveB = view.findViewById(R.id.apply_button);
                viewLeaveB = view.findViewById(R.id.view_button);
            }
        }

        public LeaveEmployeeAdapter(List<Employee> employees) {
            this.employees = employees;
        }

        @Override
        public LeaveEmployeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.leave_employee_item, parent, false);
            return new LeaveEmployeeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(LeaveEmployeeViewHolder holder, int position) {
            final Employee employee = employees.get(position);

            // The label puts the PIN in brackets before the full name; a PIN of 7 with a full name
            // of "Name" gives "(7) Name".
            holder.employeeFullnameT.setText("(" + employee.getEmployeePin() + ") " + employee.getEmployeeFullname());

            holder.applyLeaveB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The leave form opens for this row's employee, identified by the remote id in
                    // the employee_id extra.
                    Intent intent = new Intent(getContext(), ApplyLeaveActivity.class);
                    intent.putExtra("employee_id", employee.getRemoteId());
                    startActivity(intent);
                }
            });

            holder.viewLeaveB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The database read runs on AsyncTask's shared background executor, and the
                    // intent is built and started on that same thread once the read returns.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getContext(), ViewLeaveActivity.class);
                            intent.putExtra("employee_id", employee.getRemoteId());
                            // main_employee_id is the employee id of the stored API key record,
                            // sent together with the row's remote id.
                            intent.putExtra("main_employee_id", db.employeeApiKeyDao().getEmployeeApiKey().getEmployeeId());
                            startActivity(intent);
                        }
                    });

                }
            });
        }

        @Override
        public int getItemCount() {
            // Row count follows the shared list's current size.
            return employees.size();
        }
    }
}
