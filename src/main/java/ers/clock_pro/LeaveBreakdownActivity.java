/*
 * Lets an employee review a leave request day by day before it is submitted. onCreate reads the
 * request from the launching Intent, then initRecyclerView loads leave types from the local
 * database on a background thread, attaches the adapter on the main thread and calls updateContent
 * to fetch breakdown data from the server. The response handler passes ignore days, holidays,
 * allocated shifts and breakdowns to the adapter and builds one LeaveBreakdownItem per calendar
 * day. Apply checks the items and posts them back; success opens SuccessActivity, and a load
 * failure switches to an error panel. View changes go through the main-thread handler, because
 * callbacks may arrive on other threads.
 */
package ers.clock_pro;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.adapters.LeaveBreakdownAdapter;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.common.LeaveBreakdown;
import ers.clock_pro.common.LeaveBreakdownItem;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.LeaveType;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveBreakdownActivity extends AppCompatActivity {

    private final String TAG =  getClass().getSimpleName();
    /**
     * 86,400,000 ms, used to step through the date range one day at a time and to make the "to"
     * date inclusive.
     */
    private final long DAY_MILLIS = 24 * 60 * 60 * 1000;

    private Uri uri;

    /**
     * Parses the from and to extras, so the pattern must match the strings the launching screen
     * puts in the Intent; a parse failure ends in the response handler's catch block and shows the
     * error panel.
     */
    private SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy/MM/dd");
    private long employeeId = 0;
    private String from = "", to = "";
    private long leaveTypeId = 0;
    private String comment = "";

    private RecyclerView recyclerView;
    private View cancelOverlay, applyOverlay;
    private ProgressBar loader;
    private ConstraintLayout btnContainer;
    private TextView applyT;


    //error
    private ConstraintLayout errorContainer;
    private Button errorBackB;

    private LeaveBreakdownAdapter adapter;
    /**
     * One entry per day in the range; it is handed to the adapter when the adapter is built,
     * filled in later by the response handler, and walked by apply to build the payload.
     */
    private List<LeaveBreakdownItem> items = new ArrayList<>();
    private List<LeaveType> leaveTypes = new ArrayList<>();
    private List<LeaveBreakdown> leaveBreakdowns = new ArrayList<>();

    private Handler handler;
    private AppDatabase db;

    /**
     * Set once loading the breakdown fails; askDiscard then closes the screen without asking.
     */
    private boolean failed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_breakdown);
        handler = new Handler(getMainLooper());
        db = AppDatabase.getInstance(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //getting Intent values
        Intent intent = getIntent();
        if (intent == null){
            return;
        }
        from = intent.getStringExtra("from");
        to = intent.getStringExtra("to");
        comment = intent.getStringExtra("comment");

        // The id may have been stored as a long or as an int; getLongExtra returns the default 0
        // when the extra holds an int, so the int lookup is tried as a fallback.
        leaveTypeId = intent.getLongExtra("leave_type_id", 0);
        if (leaveTypeId == 0){
            leaveTypeId = intent.getIntExtra("leave_type_id", 0);
        }

        employeeId = intent.getLongExtra("employee_id", 0);
        if (employeeId == 0){
            employeeId = intent.getIntExtra("employee_id", 0);
        }

        // An empty string means no attachment; uri then stays null and is passed as null to
        // saveLeaveBreakdown.
        String uriStr = intent.getStringExtra("uri");
        if (!uriStr.equals("")){
            uri = Uri.parse(uriStr);
        }

        //view widgets
        recyclerView = findViewById(R.id.lb_recycler_view);
        cancelOverlay = findViewById(R.id.lb_cancel_overlay);
        applyOverlay = findViewById(R.id.lb_apply_overlay);
        loader = findViewById(R.id.lb_loader);
        btnContainer = findViewById(R.id.lb_btn_container);
        applyT = findViewById(R.id.lb_apply_t);

        errorContainer = findViewById(R.id.lb_error_container);
        errorBackB = findViewById(R.id.vl_error_back_b);
        //init views
        initRecyclerView();
        // The cancel overlay, the toolbar up arrow and the back key all lead to askDiscard.
        cancelOverlay.setOnClickListener(getCancelClick());
        applyOverlay.setOnClickListener(getApplyClick());
        errorBackB.setOnClickListener(getErrorBackClick());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            askDiscard();
        }
        return super.onOptionsItemSelected(item);
    }

    private View.OnClickListener getErrorBackClick(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

    private void initRecyclerView(){
        Log.d(TAG, "initRecyclerView()");
        //layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        //load leave types from DB, then update content
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                //adding "no leave" entry
                LeaveType typeNoLeave = new LeaveType();
                typeNoLeave.setName("-- No leave --");
                // Added first, so it sits at index 0 ahead of the stored types.
                leaveTypes.add(typeNoLeave);
                //adding leave types
                leaveTypes.addAll(db.leaveTypeDao().getAll());
                //instantiate adapter
                adapter = new LeaveBreakdownAdapter(LeaveBreakdownActivity.this, leaveTypes,  items);
                // The view may only be changed on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(adapter);
                    }
                });
                // Called on the background thread; showLoading posts its view changes through the
                // handler, so this is allowed.
                updateContent();
            }
        });
    }

    private void updateContent(){
        Log.d(TAG, "updateContent()");
        showLoading();
        // The api key comes from the stored employee record; the reply arrives in the handler
        // built by getLeaveBreakdownResponseHandler.
        ErsApi.getInstance(getApplicationContext()).getLeaveBreakdowns(
                CommonShared.getEmployeeApiKey(getApplicationContext()).getApiKey(),
                employeeId,
                from,
                to,
                getLeaveBreakdownResponseHandler()
        );
    }

    private ResponseHandler getLeaveBreakdownResponseHandler(){
        return new ResponseHandler() {
            @Override
            public void handleResponse(String response) {
                try{
                    JSONObject rootJSON = new JSONObject(response);
                    // A reply with success false only reveals the empty list; the error panel is
                    // not shown.
                    if (!rootJSON.getBoolean("success")){
                        hideLoading();
                        return;
                    }

                    StringBuilder builder = new StringBuilder();

                    //leave ignore days
                    JSONArray leaveIgnoreDays = rootJSON.getJSONArray("leave_ignore_days");
                    // Ignore-day entries are concatenated with no separator, while holidays below
                    // are joined with "|": ["a","b"] gives "ab" here.
                    for (int i = 0; i < leaveIgnoreDays.length(); i++){
                        builder.append(leaveIgnoreDays.getString(i));
                    }
                    adapter.setLeaveIgnoreDays(builder.toString());

                    //public holiday
                    builder = new StringBuilder();
                    JSONArray publicHolidayDays = rootJSON.getJSONArray("public_holiday_dates");
                    for (int i = 0; i < publicHolidayDays.length(); i++){
                        builder.append(publicHolidayDays.getString(i));
                        // The bar goes only between entries: three holidays give "x|y|z" with no
                        // trailing bar.
                        if (publicHolidayDays.length() - 1 > i){
                            builder.append("|");
                        }
                    }
                    adapter.setPublicHolidayDays(builder.toString());

                    //allocated shifts
                    List<LeaveBreakdown> allocatedBreakdowns = new ArrayList<>();
                    // Each shift needs every key read below; a missing key throws JSONException
                    // and the catch block shows the error panel.
                    JSONArray allocatedShifts = rootJSON.getJSONArray("allocated_shifts");

                    for (int i = 0; i < allocatedShifts.length(); i++){
                        JSONObject shift = allocatedShifts.getJSONObject(i);
                        LeaveBreakdown breakdown = new LeaveBreakdown();
                        breakdown.setDate(shift.getString("date"));
                        breakdown.setShiftContainerId(shift.getLong("shift_container_id"));
                        breakdown.setToTime(shift.getString("to_time"));
                        breakdown.setFromTime(shift.getString("from_time"));
                        breakdown.setShiftTotalDuration(shift.getString("shift_total_duration"));
                        breakdown.setName(shift.getString("name"));
                        allocatedBreakdowns.add(breakdown);
                    }
                    adapter.setAllocatedShifts(allocatedBreakdowns);
                    //breakdown data
                    JSONArray data = rootJSON.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++){
                        JSONObject breakdownObj = data.getJSONObject(i);
                        LeaveBreakdown breakdown = new LeaveBreakdown();
                        breakdown.setDate(breakdownObj.getString("date"));
                        breakdown.setShiftContainerId(breakdownObj.getLong("shift_container_id"));
                        breakdown.setToTime(breakdownObj.getString("to_time"));
                        breakdown.setFromTime(breakdownObj.getString("from_time"));
                        breakdown.setShiftTotalDuration(breakdownObj.getString("shift_total_duration"));
                        breakdown.setName(breakdownObj.getString("name"));
                        // Unlike allocatedBreakdowns, this list is a field rather than a local.
                        leaveBreakdowns.add(breakdown);
                    }
                    adapter.setLeaveBreakdowns(leaveBreakdowns);

                    //getting leave type from db
                    LeaveType leaveType = db.leaveTypeDao().getLeaveTypeByLocalId(leaveTypeId);

                    //if no leave type selected
                    if (leaveType == null) {
                        hideLoading();
                        return;
                    }

                    //initialize all items
                    long millis = FORMAT.parse(from).getTime();
                    long toMills = FORMAT.parse(to).getTime() + DAY_MILLIS;
                    while(millis < toMills){
                        LeaveBreakdownItem item = new LeaveBreakdownItem();
                        item.setLeaveType(leaveType);
                        item.setComment(comment);
                        item.setDate(millis);
                        item.setShiftChanged(false);

                        items.add(item);

                        millis = millis + DAY_MILLIS; //Adding single day to loop to next day and to exit the loop
                    }
                    // Items were added off the main thread; the adapter is told about them on the
                    // main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            hideLoading();
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    hideLoading();
                    showFailedBreakdown();
                }
            }

            @Override
            public void handleError(Exception exception) {
                hideLoading();
                showFailedBreakdown();
            }
        };
    }

    /**
     * failed is set before the post, so askDiscard sees it at once.
     */
    private void showFailedBreakdown() {
        Log.d(TAG, "showFailedBreakdown()");
        failed = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                btnContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Callable from any thread; showLoading and hideLoading toggle the same three views in
     * opposite directions.
     */
    private void showLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                btnContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                loader.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                btnContainer.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                loader.setVisibility(View.GONE);
            }
        });
    }

    public View.OnClickListener getCancelClick(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askDiscard();
            }
        };
    }

    public View.OnClickListener getApplyClick(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                StringBuilder builder = new StringBuilder();
                // Stops at the first item whose leave type has a non-zero local id and whose start
                // and end times are both midnight, in either "00:00" or "00:00:00" form; the list
                // scrolls to that item and nothing is sent.
                for (LeaveBreakdownItem item : items){
                    //validating times
                   if (
                       item.getLeaveType().getLocalId() != 0
                       &&
                           (item.getStartTime().equals("00:00") || item.getStartTime().equals("00:00:00"))
                       &&
                           (item.getEndTime().equals("00:00") || item.getEndTime().equals("00:00:00"))
                   ){
                        hideLoading();
                        showToast("Start and end time can not be 00:00 when a shift is selected");
                        recyclerView.smoothScrollToPosition(items.indexOf(item));
                        return;
                    }

                    // Items are joined with "|", e.g. two items give "{...}|{...}"; the check
                    // below compares by reference, so the bar is left out only after the last
                    // item.
                    builder.append(item.toJSONString());
                    if (items.get(items.size() - 1) != item){
                        builder.append("|");
                    }
                }

                ErsApi.getInstance(getApplicationContext()).saveLeaveBreakdown(
                        getApplicationContext(),
                        CommonShared.getEmployeeApiKey(getApplicationContext()).getApiKey(),
                        employeeId,
                        from,
                        to,
                        builder.toString(),
                        uri,
                        getSaveLeaveBreakdownResponseHandler()
                );
            }
        };
    }

    public ResponseHandler getSaveLeaveBreakdownResponseHandler(){
        return new ResponseHandler() {
            @Override
            public void handleResponse(String response) {
                try {
                    JSONObject rootObj = new JSONObject(response);
                    // The server's error text is shown to the user as-is.
                    if (!rootObj.getBoolean("success")) {
                        hideLoading();
                        showToast(rootObj.getString("error"));
                        return;
                    }

                    //success
                    gotoSuccessActrivity();
                }catch (Exception e){
                    e.printStackTrace();
                    hideLoading();
                    showToast("Failed to save leave breakdown");
                }
            }

            @Override
            public void handleError(Exception exception) {
                exception.printStackTrace();
                hideLoading();
                showToast("Failed to save leave breakdown");
            }
        };
    }

    public void gotoSuccessActrivity(){
        Log.d(TAG, "gotoSuccessActrivity()");
        // These extras are read by SuccessActivity; this screen finishes so back does not return
        // to a submitted breakdown.
        Intent intent = new Intent(getApplicationContext(), SuccessActivity.class);
        intent.putExtra("title", "Success");
        intent.putExtra("success_msg", "Successfully applied for leave.");
        intent.putExtra("goto_leave_view", true);
        intent.putExtra("employee_id", employeeId);

        startActivity(intent);
        finish();
    }

    public void askDiscard(){
        Log.d(TAG, "askDiscard()");
        // After a load failure there is nothing to discard, so no dialog is shown.
        if (failed){
            finish();
            return;
        }
        try {
            // Finishing happens only on Yes; No just closes the dialog.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder
                    .setTitle("Discard Breakdown")
                    .setMessage("Are you sure you want to discard this leave breakdown?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("No", null);
            alertDialogBuilder.create().show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is not called for back, so the dialog alone decides whether the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            askDiscard();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Callable from any thread; the custom-layout toast is built and shown on the main thread,
     * centred vertically.
     */
    public void showToast(final String toastMessage){
        Log.d(TAG, "showToast()");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Inflate the custom layout/view
                View customView = getLayoutInflater().inflate(
                        R.layout.image_toast,
                        findViewById(R.id.image_toast_container)
                );
                // Set text
                TextView textView = customView.findViewById(R.id.toast_msg);
                textView.setText(toastMessage);

                // make it toast
                Toast toast = new Toast(getApplicationContext());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(customView);
                toast.show();
            }
        });
    }
}
