/*
 * Shows one employee's leave applications for a date range and lets the user approve or decline
 * pending ones. The range starts as the current month. Two date pickers change it, and every
 * change, as well as each onStart, calls updateData. updateData fetches the list on a background
 * thread with the stored API key and posts the parsed rows back through a main-looper handler. The
 * activity and its inner adapter share one items list: updateData refills it in place and the
 * adapter reads it by position. Each row's approve or decline button sends the new status to the
 * server and, on success, binds that row again.
 */
package ers.clock_pro;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.common.LeaveViewItem;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.LeaveType;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewLeaveActivity extends AppCompatActivity {
    private final String TAG = ViewLeaveActivity.class.getSimpleName();

    private LinearLayout fromOverlay, toOverlay;
    private TextView fromT, toT;
    private RecyclerView recyclerView;
    private ProgressBar loader;
    private TextView msg;
    /**
     * Both ids come from int intent extras and default to 0 when absent. mainEmployeeId decides in
     * the adapter whether approve and decline buttons can appear.
     */
    private long employeeId = 0, mainEmployeeId = 0;

    private ErsApi api;
    private Context context;
    /**
     * Bound to the main looper so that work posted from network callbacks runs on the UI thread.
     */
    private Handler handler;

    /** Counts the loads asked for, so that only the latest one's answer is shown. */
    private int loads;
    private AppDatabase db;
    /**
     * Created in the constructor, before onCreate, so the adapter built in onCreate holds this
     * same list object. updateData clears and refills it rather than replacing it.
     */
    private List<LeaveViewItem> items;

    /**
     * Field initializers run in text order, so this calendar exists before the date fields below
     * read it.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Formats the text of the from and to labels. updateData sends that text as the range, so the
     * server receives dates in this yyyy/MM/dd pattern.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * date must come first in this declaration because the other two read it. The range defaults
     * to the first through the last day of the current month. The last day is the calendar's
     * actual maximum, so a 30-day month ends on 30 and February on 28 or 29. The Date constructor
     * takes years since 1900, which is why getYear is passed back unchanged.
     */
    private Date date = new Date(), fromDate = new Date(date.getYear(), date.getMonth(), 1), toDate = new Date(date.getYear(), date.getMonth(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

    private LeaveItemViewAdapter adapter;

    public ViewLeaveActivity(){
        items = new ArrayList<LeaveViewItem>();
    }

    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_leave);

        // The extras are read as int and widened to long on assignment.
        employeeId = getIntent().getIntExtra("employee_id", 0);
        mainEmployeeId = getIntent().getIntExtra("main_employee_id", 0);

        context = this;
        handler = new Handler(getMainLooper());
        db = AppDatabase.getInstance(getApplicationContext());
        api = ErsApi.getInstance(getApplicationContext());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromOverlay = findViewById(R.id.from_date_overlay);
        toOverlay = findViewById(R.id.to_date_overlay);

        fromT = findViewById(R.id.date_from);
        toT = findViewById(R.id.date_to);

        recyclerView = findViewById(R.id.leave_view_recyclerview);

        loader = findViewById(R.id.loader);
        msg = findViewById(R.id.msg);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new LeaveItemViewAdapter(items);
        recyclerView.setAdapter(adapter);

        // The labels must be set before the first updateData in onStart, because that call reads
        // the range from these TextViews, not from the Date fields.
        fromT.setText(format.format(fromDate));
        toT.setText(format.format(toDate));

        fromOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker gives the full year and a zero-based month. Date wants years
                        // since 1900 and also a zero-based month, so only the year is shifted. The
                        // dialog opens on the current fromDate by the reverse shift of adding
                        // 1900.
                        fromDate = new Date(year - 1900, month, dayOfMonth);

                        fromT.setText(format.format(fromDate));

                        // Keeps from no later than to: picking a from day after the current to day
                        // moves to onto that same day, giving a one-day range.
                        if (fromDate.after(toDate)) {
                            toDate = new Date(fromDate.getYear(), fromDate.getMonth(), fromDate.getDate());
                            toT.setText(format.format(toDate));
                        }

                        // Runs after the labels are updated, because updateData sends the label
                        // text, not the Date fields.
                        updateData();
                    }
                }, fromDate.getYear() + 1900, fromDate.getMonth(), fromDate.getDate()).show();
            }
        });

        toOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        toDate = new Date(year - 1900, month, dayOfMonth);

                        toT.setText(format.format(toDate));

                        // Here the newly picked to date is the one that is too early, so it is
                        // overwritten with fromDate. The picked value is dropped and the range
                        // becomes one day long.
                        if (fromDate.after(toDate)) {
                            toDate = new Date(fromDate.getYear(), fromDate.getMonth(), fromDate.getDate());
                            toT.setText(format.format(toDate));
                        }

                        updateData();
                    }
                }, toDate.getYear() + 1900, toDate.getMonth(), toDate.getDate()).show();
            }
        });
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart()");

        super.onStart();

        // Reloads each time the activity becomes visible, which includes coming back from
        // ApplyLeaveActivity.
        updateData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu()");

        // Supplies the apply-leave action that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.manage_leave_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;

        // The home case is the up arrow enabled in onCreate. Both handled cases still go on to the
        // superclass call, whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_apply_leave:
                i = new Intent(getApplicationContext(), ApplyLeaveActivity.class);
                // employeeId is a long here, so the extra is stored as a long.
                i.putExtra("employee_id", employeeId);

                startActivity(i);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void updateData(){
        Log.d(TAG, "updateData()");

        showLoading();
        // The number is captured before leaving the main thread, and the posted runnables compare
        // it with loads. The shown callers of updateData and those runnables all run on the main
        // thread, so a newer request always makes the answers to older ones stale.
        final int load = ++loads;

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread. The API key is read from the database here, and the
                // range is the current text of the two labels.
                api.getLeave(db.employeeApiKeyDao().getEmployeeApiKey().getApiKey(), "" + employeeId, fromT.getText().toString(), toT.getText().toString(), new ResponseHandler() {
                    @Override
                    public void handleResponse(String response) {
                        // The entries are built here; the main thread swaps them into the list
                        // the adapter holds when it runs the posted notify.
                        final List<LeaveViewItem> loaded = new ArrayList<>();

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // When success is false, the list stays empty and the no-applications
                            // message is shown. If parsing throws partway, the fetch counts as
                            // failed.
                            if (jsonObject.getBoolean("success")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);

                                    LeaveViewItem item = new LeaveViewItem();
                                    final LeaveType type;

                                    item.setEmployeeId(employeeId);
                                    item.setFrom(json.getString("from"));
                                    item.setTo(json.getString("to"));
                                    item.setRemoteId(json.getInt("leave_shift_acceptance_id"));
                                    item.setShiftContainerId(json.getInt("shift_container_id"));
                                    // The numeric status is kept on the item because the adapter's
                                    // button rule tests it.
                                    item.setStatusId(json.getInt("leave_shift_status_id"));


                                    // The leave type name comes from the local leaveTypeDao, keyed
                                    // by shift_container_id. When no row matches, the item's type
                                    // is left unset.
                                    if ((type = db.leaveTypeDao().getLeaveTypeById(json.getInt("shift_container_id"))) != null) {
                                        item.setType(type.getName());
                                    }

                                    // An empty comment is replaced with the literal No Comment. A
                                    // missing key makes getString throw, and the whole fetch then
                                    // fails.
                                    item.setLeaveRequestComment(!json.getString("comment").equals("") ? json.getString("comment") : "No Comment");

                                    item.setLeaveApplicationResponse(!json.getString("approve_decline_comment").equals("") ? json.getString("approve_decline_comment") : "No Comment");

                                    // Status id 2 maps to approved and 3 to declined. Any other
                                    // id, for example 1, stays pending.
                                    String status = getString(R.string.pending);

                                    if (json.getInt("leave_shift_status_id") == 2)
                                        status = getString(R.string.approved);
                                    else if (json.getInt("leave_shift_status_id") == 3)
                                        status = getString(R.string.declined);

                                    item.setStatus(status);

                                    loaded.add(item);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reuses this callback's own error path, so the stale check and the
                            // failure message match those of a network error.
                            handleError(e);
                            return;
                        }

                        // The response callback is not assumed to run on the main thread, so all
                        // list and view changes go through the main-looper handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An answer to a load asked for before the latest one is left out.
                                if (load != loads) return;
                                items.clear();
                                items.addAll(loaded);
                                adapter.notifyDataSetChanged();

                                // An empty list, whether from success false or from zero data
                                // entries, shows the message. showMessage also hides the loader.
                                if (items.size() == 0) {
                                    showMessage(getString(R.string.no_leave_applications));
                                } else {
                                    hideLoading();
                                }
                            }
                        });
                    }

                    @Override
                    public void handleError(Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (load != loads) return;
                                // The list is emptied so that rows from an earlier range do not
                                // stay on screen under the failure message.
                                items.clear();
                                adapter.notifyDataSetChanged();

                                hideLoading();

                                showMessage(getString(R.string.unable_to_fetch_leave_applications));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Hides the list and the message while a fetch is pending. Each answer posted from updateData
     * then ends in hideLoading or showMessage, unless a newer load has taken over.
     */
    public void showLoading() {
        Log.d(TAG, "showLoading()");

        loader.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        msg.setVisibility(View.GONE);
    }

    /**
     * Shows the list with no message.
     */
    public void hideLoading() {
        Log.d(TAG, "showLoading()");

        loader.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        msg.setVisibility(View.GONE);
    }

    /**
     * Unlike hideLoading, this leaves the message visible. The list stays visible too and shows
     * whatever items holds, which is empty for both callers in updateData.
     */
    public void showMessage(String msg) {
        Log.d(TAG, "showMessage()");

        this.msg.setText(msg);
        this.msg.setVisibility(View.VISIBLE);
        loader.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds LeaveViewItem entries to leave_view_item rows and sends approve or decline requests
     * for single rows. It reads the list passed in, which is the activity's items list, and uses
     * the activity's db, handler and mainEmployeeId.
     */
    public class LeaveItemViewAdapter extends RecyclerView.Adapter<LeaveItemViewAdapter.ItemViewHolder> {
        private List<LeaveViewItem> items;
        private ErsApi api;

        public LeaveItemViewAdapter(List<LeaveViewItem> items) {
            this.items = items;
            this.api = ErsApi.getInstance(getApplicationContext());
        }

        @Override
        public ViewLeaveActivity.LeaveItemViewAdapter.ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.leave_view_item, viewGroup, false);
            return new ViewLeaveActivity.LeaveItemViewAdapter.ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {
            final LeaveViewItem item = items.get(position);

            holder.fromT.setText(item.getFrom());
            holder.toT.setText(item.getTo());
            holder.typeT.setText(item.getType());
            holder.leaveRequestCommentT.setText(item.getLeaveRequestComment());
            holder.leaveApplicationResponseT.setText(item.getLeaveApplicationResponse());
            holder.statusT.setText(item.getStatus());

            // Buttons appear only for pending items, meaning a status neither 2 nor 3, whose
            // employeeId differs from mainEmployeeId. updateData gives every item the activity's
            // employeeId, so in effect this requires viewing an employee other than the main one.
            if(item.getStatusId() != 2 && item.getStatusId() != 3 && item.getEmployeeId() != mainEmployeeId){
                holder.buttonContainer.setVisibility(View.VISIBLE);
            } else {
                holder.buttonContainer.setVisibility(View.GONE);
            }

            // The listeners are set on each bind, replacing the earlier ones, so a recycled holder
            // acts on the item bound to it now. The status text sent is the localized approved or
            // declined label.
            holder.approveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateStatus(holder, item, getString(R.string.approved), 2);
                }
            });

            holder.declineBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateStatus(holder, item, getString(R.string.declined), 3);
                }
            });
        }

        /**
         * Shows the row's loader, then on a background thread reads the API key and asks the
         * server to set approvalStatus on the item's remoteId, with updateStr passed along.
         * Results go through the activity's handler, so the toast and row changes happen on the
         * main thread.
         */
        private void updateStatus(final ItemViewHolder holder, final LeaveViewItem item, final String updateStr, final int approvalStatus){
            showLoading(holder);

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    api.updateLeaveShiftStatus(db.employeeApiKeyDao().getEmployeeApiKey().getApiKey(), approvalStatus, item.getRemoteId(), updateStr, new ResponseHandler() {
                        @Override
                        public void handleResponse(final String response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);

                                        if (jsonObject.getBoolean("success")) {
                                            showToast(getString(R.string.status_update_success));

                                            // The item keeps the new status, and whichever row now
                                            // shows it is bound again.
                                            item.setStatusId(approvalStatus);
                                            item.setStatus(updateStr);
                                            notifyItemChanged(items.indexOf(item));
                                        } else {
                                            // When success is false the item is left unchanged,
                                            // and the buttons come back so the user can try again.
                                            showToast(getString(R.string.status_update_failed));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        showToast(getString(R.string.status_update_failed));
                                    }

                                    // Restores the approve and decline buttons. After a success
                                    // they stay out of sight because the row bound again hides
                                    // their container.
                                    hideLoading(holder);
                                }
                            });
                        }

                        @Override
                        public void handleError(Exception e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On a network error the item is also unchanged and the
                                    // buttons return.
                                    showToast(getString(R.string.status_update_failed));

                                    hideLoading(holder);
                                }
                            });
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared list's current size, so the count matches after updateData refills
            // the list and calls notifyDataSetChanged.
            return this.items.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        /**
         * Holds a row's views, looked up once when the row is inflated.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView fromT, toT, typeT, leaveRequestCommentT, leaveApplicationResponseT, statusT;
            private ConstraintLayout buttonContainer;
            private Button approveBtn, declineBtn;
            private ProgressBar loader;

            public ItemViewHolder(View itemView) {
                super(itemView);

                fromT = itemView.findViewById(R.id.from);
                toT = itemView.findViewById(R.id.to);
                typeT = itemView.findViewById(R.id.type);
                leaveRequestCommentT = itemView.findViewById(R.id.leave_request_comment);
                leaveApplicationResponseT = itemView.findViewById(R.id.leave_application_response);
                statusT = itemView.findViewById(R.id.status);
                buttonContainer = itemView.findViewById(R.id.button_container);
                approveBtn = itemView.findViewById(R.id.approve_btn);
                declineBtn = itemView.findViewById(R.id.decline_btn);
                loader = itemView.findViewById(R.id.loader);
            }
        }

        /**
         * Builds a short toast from the image_toast layout, with the given text in toast_msg and
         * the toast centred vertically on screen.
         */
        public void showToast(final String toastMessage){
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.image_toast, findViewById(R.id.image_toast_container));

            TextView msg = layout.findViewById(R.id.toast_msg);
            msg.setText(toastMessage);

            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }

        /**
         * Only the two buttons are hidden while a status change is pending. Their container stays,
         * and the row's own loader shows in their place.
         */
        public void showLoading(ItemViewHolder holder){
            holder.approveBtn.setVisibility(View.GONE);
            holder.declineBtn.setVisibility(View.GONE);

            holder.loader.setVisibility(View.VISIBLE);
        }

        /**
         * Shows both buttons again. Whether the row shows them at all is still decided by the
         * container visibility set in onBindViewHolder.
         */
        public void hideLoading(ItemViewHolder holder){
            holder.approveBtn.setVisibility(View.VISIBLE);
            holder.declineBtn.setVisibility(View.VISIBLE);

            holder.loader.setVisibility(View.GONE);
        }
    }
}
