/*
 * Checks the schedule screen against the server: the expected list is built from the server's own
 * calendar_get answer for the range on screen, sorting shifts, public holidays, events and job
 * cards by time. Every row's text must match that order, and each row opens the screen for its
 * kind, with the seeded job card also opening its document and job card pages over HTTP. The
 * second test adds a job card at the same time as another and checks that they sit next to each
 * other, that overlapping loads list each item once, and that a held load cannot replace a later,
 * empty range. It also checks that a job card opened with no extras hides its document row.
 */
package ers.clock_pro;

import static ers.clock_pro.LeaveTest.inDays;
import static ers.clock_pro.LeaveTest.row;
import static ers.clock_pro.LeaveTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The schedule from the home screen: what the server's calendar_get answers for the range, in
 * time order, each row opening its screen.
 */
public class ScheduleTest extends AppTest {

    @Before
    public void start() throws Exception {
        // Runs before each test, so both tests begin with the server's fingerprint_sensor setting
        // at "0".
        server.setting("fingerprint_sensor", "0");
    }

    /**
     * One expected row: time in epoch milliseconds for sorting, kind to pick which screen to open,
     * text as the row shows it, and detail as the opened screen shows it.
     */
    private static class Item {
        final long time;
        final String kind, text, detail;

        Item(long time, String kind, String text, String detail) {
            this.time = time;
            this.kind = kind;
            this.text = text;
            this.detail = detail;
        }
    }

    /**
     * Fetches the page that an intent's data URL points to, asserting an HTTP 200 answer.
     */
    private static String get(Intent view) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(view.getDataString()).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * Taps the row's overlay and returns the activity it starts.
     */
    private static <T extends Activity> T open(RecyclerView list, int position, Class<T> screen) {
        row(list, position).findViewById(R.id.overlay).performClick();
        return Drive.next(screen);
    }

