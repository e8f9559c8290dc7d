/*
 * Shows an employee's schedule between two chosen dates, defaulting to today through the last day
 * of the current month. Each date picker updates the range and calls updateContent, which asks the
 * API for shifts, public holidays, events and job cards in that range. The answer is merged into
 * one time-ordered list in a TreeMap keyed by milliseconds, then copied into the list the adapter
 * shares. A load counter lets only the newest request change the screen. Views touched from a
 * callback are changed through posts to the main-thread handler, so those changes run in the order
 * they were posted.
 */
package ers.clock_pro;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.adapters.EventAdapter;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Setting;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;
import ers.clock_pro.schedule_objects.Event;
import ers.clock_pro.schedule_objects.Holiday;
import ers.clock_pro.schedule_objects.JobCard;
import ers.clock_pro.schedule_objects.Shift;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleActivity extends AppCompatActivity {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Only read in the constructor, for the number of days in the current month, so it reflects
     * the moment the activity was built.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * The same list object is handed to the adapter in onCreate, so it is cleared and filled in
     * place rather than replaced.
     */
    private List<Object> items;

    private LinearLayout fromOverlay;
    private LinearLayout toOverlay;
    private TextView fromT;
    private TextView toT;
    private ProgressBar loader;
    private RecyclerView recyclerView;
    private TextView noEventsL;
    private EventAdapter adapter;

    private AppDatabase db;
    private Setting setting;
    private ErsApi api;
    private Handler handler;

    /** Counts the loads asked for, so that only the latest one's answer is shown. */
    private volatile int loads;

    /**
     * Used both for the on-screen dates and for the range sent to the API; shiftDateFormat only parses the
     * "yyyy-MM-dd" dates on shifts.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
    private SimpleDateFormat shiftDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The moment of construction; both range defaults are derived from it.
     */
    private Date date;

    /**
     * Both range ends are midnight at the start of a day; only their formatted day reaches the
     * API, so the time part never affects the query.
     */
    private Date fromDate;
    private Date toDate;

    public ScheduleActivity() {
        date = new Date();

        // The deprecated Date constructor takes years since 1900 and a zero-based month, the same
        // fields the getters return, so this is today with the time of day stripped.
        fromDate = new Date(date.getYear(), date.getMonth(), date.getDate());
        // Example: built in a 30-day month, getActualMaximum gives 30, so toDate is the 30th of
        // this month at midnight.
        toDate = new Date(date.getYear(), date.getMonth(), calendar.getActualMaximum(Calendar.DATE));
        items = new ArrayList<>();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Callbacks reach the main thread through this handler for every view change they make.
        handler = new Handler(Looper.getMainLooper());

        db = AppDatabase.getInstance(this);
        api = ErsApi.getInstance(this);

        setting = CommonShared.getSettingNoContext();

        fromOverlay = findViewById(R.id.from_date_overlay);
        toOverlay = findViewById(R.id.to_date_overlay);

        fromT = findViewById(R.id.date_from);
        toT = findViewById(R.id.date_to);
        loader = findViewById(R.id.loader);

        recyclerView = findViewById(R.id.event_list);
        noEventsL = findViewById(R.id.as_no_events);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        adapter = new EventAdapter(this, items);
        recyclerView.setAdapter(adapter);

        fromT.setText(format.format(fromDate));
        toT.setText(format.format(toDate));

        fromOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DatePicker months are zero-based like Date's, but its years are full years,
                // hence the 1900 added here and taken away in onDateSet.
                new DatePickerDialog(ScheduleActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        fromDate = new Date(year - 1900, month, day);
                        fromT.setText(format.format(fromDate));
                        // Keeps the range non-empty: moving the start past the end drags the end
                        // to the same day, e.g. from set to day 20 while to is day 15 gives 20 to
                        // 20.
                        if (fromDate.after(toDate)) {
                            // A new Date is built rather than pointing toDate at the fromDate
                            // object, so later changes to one end never move the other.
                            toDate = new Date(fromDate.getYear(), fromDate.getMonth(), fromDate.getDate());
                            toT.setText(format.format(toDate));
                        }
                        updateContent();
                    }
                }, fromDate.getYear() + 1900, fromDate.getMonth(), fromDate.getDate()).show();
            }
        });

        toOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(ScheduleActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        toDate = new Date(year - 1900, month, day);
                        toT.setText(format.format(toDate));
                        // Here the end yields instead: picking an end before the start resets the
                        // end to the start, e.g. from at day 10 and to picked as day 5 gives 10 to
                        // 10.
                        if (fromDate.after(toDate)) {
                            toDate = new Date(fromDate.getYear(), fromDate.getMonth(), fromDate.getDate());
                            toT.setText(format.format(toDate));
                        }
                        updateContent();
                    }
                }, toDate.getYear() + 1900, toDate.getMonth(), toDate.getDate()).show();
            }
        });

        // First load, for the default range.
        updateContent();
    }

    /**
     * Starts a load for the current range and tags it with a number; each callback compares its
     * tag with loads, so an answer for an older range cannot overwrite a newer one. Views change
     * directly only in showLoading here, and otherwise through posted runnables.
     */
    public void updateContent() {
        Log.d(TAG, "updateContent()");

        // Called directly, which holds because updateContent runs from onCreate and the date
        // pickers, both on the main thread.
        showLoading();

        String dateFrom = format.format(fromDate);
        String dateTo = format.format(toDate);

        items.clear();
        // Incremented before the request goes out, so starting a new load at once marks any older
        // one still in flight as stale.
        final int load = ++loads;

        // The same format as the on-screen text, so the API receives yyyy/MM/dd dates.
        api.calendarGet(CommonShared.getEmployeeApiKey(this).getApiKey(), dateFrom, dateTo, new ResponseHandler() {
            @Override
            public void handleResponse(String response) {
                // An answer to a load asked for before the latest one is left out.
                if (load != loads) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray shifts = jsonObject.getJSONArray("shifts");
                        JSONArray publicHolidays = jsonObject.getJSONArray("public_holidays");
                        JSONArray events = jsonObject.getJSONArray("events");
                        JSONArray jobCards = jsonObject.getJSONArray("job_cards");

                        // Sorted by time; colliding keys are bumped so no item is overwritten
                        Map<Long, Object> newItems = new TreeMap<>();

                        // Each array entry sits in its own try, so one malformed entry is skipped
                        // without losing the rest of the list.
                        for (int i = 0; i < shifts.length(); i++) {
                            try {
                                JSONObject val = shifts.getJSONObject(i);

                                Shift shift = new Shift();
                                shift.setName(val.getString("name"));
                                shift.setDate(val.getString("date"));
                                shift.setShiftType(val.getInt("shift_type"));

                                // Only fixed shifts carry start and end times; other shift types
                                // leave them unset.
                                if (shift.getShiftType() == Shift.FIXED) {
                                    shift.setEndTime(val.getLong("end_time"));
                                    shift.setStartTime(val.getLong("start_time"));
                                }
                                shift.setShiftContainerId(val.getLong("shift_container_id"));
                                shift.setShiftId(val.getLong("shift_id"));
                                shift.setShiftContainerName(val.getString("shift_container_name"));

                                // Parsed to local midnight in milliseconds; if that key is taken,
                                // the loop below adds 1 ms until it is free, so two shifts on one
                                // day both stay, in the order they arrived.
                                long date = shiftDateFormat.parse(shift.getDate()).getTime();

                                while (newItems.containsKey(date)) date++;

                                // A shift whose name reads as the text "null" is dropped here,
                                // after its key was chosen, so it takes no place in the list.
                                if (!shift.getName().equals("null")) newItems.put(date, shift);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        for (int i = 0; i < publicHolidays.length(); i++) {
                            try {
                                JSONObject val = publicHolidays.getJSONObject(i);

                                Holiday holiday = new Holiday();
                                holiday.setTnaHolidayId(val.getLong("tna_holiday_id"));
                                holiday.setDay(val.getString("day"));
                                holiday.setMonth(val.getString("month"));
                                holiday.setYear(val.getString("year"));
                                holiday.setDescription(val.getString("description"));

                                // The parts are joined with slashes and parsed with the yyyy/MM/dd
                                // format, so a holiday also keys on local midnight; if a shift
                                // already holds that day at key K, the holiday gets K+1 and is
                                // listed after it.
                                long date = format.parse(holiday.getYear() + "/" + holiday.getMonth() + "/" + holiday.getDay()).getTime();

                                while (newItems.containsKey(date)) date++;

                                newItems.put(date, holiday);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        for (int i = 0; i < events.length(); i++) {
                            try {
                                JSONObject val = events.getJSONObject(i);
                                Event event = new Event();
                                event.setEventId(val.getLong("event_id"));
                                event.setEventName(val.getString("event_name"));
                                event.setEventDescription(val.getString("event_description"));
                                event.setEventStart(val.getLong("event_start"));
                                event.setEventEnd(val.getLong("event_end"));

                                // Event times arrive in seconds and are scaled to milliseconds so
                                // they sort against the midnight keys; e.g. event_start 1500
                                // becomes key 1500000, or 1500001 if that key is taken.
                                long date = event.getEventStart() * 1000;

                                while (newItems.containsKey(date)) date++;

                                newItems.put(date, event);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        for (int i = 0; i < jobCards.length(); i++) {
                            try {
                                JSONObject val = jobCards.getJSONObject(i);
                                JobCard jobCard = new JobCard();
                                jobCard.setTicketJobCardId(val.getLong("ticket_jobcard_id"));
                                jobCard.setJobcardReference(val.getString("jobcard_reference"));
                                jobCard.setJobDescription(val.getString("job_description"));
                                jobCard.setScheduledDateTime(val.getLong("scheduled_date_time"));
                                jobCard.setScheduledDuration(val.getInt("scheduled_duration"));
                                jobCard.setCompanyAddress(val.getString("company_address"));
                                jobCard.setCompanyName(val.getString("company_name"));
                                jobCard.setTicketRefNumber(val.getString("ticket_ref_number"));
                                jobCard.setGoogleFileId(val.getString("google_file_id"));
                                // Only the drive id may be missing without losing the card; a
                                // failure on any other field skips the whole card.
                                try {
                                    jobCard.setGoogleDriveId(val.getString("google_drive_id"));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                // Scaled from seconds like events; job cards are added last, so on
                                // an exact tie they sort after shifts, holidays and events at the
                                // same instant.
                                long date = jobCard.getScheduledDateTime() * 1000;

                                while (newItems.containsKey(date)) date++;

                                newItems.put(date, jobCard);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // A TreeMap iterates in ascending key order, so this list comes out sorted
                        // by time.
                        final List<Object> loaded = new ArrayList<>();
                        for (Map.Entry<Long, Object> entry : newItems.entrySet()) loaded.add(entry.getValue());

                        // Posted, so it runs before the no-events post and before the list swap
                        // queued below.
                        hideLoading();

                        // showNoEvents posts after hideLoading, so for an empty result the
                        // no-events view is what stays on screen.
                        if (loaded.size() == 0) showNoEvents();

                        // The adapter's list must change and be notified on the main thread, so a
                        // response replaces it there whole. This post is queued after the
                        // visibility changes above.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because a newer load may have started between
                                // posting this and running it.
                                if (load != loads) return;
                                items.clear();
                                items.addAll(loaded);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // Unsuccessful
                        hideLoading();
                    }
                } catch (Exception e) {
                    // Reached when the body is not JSON or lacks success or any of the four
                    // arrays; the screen then shows the no-events view.
                    e.printStackTrace();
                    hideLoading();
                    showNoEvents();
                }
            }

            @Override
            public void handleError(Exception e) {
                e.printStackTrace();
                // The stack trace is printed even for a stale load, but only the latest load may
                // change the views.
                if (load != loads) return;
                hideLoading();
                showNoEvents();
            }
        });
    }

    /**
     * Hides both the list and the empty message while a load is running.
     */
    private void showLoading() {
        Log.d(TAG, "showLoading()");
        loader.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        noEventsL.setVisibility(View.GONE);
    }

    /**
     * Posted so it can be called from any thread; it always shows the list and hides the empty
     * message, leaving a later showNoEvents post to override that.
     */
    private void hideLoading() {
        Log.d(TAG, "hideLoading()");
        handler.post(new Runnable() {
            @Override
            public void run() {
                loader.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                noEventsL.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Posted like hideLoading; because posts run in order, calling it after hideLoading leaves the
     * empty message showing.
     */
    public void showNoEvents() {
        Log.d(TAG, "showNoEvents()");
        handler.post(new Runnable() {
            @Override
            public void run() {
                loader.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noEventsL.setVisibility(View.VISIBLE);
            }
        });
    }
}
