/*
 * Drives the app's leave screens under Robolectric against the test server: applying for leave
 * through a per-day breakdown, a manager approving in the newer and the older lists, and an error
 * screen clearing once a list loads. Each test starts from home(), taps through real views, waits
 * for asynchronous loads, and checks both the rows on screen and the records the server stored,
 * read back by posting to get_leave_main.php or get_leave.php. The static helpers inDays,
 * pickDate, row and text are shared with ScheduleTest. Several tests also pin threading rules: a
 * load ending after layout, a German default locale, and a held request that must not replace a
 * later range's list.
 */
package ers.clock_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Worker;
import ers.clock_pro.fragments.LeaveFragment;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.function.IntSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The leave jobs from the home screen on the stand-in server, logged in as the manager thandi
 * (employee 101); employee 102 has a pending application seeded for days 7 and 8.
 */
public class LeaveTest extends AppTest {

    @Before
    public void start() throws Exception {
        // Runs before each test, so every test here begins with the server's fingerprint_sensor
        // setting at "0".
        server.setting("fingerprint_sensor", "0");
    }

    /** Today plus n days at local midnight. */
    static Calendar inDays(int n) {
        Calendar c = Calendar.getInstance();
        // Calendar is lenient by default, so an overflowing day rolls into the next month or year:
        // on the 30th of a 31-day month, n = 3 gives the 2nd of the next month.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE) + n, 0, 0, 0);
        // The six-argument set leaves the milliseconds getInstance read from the clock, so they
        // are cleared to make two calls for the same day equal to the millisecond.
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Taps a date field and sets the picker it opens. */
    static void pickDate(Activity activity, int overlay, Calendar date) {
        activity.findViewById(overlay).performClick();
        // The latest dialog is the picker the overlay's click just opened; Calendar and
        // DatePickerDialog both count months from zero, so the fields pass straight across.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the date listener's work before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the bound row view at an adapter position; a RecyclerView only binds rows near the
     * screen, so it scrolls first and waits until a holder exists. Holders are recycled, so
     * callers fetch a row again after any rebind instead of keeping the view.
     */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Drive.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searches the whole window, so ids inside the activity's fragments are found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void chooseItem(int which) {
        // Clicks a list item, by index, in the most recent alert dialog, then idles the main
        // looper so the choice takes effect before the next check.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void toast(String message) {
        // Waits until the base class's toast() reports exactly this message.
        Drive.until(() -> message.equals(toast()));
    }

    private LeaveFragment leaveList(ApplicationActivity application) {
        // Opens the leave list from the home screen's button and returns its fragment once it is
        // shown.
        application.findViewById(R.id.home_leave_b).performClick();
        return Drive.fragment(application, LeaveFragment.class);
    }

    @Test
    public void applicationGoesThroughTheBreakdownToTheServerAndIntoTheList() throws Exception {
        RecyclerView employees = leaveList(home()).getView().findViewById(R.id.leave_recycler_view);
        assertEquals("(1001) Thandi Mokoena", text(row(employees, 0), R.id.employee_fullname));
        // The apply button on the first employee's row opens the application form for that
        // employee.
        row(employees, 0).findViewById(R.id.apply_button).performClick();

        ApplyLeaveActivity apply = Drive.next(ApplyLeaveActivity.class);
        // The two leave types arrive asynchronously; the form is filled only once both are in the
        // spinner.
        Drive.until(() -> ((Spinner) apply.findViewById(R.id.leave_type)).getCount() == 2);
        pickDate(apply, R.id.from_date_overlay, inDays(1));
        // Days 1 to 7 inclusive make the seven breakdown rows checked below.
        pickDate(apply, R.id.to_date_overlay, inDays(7));
        ((TextView) apply.findViewById(R.id.leave_comment)).setText("Family visit");
        // The document as the picker hands it over.
        Uri document = Uri.parse("content://ers.clock_pro.test/docs/note.txt");
        // The shadow content resolver answers reads of this Uri with these bytes, so the app can
        // open the document without a real provider.
        shadowOf(context.getContentResolver()).registerInputStream(document, new ByteArrayInputStream("doctor's note".getBytes()));
        // Hands the document straight to the form as a picker result, skipping the system picker.
        apply.onActivityResult(42, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals("note.txt", text(apply, R.id.document_label));
        apply.findViewById(R.id.generate_breakdown_b).performClick();

        // A row per day, each bound with no scrolling: weekends and the public holiday (day 4)
        // default to no leave.
        LeaveBreakdownActivity breakdown = Drive.next(LeaveBreakdownActivity.class);
        RecyclerView days = breakdown.findViewById(R.id.lb_recycler_view);
        // The adapter is set asynchronously, so it is null-checked before its count is read.
        Drive.until(() -> days.getAdapter() != null && days.getAdapter().getItemCount() == 7
                && days.getVisibility() == View.VISIBLE);
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        // Counts the rows that default to annual leave. If day 1 is a Friday: days 2 and 3 are the
        // weekend and day 4 the holiday, so Friday, Tuesday, Wednesday and Thursday give leaveDays
        // = 4.
        int leaveDays = 0;
        for (int i = 0; i < 7; i++) {
            Calendar date = inDays(i + 1);
            boolean weekend = date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
            View r = days.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(day.format(date.getTime()), text(r, R.id.lb_date));
            // Day 4 is the seeded public holiday; when it falls on a weekend the weekend label is
            // the one expected.
            if (weekend || i + 1 == 4) {
                assertTrue(text(r, R.id.lb_day).endsWith(weekend ? "(ID)" : "(PH)"));
                assertEquals("-- No leave --", text(r, R.id.lb_shift));
                assertEquals("00:00", text(r, R.id.lb_start));
            } else {
                leaveDays++;
                assertEquals("Annual Leave", text(r, R.id.lb_shift));
                // Start, end and total hours joined with spaces: a 08:00 to 17:00 shift totals
                // 09:00.
                assertEquals("08:00 17:00 09:00", text(r, R.id.lb_start) + " " + text(r, R.id.lb_end) + " " + text(r, R.id.lb_total_hours));
                assertEquals("Day Shift: Standard (Click to Use)",
                        ((TextView) ((android.view.ViewGroup) r.findViewById(R.id.allocated_shift_container)).getChildAt(1)).getText().toString());
            }
        }

        // Leave on the holiday has no times, so Apply shows why and sends nothing.
        days.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.lb_shift_overlay).performClick();
        // Row index 3 is day 4, the holiday; choosing item 1 gives it a shift while its times stay
        // 00:00, which shows the start-time error overlay.
        chooseItem(1);
        assertEquals(View.VISIBLE, days.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.lb_start_error_overlay).getVisibility());
        breakdown.findViewById(R.id.lb_apply_overlay).performClick();
        toast("Start and end time can not be 00:00 when a shift is selected");
        days.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.lb_shift_overlay).performClick();
        // Back to item 0 the holiday row passes the check, so this Apply goes through to the
        // success screen.
        chooseItem(0);
        breakdown.findViewById(R.id.lb_apply_overlay).performClick();