    @Test
    public void scheduleListsTheSeededItemsInTimeOrderAndOpensEach() throws Exception {
        home().findViewById(R.id.home_schedule_b).performClick();
        ScheduleActivity schedule = Drive.next(ScheduleActivity.class);
        LeaveTest.pickDate(schedule, R.id.to_date_overlay, inDays(5));
        RecyclerView list = schedule.findViewById(R.id.event_list);
        // The list loads asynchronously; a non-zero count shows the range has been answered.
        Drive.until(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0);

        // What the server answers for the range on screen, ordered by time.
        JSONObject answer = new JSONObject(server.post("calendar_get.php", "api_key", apiKey(),
                "from", text(schedule, R.id.date_from), "to", text(schedule, R.id.date_to)));
        // Dates parse at local midnight, the same reference the row times are ordered by.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        List<Item> expected = new ArrayList<>();
        JSONArray a = answer.getJSONArray("shifts");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            // start_time is in seconds from midnight: 30600 gives 30600 / 3600 = 8 hours and 1800
            // / 60 = 30 minutes, so "08:30".
            long start = o.getLong("start_time");
            expected.add(new Item(day.parse(o.getString("date")).getTime(), "shift",
                    o.getString("shift_container_name") + ": " + o.getString("name") + " (Shift)",
                    o.getInt("shift_type") == 1 ? String.format("%s %02d:%02d", o.getString("date"), start / 3600, start % 3600 / 60) : "--"));
        }
        a = answer.getJSONArray("public_holidays");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            expected.add(new Item(day.parse(o.getString("year") + "-" + o.getString("month") + "-" + o.getString("day")).getTime(),
                    "holiday", o.getString("description") + " (Public Holiday)", o.getString("description")));
        }
        a = answer.getJSONArray("events");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            // Event and job card times come in seconds and are scaled to milliseconds to sort with
            // the others.
            expected.add(new Item(o.getLong("event_start") * 1000, "event",
                    o.getString("event_name") + ": " + o.getString("event_description") + " (Event)", o.getString("event_name")));
        }
        a = answer.getJSONArray("job_cards");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            expected.add(new Item(o.getLong("scheduled_date_time") * 1000, "job card",
                    o.getString("jobcard_reference") + ": " + o.getString("job_description") + " (Job Card)",
                    "Job Card " + o.getString("jobcard_reference")));
        }
        // List.sort is stable, so items at the same time keep the order they were added in:
        // shifts, holidays, events, then job cards, each kind in the server's order.
        expected.sort(Comparator.comparingLong(item -> item.time));
        for (String kind : new String[]{"shift", "holiday", "event", "job card"}) {
            // Each of the four kinds must occur in the range, so every branch below gets tested.
            assertTrue(kind, expected.stream().anyMatch(item -> item.kind.equals(kind)));
        }

        // The screen lists each expected item once, in the same order.
        assertEquals(expected.size(), list.getAdapter().getItemCount());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).text, text(row(list, i), R.id.job_description_l));
        }

        // Each kind opens its screen; a job card opens its document and job card pages.
        for (int i = 0; i < expected.size(); i++) {
            Item item = expected.get(i);
            if (item.kind.equals("shift")) {
                assertEquals(item.detail, text(open(list, i, ShiftActivity.class), R.id.start_l));
            } else if (item.kind.equals("holiday")) {
                assertEquals(item.detail, text(open(list, i, PublicHolidayActivity.class), R.id.description_l));
            } else if (item.kind.equals("event")) {
                assertEquals(item.detail, text(open(list, i, EventActivity.class), R.id.event_name_l));
            } else if (item.detail.equals("Job Card JC-1001")) {
                JobCardActivity card = open(list, i, JobCardActivity.class);
                assertEquals(item.detail, text(card, R.id.reference_l));
                card.findViewById(R.id.ajc_doc_container).performClick();
                // The document link opens a page holding its document text, fetched from the
                // server.
                assertTrue(get(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).contains("Document drive-5501"));
                card.findViewById(R.id.ajc_view_i).performClick();
                assertTrue(get(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).contains("Job card JC-1001"));
            }
        }
    }

    @Test
    public void jobCardsAtOneTimeSitTogetherAndOverlappingLoadsListEachItemOnceForTheLatestRange() throws Exception {
        // Adds job card 9 as a copy of card 1 with its own reference, so both fall at the same
        // scheduled time.
        server.query("INSERT INTO job_card SELECT 9, account_id, employee_id, 'JC-1009', description, scheduled, duration,"
                + " company_name, company_address, '', '', '' FROM job_card WHERE id = 1");
        ApplicationActivity application = home();
        relay();
        application.findViewById(R.id.home_schedule_b).performClick();
        ScheduleActivity schedule = Drive.next(ScheduleActivity.class);
        LeaveTest.pickDate(schedule, R.id.to_date_overlay, inDays(5));
        RecyclerView list = schedule.findViewById(R.id.event_list);
        Drive.until(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0);
        // The row count for this range before any repeated loads.
        int count = list.getAdapter().getItemCount();

        // Two loads asked for before either answers.
        schedule.updateContent();
        // Two loads asked for back to back; after two seconds the count must not have grown, so
        // the same items were not added twice.
        schedule.updateContent();
        long end = System.currentTimeMillis() + 2000;
        Drive.until(() -> System.currentTimeMillis() > end);
        assertEquals(count, list.getAdapter().getItemCount());

        int at = 0;
        while (!text(row(list, at), R.id.job_description_l).startsWith("JC-1001:")) at++;
        assertTrue(text(row(list, at + 1), R.id.job_description_l).startsWith("JC-1009:"));

        // A load that answers after a later range, with nothing in it, has loaded is left out.
        hold.set("calendar_get.php");
        schedule.updateContent();
        // A from-date 400 days ahead gives a range with nothing in it, which shows the empty-list
        // view.
        LeaveTest.pickDate(schedule, R.id.from_date_overlay, inDays(400));
        View none = schedule.findViewById(R.id.as_no_events);
        Drive.until(() -> none.getVisibility() == View.VISIBLE);
        // Releasing the earlier, held answer must leave the list empty and the empty view shown.
        release.countDown();
        long later = System.currentTimeMillis() + 2000;
        Drive.until(() -> System.currentTimeMillis() > later);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, none.getVisibility());

        // A job card opened with no ticket reference shows no document row.
        JobCardActivity card = Robolectric.buildActivity(JobCardActivity.class, new Intent(context, JobCardActivity.class)).setup().get();
        assertEquals(View.GONE, card.findViewById(R.id.ajc_doc_container).getVisibility());
    }
}
