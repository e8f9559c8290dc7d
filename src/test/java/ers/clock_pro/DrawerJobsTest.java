/*
 * Drives the navigation drawer's screens against the server and the local Room database:
 * notifications, the clock report, the overview and job code creation. Tests open a screen through
 * drawer, which runs the menu item's action as a tap would. They wait with Drive for the fragment,
 * then compare its views with server rows or with DAO results read inside Worker.run. Recursive
 * find helpers search view trees, including the snackbar and the popup window outside the
 * activity. Later tests hold server answers with relay, hold and release, stop the server or
 * answer with a silent socket, to check that late or failed loads change no screen and crash
 * nothing.
 */
package ers.clock_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;

import ers.clock_pro.custom_views.OverviewCircleView;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Clock;
import ers.clock_pro.db.JobCode;
import ers.clock_pro.db.Notification;
import ers.clock_pro.db.Worker;
import ers.clock_pro.fragments.ClockFragment;
import ers.clock_pro.fragments.HomeFragment;
import ers.clock_pro.fragments.JobCodeFragment;
import ers.clock_pro.fragments.NotificationFragment;
import ers.clock_pro.fragments.OverviewFragment;
import ers.clock_pro.fragments.ReportFragment;
import ers.clock_pro.service.FirebaseMessagingService;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The drawer's jobs on the stand-in server: notifications, report, overview and job codes. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerJobsTest extends AppTest {
    /**
     * One database instance shared by the tests in this class, taken from the test context.
     */
    private final AppDatabase db = AppDatabase.getInstance(context);

    /**
     * performIdentifierAction runs the item's selection handling with flags 0, as a tap in the
     * drawer would.
     */
    private static void drawer(ApplicationActivity application, int id) {
        ((NavigationView) application.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Depth-first search for the first view with the id and, when text is not null, with exactly
     * that text. A view with the id but other text is passed over and its children are searched.
     * The text check casts to TextView.
     */
    private static View find(View view, int id, String text) {
        if (view.getId() == id && (text == null || ((TextView) view).getText().toString().equals(text))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Reads the R.id.text view of each cell, so header and data rows compare as string lists.
     */
    private static List<String> cells(View row) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < ((TableRow) row).getChildCount(); i++) {
            cells.add(((TextView) ((TableRow) row).getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return cells;
    }

    /**
     * The one-element array lets the lambda hand out the employee api key stored locally, which
     * the test uses to call the server as the app would.
     */
    private String appApiKey() throws Exception {
        final String[] key = new String[1];
        Worker.run(() -> key[0] = db.employeeApiKeyDao().getEmployeeApiKey().getApiKey());
        return key[0];
    }

    /**
     * Builds a data message the way Firebase delivers one. The id becomes both the message id
     * ("0:" + id) and firebase_notification_id, which is the id the server draws an image for.
     */
    private static RemoteMessage message(String id, String title) {
        Bundle data = new Bundle();
        data.putString("from", "1234567890");
        data.putString("google.message_id", "0:" + id);
        data.putString("firebase_notification_id", id);
        data.putString("title", title);
        data.putString("header", "Roster");
        data.putString("body", "Open the schedule to see it.");
        return new RemoteMessage(data);
    }

    @Test
    public void firebaseMessagesAreStoredCountedListedNewestFirstWithTheirImageAndRemoved() throws Exception {
        // The token is handed over on a Worker thread, and the poll reads the server's api_key row
        // until it holds "token-1".
        FirebaseMessagingService fcm = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        Worker.run(() -> fcm.onNewToken("token-1"));
        ApplicationActivity application = home();
        Drive.until(() -> {
            try {
                return "token-1".equals(server.query("SELECT firebase_token FROM api_key WHERE api_key=?", appApiKey())
                        .getJSONObject(0).optString("firebase_token"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Two messages raise the drawer badge to 2 and bring up the notifications_available
        // snackbar. Its action opens NotificationFragment.
        Worker.run(() -> fcm.onMessageReceived(message("0", "Older")));
        Worker.run(() -> fcm.onMessageReceived(message("601", "Roster published")));
        TextView count = (TextView) MenuItemCompat.getActionView(
                ((NavigationView) application.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_notification));
        Drive.until(() -> count.getText().toString().equals("2"));
        View decor = application.getWindow().getDecorView();
        Drive.until(() -> find(decor, com.google.android.material.R.id.snackbar_text, application.getString(R.string.notifications_available)) != null);

        find(decor, com.google.android.material.R.id.snackbar_action, null).performClick();
        NotificationFragment fragment = Drive.fragment(application, NotificationFragment.class);
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        Drive.until(() -> list.getChildCount() == 2);
        // Child 0 is the message received second, since the list is newest first.
        View newest = list.getChildAt(0);
        assertEquals("Roster published", ((TextView) newest.findViewById(R.id.title)).getText().toString());
        ImageView image = newest.findViewById(R.id.notification_img);
        // The server draws notification 601 in its colour (#2e7d32) with a white border.
        Drive.until(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(80, 45) == Color.parseColor("#2e7d32"));
        // The badge drops to 0 once the list has been shown.
        Drive.until(() -> count.getText().toString().equals("0"));

        // The popup has one item; choosing it removes the newest notification, so the list and the
        // DAO keep only "Older".
        newest.findViewById(R.id.menu).performClick();
        ListView popup = popupList();
        Drive.until(() -> popup.getChildCount() == 1);
        popup.performItemClick(popup.getChildAt(0), 0, 0);
        Drive.until(() -> list.getChildCount() == 1);
        Worker.run(() -> assertEquals("[Older]", titles(db.notificationDao().getAllDesc())));
    }

    /**
     * Joins titles as a list string such as "[Older]".
     */
    private static String titles(List<Notification> notifications) {
        List<String> titles = new ArrayList<>();
        for (Notification n : notifications) titles.add(n.getTitle());
        return titles.toString();
    }

    /** The list of the popup menu window on screen. */
    private static ListView popupList() {
        // Every window root WindowManagerGlobal knows is searched, because the popup list lives in
        // its own window outside the activity's decor view.
        final View[] found = new View[1];
        Drive.until(() -> {
            for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                found[0] = find(window, ListView.class);
                if (found[0] != null) return true;
            }
            return false;
        });
        return (ListView) found[0];
    }

    /**
     * Same depth-first order as the id search, matching by class instead.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void reportShowsTheServersClocksOpensTheMapAndFallsBackToLocalClocks() throws Exception {
        ApplicationActivity application = home();
        long now = System.currentTimeMillis() / 1000;
        // A clock posted for employee 102 with a position. Its row shows pin 1002, In and R, while
        // the local clock added later shows L, so L/R tells local clocks from the server's.
        server.post("clock.php", "api_key", appApiKey(), "employee_id", "102", "function_key", "1", "direction_id", "1",
                "clocked", "" + now, "jobcode", "ADM", "lat", "-33.92", "long", "18.42");

        drawer(application, R.id.nav_mobile_clock_report);
        ReportFragment report = Drive.fragment(application, ReportFragment.class);
        TableLayout table = report.getView().findViewById(R.id.report_table);
        Drive.until(() -> table.getVisibility() == View.VISIBLE && table.getChildCount() == 2);
        assertEquals("[Pin, Name, Clocked, Dir, Code, L/R]", cells(table.getChildAt(0)).toString());
        List<String> row = cells(table.getChildAt(1));
        assertEquals("1002", row.get(0));
        assertEquals("Pieter van Wyk", row.get(1));
        assertEquals("In", row.get(3));
        assertEquals("R", row.get(5));
        // Tapping the row opens MapsActivity titled with the employee's name and given the
        // latitude as a string.
        table.getChildAt(1).performClick();
        MapsActivity map = Drive.next(MapsActivity.class);
        assertEquals("Pieter van Wyk", map.getTitle().toString());
        assertEquals("-33.92", map.getIntent().getStringExtra("lat"));

        // With the server down, the report falls back to the local table, where one Out clock
        // (direction 2) for 101 has just been inserted.
        server.stop();
        Worker.run(() -> {
            Clock clock = new Clock();
            clock.setEmployeeId(101);
            clock.setClocked(now);
            clock.setDirection(2);
            clock.setJobcode("ADM");
            db.clockDao().insert(clock);
        });
        drawer(application, R.id.nav_mobile_clock_report);
        ReportFragment offline = Drive.fragment(application, ReportFragment.class);
        TableLayout localTable = offline.getView().findViewById(R.id.report_table);
        Drive.until(() -> localTable.getVisibility() == View.VISIBLE && localTable.getChildCount() == 2);
        row = cells(localTable.getChildAt(1));
        assertEquals("Thandi Mokoena", row.get(1));
        assertEquals("Out", row.get(3));
        assertEquals("L", row.get(5));
    }

    @Test
    public void overviewShowsEachEmployeesHoursTodayAndThisWeekWithTheCircle() throws Exception {
        ApplicationActivity application = home();
        // Hours, minutes and seconds are zeroed; the leftover milliseconds are dropped by the
        // division by 1000.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long today = midnight.getTimeInMillis() / 1000, now = System.currentTimeMillis() / 1000;
        // worked is half the time since midnight, capped at 9000 s and cut to whole minutes, and
        // in centres the shift in that span. At 10:00: elapsed 36000, half 18000, capped to 9000
        // (2 h 30 min), in = today + 13500 (03:45), out at 06:15.
        long worked = Math.min(9000, (now - today) / 2) / 60 * 60, in = today + (now - today - worked) / 2;
        server.post("clock.php", "api_key", appApiKey(), "employee_id", "101", "function_key", "1", "direction_id", "1", "clocked", "" + in);
        server.post("clock.php", "api_key", appApiKey(), "employee_id", "101", "function_key", "2", "direction_id", "2", "clocked", "" + (in + worked));

        drawer(application, R.id.nav_overview);
        OverviewFragment overview = Drive.fragment(application, OverviewFragment.class);
        RecyclerView list = overview.getView().findViewById(R.id.overview_container);
        // Three employee rows; row 0 is the employee clocked above.
        Drive.until(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);
        View thandi = list.getChildAt(0);
        assertEquals("Thandi Mokoena", ((TextView) thandi.findViewById(R.id.employee_fullname)).getText().toString());
        assertEquals("" + worked / 3600, ((TextView) thandi.findViewById(R.id.hrs)).getText().toString());
        assertEquals("" + worked % 3600 / 60, ((TextView) thandi.findViewById(R.id.mins)).getText().toString());
        // The weekly total must match the first row of the server's overview data.
        JSONObject week = new JSONObject(server.post("get_overview_data.php", "api_key", appApiKey())).getJSONArray("data").getJSONObject(0);
        assertEquals(week.getString("weekly_total"), ((TextView) thandi.findViewById(R.id.weekly_total)).getText().toString());
        OverviewCircleView circle = (OverviewCircleView) ((ViewGroup) thandi.findViewById(R.id.overview_data_container)).getChildAt(0);
        // Angle = 360 × worked / 86400. For 9000 s that is 37.5, compared after truncation as 37.
        assertEquals((int) (360 / (86400.0 / worked)), (int) circle.getAngle());
    }

    @Test
    public void theCircleFillsAViewThatIsNotSquare() {
        OverviewCircleView circle = new OverviewCircleView(context, null);
        circle.setAngle(360);
        // A full 360 drawn in a 200 by 100 view must colour (150, 50) with primaryColor and leave
        // (50, 95) fully transparent.
        circle.layout(0, 0, 200, 100);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        circle.draw(new Canvas(bitmap));
        int fill = context.getResources().getColor(R.color.primaryColor);
        assertEquals(fill, bitmap.getPixel(150, 50));
        assertEquals(0, bitmap.getPixel(50, 95));
    }

    @Test
    public void aFreehandJobCodeIsCreatedOnTheServerStoredAndOfferedOnTheClockScreen() throws Exception {
        ApplicationActivity application = home();
        drawer(application, R.id.nav_jobcode);
        JobCodeFragment fragment = Drive.fragment(application, JobCodeFragment.class);
        View form = fragment.getView();
        ((EditText) form.findViewById(R.id.job_costing_code)).setText("SITE-B");
        // With only the code filled in, creation is refused with required_fields. Once the name is
        // added, the job is created.
        form.findViewById(R.id.create_btn).performClick();
        Drive.until(() -> application.getString(R.string.required_fields).equals(toast()));

        ((EditText) form.findViewById(R.id.job_costing_name)).setText("Site B");
        form.findViewById(R.id.create_btn).performClick();
        Drive.until(() -> application.getString(R.string.job_code_created_successfully).equals(toast()));
        JSONArray job = server.query("SELECT id, job_name FROM job WHERE job_code='SITE-B'");
        assertEquals("Site B", job.getJSONObject(0).getString("job_name"));
        // The stored job code keeps the server's job id as its remote id and "0" as its parent.
        Worker.run(() -> {
            JobCode stored = db.jobCodeDao().getByJobCode("SITE-B");
            assertEquals(job.getJSONObject(0).getInt("id"), stored.getRemoteId());
            assertEquals("0", stored.getParentJobCode());
        });

        drawer(application, R.id.nav_clock);
        HomeFragment home = Drive.fragment(application, HomeFragment.class);
        home.getView().findViewById(R.id.home_clock_screen_b).performClick();
        ClockFragment clock = Drive.fragment(application, ClockFragment.class);
        Spinner codes = clock.getView().findViewById(R.id.job_code_spinner);
        Drive.until(() -> codes.getAdapter() != null);
        List<String> offered = new ArrayList<>();
        // The spinner offers each code as "code - name", and the new job must be among them.
        for (int i = 0; i < codes.getAdapter().getCount(); i++) offered.add(codes.getAdapter().getItem(i).toString());
        assertTrue(offered.toString(), offered.contains("SITE-B - Site B"));
    }

    @Test
    public void theReportShowsTheLatestRangeFallingBackToLocalClocksAndOverlappingOverviewsListEachEmployeeOnce() throws Exception {
        ApplicationActivity application = home();
        // relay lets the test hold answers: the endpoint named in hold waits until release is
        // counted down.
        relay();
        drawer(application, R.id.nav_mobile_clock_report);
        ReportFragment report = Drive.fragment(application, ReportFragment.class);
        TableLayout table = report.getView().findViewById(R.id.report_table);
        Drive.until(() -> table.getVisibility() == View.VISIBLE);

        // Yesterday's clocks are held back until a later range, with none, has been drawn.
        hold.set("get_clocks.php");
        // Yesterday's range is requested and held, then a range 400 days ahead replaces it. After
        // release and 2 s more, only the header row remains, so the late answer for the earlier
        // range does not overwrite the later one.
        LeaveTest.pickDate(application, R.id.from_date_overlay, LeaveTest.inDays(-1));
        LeaveTest.pickDate(application, R.id.from_date_overlay, LeaveTest.inDays(400));
        Drive.until(() -> table.getVisibility() == View.VISIBLE);
        release.countDown();
        long drawn = System.currentTimeMillis() + 2000;
        Drive.until(() -> System.currentTimeMillis() > drawn);
        assertEquals(1, table.getChildCount());

        // A clock with no direction makes the server's answer unreadable.
        server.query("INSERT INTO clock(account_id, employee_id, function_key, clocked, jobcode, tracking)"
                + " SELECT account_id, 102, 1, ?, 'ADM', 0 FROM clock LIMIT 1", "" + System.currentTimeMillis() / 1000);
        LeaveTest.pickDate(application, R.id.from_date_overlay, LeaveTest.inDays(0));
        Drive.until(() -> table.getVisibility() == View.VISIBLE);
        assertEquals(1, table.getChildCount());

        drawer(application, R.id.nav_overview);
        OverviewFragment overview = Drive.fragment(application, OverviewFragment.class);
        RecyclerView list = overview.getView().findViewById(R.id.overview_container);
        Drive.until(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);
        // Two overlapping refreshes; 2 s later the adapter still has three items, one per
        // employee.
        overview.updateData();
        overview.updateData();
        long end = System.currentTimeMillis() + 2000;
        Drive.until(() -> System.currentTimeMillis() > end);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void leavingTheNotificationsOrTheReportBeforeTheirLoadsEndCrashesNothing() throws Exception {
        ApplicationActivity application = home();
        // Catches uncaught exceptions from any thread; the previous handler is restored in
        // finally.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        CountDownLatch gate = new CountDownLatch(1);
        try {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
            drawer(application, R.id.nav_notification);
            // The drawer's own job has run; the list's load then waits until the screen is left.
            boolean[] done = {false, false};
            // AsyncTask.execute runs tasks one at a time in order, so the gate task queued next
            // blocks every later task, including the list's load, until the fragment is gone.
            AsyncTask.execute(() -> done[0] = true);
            while (!done[0]) Thread.sleep(10);
            AsyncTask.execute(() -> {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            });
            NotificationFragment fragment = Drive.fragment(application, NotificationFragment.class);
            // commitNow removes the fragment at once, before the gate opens. done[1] is queued
            // behind the load, so its turn means the load has ended.
            application.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            gate.countDown();
            AsyncTask.execute(() -> done[1] = true);
            Drive.until(() -> done[1]);
            assertNull(crash[0]);

            // The report's request meets a server that answers nothing, and the screen is left
            // before that request fails.
            server.stop();
            List<Socket> waiting = new CopyOnWriteArrayList<>();
            try (ServerSocket silent = new ServerSocket(new URL(server.url()).getPort())) {
                new Thread(() -> {
                    try {
                        while (true) waiting.add(silent.accept());
                    } catch (IOException closed) {
                        // The test is done with it.
                    }
                }).start();
                // Leaving for the overview while the report request waits; closing the listener at
                // the end of the block ends the accept thread.
                drawer(application, R.id.nav_mobile_clock_report);
                Drive.fragment(application, ReportFragment.class);
                Drive.until(() -> !waiting.isEmpty());
                drawer(application, R.id.nav_overview);
                Drive.fragment(application, OverviewFragment.class);
            }
            // Closing the accepted sockets makes the pending report request fail after its screen
            // was left. The 2 s wait gives that failure time to surface.
            for (Socket socket : waiting) socket.close();
            long end = System.currentTimeMillis() + 2000;
            Drive.until(() -> System.currentTimeMillis() > end);
            assertNull(crash[0]);
        } finally {
            // Opened again in finally so the blocked task ends even when the test failed early.
            gate.countDown();
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