        Drive.next(SuccessActivity.class).findViewById(R.id.su_continue_b).performClick();
        ViewLeaveActivityV2 list = Drive.next(ViewLeaveActivityV2.class);
        RecyclerView applications = list.findViewById(R.id.vl_recycler_view);
        // Two applications for this employee once the new one is saved.
        Drive.until(() -> applications.getAdapter().getItemCount() == 2 && applications.getVisibility() == View.VISIBLE);
        View first = row(applications, 0);
        // The status column counts pending days, with a trailing space: four working days show
        // "P(4) ".
        assertEquals(day.format(inDays(1).getTime()) + " " + day.format(inDays(7).getTime()) + " P(" + leaveDays + ") ",
                text(first, R.id.vli_from) + " " + text(first, R.id.vli_to) + " " + text(first, R.id.vlid_status));

        // Reads the stored application from the server itself, not from the app's screens.
        JSONObject main = new JSONObject(server.post("get_leave_main.php", "api_key", apiKey(), "employee_id", "101"))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("note.txt", main.getString("document_name"));
        assertEquals("Family visit", main.getString("comment"));
        JSONArray subs = main.getJSONArray("leave_shift_acceptance");
        assertEquals(7, subs.length());
        int annual = 0;
        for (int i = 0; i < 7; i++) {
            JSONObject sub = subs.getJSONObject(i);
            // Each day's from is its midnight plus the shift start offset time_from, so
            // subtracting gives the day's midnight in seconds: an 08:00 start has time_from 28800.
            assertEquals(inDays(i + 1).getTimeInMillis() / 1000, sub.getLong("from") - sub.getLong("time_from"));
            annual += sub.getLong("shift_container_id") == 301 ? 1 : 0;
        }
        // Exactly the working days carry container 301, as many as the rows that defaulted to
        // annual leave.
        assertEquals(leaveDays, annual);
    }

    @Test
    public void noLeaveTypeShowsItsMessage() throws Exception {
        RecyclerView employees = leaveList(home()).getView().findViewById(R.id.leave_recycler_view);
        // Leave types are deleted from the local database after the list has loaded, leaving the
        // form's spinner empty.
        Worker.run(() -> AppDatabase.getInstance(context).leaveTypeDao().deleteAll());
        row(employees, 0).findViewById(R.id.apply_button).performClick();
        ApplyLeaveActivity apply = Drive.next(ApplyLeaveActivity.class);
        apply.findViewById(R.id.generate_breakdown_b).performClick();
        toast("Please select a leave type");
        // No activity was started, so the breakdown never opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void managerApprovesADayInTheBreakdown() throws Exception {
        // home() logs in; the V2 list is then built directly for employee 102.
        home();
        // As the employee screen's "Manage leave" opens it.
        ActivityController<ViewLeaveActivityV2> v2 = Robolectric.buildActivity(ViewLeaveActivityV2.class,
                new Intent(context, ViewLeaveActivityV2.class).putExtra("employee_id", 102)).setup();
        RecyclerView applications = v2.get().findViewById(R.id.vl_recycler_view);
        Drive.until(() -> applications.getAdapter().getItemCount() == 1 && applications.getVisibility() == View.VISIBLE);
        // The two seeded pending days, days 7 and 8.
        assertEquals("P(2) ", text(row(applications, 0), R.id.vlid_status));
        row(applications, 0).findViewById(R.id.vli_overlay).performClick();

        ViewLeaveBreakdownActivity breakdown = Drive.next(ViewLeaveBreakdownActivity.class);
        RecyclerView days = breakdown.findViewById(R.id.vlb_recycler_view);
        Drive.until(() -> days.getAdapter().getItemCount() == 2 && days.getVisibility() == View.VISIBLE);
        assertEquals("Annual Leave 08:00 Pending", text(row(days, 0), R.id.lb_shift) + " "
                + text(row(days, 0), R.id.lb_start) + " " + text(row(days, 0), R.id.lbi_status));
        row(days, 0).findViewById(R.id.lbi_status_overlay).performClick();
        // Item 1 of the status list is the one that shows as Approved below.
        chooseItem(1);
        row(days, 0).findViewById(R.id.lb_comment_overlay).performClick();
        AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) comment.findViewById(R.id.input)).setText("Enjoy");
        comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's positive-button work before the row is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Approved Enjoy", text(row(days, 0), R.id.lbi_status) + " " + text(row(days, 0), R.id.lb_comment));
        breakdown.findViewById(R.id.vlb_save_overlay).performClick();

        Drive.next(SuccessActivity.class).findViewById(R.id.su_continue_b).performClick();
        // Pausing and resuming the list reloads it, so the counts reflect the saved decision.
        v2.pause().resume();
        Drive.until(() -> text(row(applications, 0), R.id.vlid_status).equals("P(1) A(1) "));
        JSONArray subs = new JSONObject(server.post("get_leave_main.php", "api_key", apiKey(), "employee_id", "102"))
                .getJSONArray("data").getJSONObject(0).getJSONArray("leave_shift_acceptance");
        // On the server the approved day has status id 2 with the comment, while the untouched day
        // stays at 1.
        assertEquals("2 Enjoy", subs.getJSONObject(0).getInt("leave_shift_status_id") + " " + subs.getJSONObject(0).getString("approve_decline_comment"));
        assertEquals(1, subs.getJSONObject(1).getInt("leave_shift_status_id"));
    }

    @Test
    public void managerApprovesAnApplicationInTheOlderList() throws Exception {
        RecyclerView employees = leaveList(home()).getView().findViewById(R.id.leave_recycler_view);
        assertEquals("(1002) Pieter van Wyk", text(row(employees, 1), R.id.employee_fullname));
        // The second employee row's view button opens the older list for employee 102.
        row(employees, 1).findViewById(R.id.view_button).performClick();

        ViewLeaveActivity list = Drive.next(ViewLeaveActivity.class);
        // Moving the to-date to day 8 brings both seeded days into range.
        pickDate(list, R.id.to_date_overlay, inDays(8));
        RecyclerView items = list.findViewById(R.id.leave_view_recyclerview);
        Drive.until(() -> items.getAdapter().getItemCount() == 2 && items.getVisibility() == View.VISIBLE);
        View first = row(items, 0);
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(inDays(7).getTime()) + " 08:00 Annual Leave Pending",
                text(first, R.id.from) + " " + text(first, R.id.type) + " " + text(first, R.id.status));
        // The approve and decline buttons show only while a day is pending; after approval the
        // container is gone.
        assertEquals(View.VISIBLE, first.findViewById(R.id.button_container).getVisibility());
        first.findViewById(R.id.approve_btn).performClick();

        Drive.until(() -> text(row(items, 0), R.id.status).equals("Approved"));
        assertEquals(View.GONE, row(items, 0).findViewById(R.id.button_container).getVisibility());
        toast("Status updated successfully");
        // Queries the server with the exact range the screen shows.
        JSONObject shift = new JSONObject(server.post("get_leave.php", "api_key", apiKey(), "employee_id", "102",
                "from", text(list, R.id.date_from), "to", text(list, R.id.date_to)))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("2 Approved", shift.getInt("leave_shift_status_id") + " " + shift.getString("approve_decline_comment"));
    }

    /** Lets the app's worker threads run for two seconds while the main thread waits: the count must not change meanwhile. */
    private static void unchangedWhileTheMainThreadWaits(IntSupplier count) throws InterruptedException {
        int before = count.getAsInt();
        // The sleep sits in the loop's update clause, so the count is checked at once and then
        // about every 20 ms, some hundred checks in all. In Robolectric the test thread is the
        // main looper's thread, so nothing posted to it can run during the wait.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            assertEquals(before, count.getAsInt());
        }
    }

    @Test
    public void breakdownBindsWhenItsLoadEndsAfterLayoutMarksWeekendsInAnyLanguageAndLeaveTypesChangeOnTheMainThread() throws Exception {
        RecyclerView employees = leaveList(home()).getView().findViewById(R.id.leave_recycler_view);
        row(employees, 0).findViewById(R.id.apply_button).performClick();
        ApplyLeaveActivity apply = Drive.next(ApplyLeaveActivity.class);
        Spinner types = apply.findViewById(R.id.leave_type);
        Drive.until(() -> types.getCount() == 2);
        pickDate(apply, R.id.from_date_overlay, inDays(1));
        pickDate(apply, R.id.to_date_overlay, inDays(7));

        // The breakdown's load waits until its screen is laid out, on a device set to German.
        Locale language = Locale.getDefault();
        // The latch blocks a task on AsyncTask's serial executor, and work queued after it on that
        // executor waits until the latch opens.
        CountDownLatch gate = new CountDownLatch(1);
        try {
            // A German default locale gives German day names, so weekend marks must not rest on
            // English names.
            Locale.setDefault(Locale.GERMAN);
            AsyncTask.execute(() -> {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            });
            apply.findViewById(R.id.generate_breakdown_b).performClick();
            LeaveBreakdownActivity breakdown = Drive.next(LeaveBreakdownActivity.class);
            // Opening the latch only after the breakdown activity exists lets its load finish
            // after the screen is laid out.
            gate.countDown();
            RecyclerView days = breakdown.findViewById(R.id.lb_recycler_view);
            Drive.until(() -> days.getAdapter() != null && days.getAdapter().getItemCount() == 7 && days.getVisibility() == View.VISIBLE);
            for (int i = 0; i < 7; i++) {
                int weekday = inDays(i + 1).get(Calendar.DAY_OF_WEEK);
                assertEquals(weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY, text(row(days, i), R.id.lb_day).endsWith("(ID)"));
            }
        } finally {
            // Counted down again here so an assertion failing above cannot leave the serial
            // executor blocked for later tests; the locale is restored as well.
            gate.countDown();
            Locale.setDefault(language);
        }

        // A leave type removed meanwhile leaves the spinner on the screen's return; its list changes only with the telling.
        Worker.run(() -> AppDatabase.getInstance(context).leaveTypeDao().delete(AppDatabase.getInstance(context).leaveTypeDao().getAll().get(1)));
        apply.updateLeaveSelect();
        boolean[] loaded = {false};
        // AsyncTask.execute runs tasks one at a time in order, so once this flag is set, work
        // queued earlier on that executor has finished; the lambda writes through an array because
        // captured locals must be effectively final.
        AsyncTask.execute(() -> loaded[0] = true);
        while (!loaded[0]) Thread.sleep(10);
        // The spinner still matches its adapter after the background load, so the adapter's list
        // did not change off the main thread.
        assertEquals(types.getCount(), types.getAdapter().getCount());
        Drive.until(() -> types.getCount() == 1);
    }

    @Test
    public void olderListKeepsAnApprovalWhenItsRowIsBoundAgainAndChangesOnTheMainThreadToTheLatestRange() throws Exception {
        ApplicationActivity application = home();
        relay();
        RecyclerView employees = leaveList(application).getView().findViewById(R.id.leave_recycler_view);
        row(employees, 1).findViewById(R.id.view_button).performClick();
        ViewLeaveActivity list = Drive.next(ViewLeaveActivity.class);
        pickDate(list, R.id.to_date_overlay, inDays(8));
        RecyclerView items = list.findViewById(R.id.leave_view_recyclerview);
        Drive.until(() -> items.getAdapter().getItemCount() == 2 && items.getVisibility() == View.VISIBLE);
        // Approves the first of the two pending days in the older list.
        row(items, 0).findViewById(R.id.approve_btn).performClick();
        toast("Status updated successfully");

        // Bound again, as after scrolling away and back.
        items.getAdapter().notifyDataSetChanged();
        Drive.until(() -> true);
        assertEquals("Approved", text(row(items, 0), R.id.status));
        assertEquals(View.GONE, row(items, 0).findViewById(R.id.button_container).getVisibility());
        assertEquals(View.VISIBLE, row(items, 1).findViewById(R.id.button_container).getVisibility());

        // A range before the application, picked while a load of the range before is held back:
        // the list the adapter reads changes only on the main thread, and to the latest range's.
        hold.set("get_leave.php");
        // This load is held at the server; waiting for hold to clear shows the request has been
        // taken.
        list.updateData();
        Drive.until(() -> hold.get() == null);
        // A to-date of day 6 ends the range before the application's first day, so the latest
        // range is empty.
        pickDate(list, R.id.to_date_overlay, inDays(6));
        // The empty list must not appear while the main thread sleeps, only once it runs again.
        unchangedWhileTheMainThreadWaits(() -> items.getAdapter().getItemCount());
        Drive.until(() -> items.getAdapter().getItemCount() == 0);
        // Releasing the held, older load must not bring its two days back into the list.
        release.countDown();
        unchangedWhileTheMainThreadWaits(() -> items.getAdapter().getItemCount());
        Drive.until(() -> true);
        assertEquals(0, items.getAdapter().getItemCount());
    }

    @Test
    public void anErrorShownOnceGoesWhenTheListLoads() throws Exception {
        home();
        ActivityController<ViewLeaveActivityV2> v2 = Robolectric.buildActivity(ViewLeaveActivityV2.class,
                new Intent(context, ViewLeaveActivityV2.class).putExtra("employee_id", 102));
        // Stopping the server before setup makes the very first load fail.
        server.stop();
        v2.setup();
        View error = v2.get().findViewById(R.id.lb_error_container);
        Drive.until(() -> error.getVisibility() == View.VISIBLE);
        server.restart();
        // After the restart, resuming reloads the list, and the error container must be hidden
        // once it loads.
        v2.pause().resume();
        RecyclerView applications = v2.get().findViewById(R.id.vl_recycler_view);
        Drive.until(() -> applications.getAdapter().getItemCount() == 1 && applications.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());
    }
}
