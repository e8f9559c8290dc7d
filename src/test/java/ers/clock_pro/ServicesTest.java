/*
 * Runs the app's tracking and geofencing services under Robolectric against the test server, and
 * checks the services the app starts and stops, the alarms it schedules and the clocks that reach
 * the server or the local database. PlayServicesGeofencing replaces GeofencingClient.addGeofences
 * so the request and PendingIntent the app hands over are kept in static fields. start clears the
 * request before each test, and startGeofencing waits for it to be set again. transition then
 * rebuilds the saved intent with transition extras so GeofenceTransitionService can be run
 * directly. Each test sets server settings, posts a GPS fix and opens home before waiting on
 * Drive.until.
 */
package ers.clock_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Clock;
import ers.clock_pro.db.Worker;
import ers.clock_pro.host.GpsStandIn;
import ers.clock_pro.service.GeofenceService;
import ers.clock_pro.service.GeofenceTransitionService;
import ers.clock_pro.service.TrackingService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Mobile tracking and geofencing on the stand-in server, started as the app starts them. */
@Config(shadows = ServicesTest.PlayServicesGeofencing.class, instrumentedPackages = "com.google.android.gms.location")
public class ServicesTest extends AppTest {
    /**
     * Controllers built by startGeofencing, destroyed in stop so a running GeofenceService does
     * not carry over into the next test.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    /**
     * Play services is absent: its geofencing client takes what the app hands over and answers
     * that the fences were added.
     */
    @Implements(GeofencingClient.class)
    public static class PlayServicesGeofencing {
        /**
         * Static because the shadow instance belongs to whichever GeofencingClient the app
         * creates, and the test has no handle on that client.
         */
        static GeofencingRequest request;
        /**
         * Its saved intent is the base that transition copies, so it must be set by an earlier
         * addGeofences call before transition runs.
         */
        static PendingIntent intent;

        @Implementation
        protected Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
            PlayServicesGeofencing.request = request;
            PlayServicesGeofencing.intent = intent;
            // A completed successful task, so listeners the app attaches see the fences as added
            // without any Play services call.
            return Tasks.forResult(null);
        }
    }

    @Before
    public void start() throws Exception {
        // Without this reset, startGeofencing could see a request left by an earlier test and stop
        // waiting before this test's service has added its fences.
        PlayServicesGeofencing.request = null;
    }

    @After
    public void stop() throws Exception {
        for (ServiceController<?> service : services) service.destroy();
    }

    /**
     * Each getNextStartedService call takes the intent off the shadow's queue, so consecutive
     * calls return started services in start order. The one-element array lets the lambda hand the
     * intent out.
     */
    private Intent nextStartedService() {
        final Intent[] started = new Intent[1];
        Drive.until(() -> (started[0] = shadowOf(context).getNextStartedService()) != null);
        return started[0];
    }

    /**
     * Same polling as nextStartedService, over the queue of stopped services.
     */
    private Intent nextStoppedService() {
        final Intent[] stopped = new Intent[1];
        Drive.until(() -> (stopped[0] = shadowOf(context).getNextStoppedService()) != null);
        return stopped[0];
    }

    /**
     * Matches an alarm by the action of the intent saved in its PendingIntent. Throws an
     * AssertionError naming the action when no scheduled alarm carries it.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        }
        throw new AssertionError("No alarm " + action);
    }

    private JSONArray serverClocks(String where) throws Exception {
        // The where text is spliced into the SQL as is. Ordering by id puts rows in insert order,
        // so index 0 is the earliest clock.
        return server.query("SELECT * FROM clock WHERE " + where + " ORDER BY id");
    }

    private void gps(boolean on) {
        // The shadow changes the provider state first, so anything that handles the broadcast
        // below reads GPS as already switched.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Test
    public void trackingFixesBecomeTrackingClocksAndTheAlarmsAndTheGpsSwitchIt() throws Exception {
        // Tracking from 07:00 to 18:00 gives the two alarms checked below: 7 for the start alarm
        // and 18 for the stop alarm.
        server.setting("mobile_tracking", "1", "tracking_from", "7:0", "tracking_to", "18:0", "tracking_distance", "500");
        GpsStandIn.fix(context, -33.9249, 18.4241);
        home();

        Intent started = nextStartedService();
        assertEquals(TrackingService.class.getName(), started.getComponent().getClassName());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // One alarm starts tracking and one stops it; alarm() finds each by its action.
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm morning = alarm(alarms, TrackingService.ACTION_START), evening = alarm(alarms, TrackingService.ACTION_STOP);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(morning.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        at.setTimeInMillis(evening.getTriggerAtMs());
        assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
        // Only the start alarm's interval is checked: it repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, morning.getIntervalMs());

        // The service as Android runs it: each fix becomes a tracking clock on the server.
        ServiceController<TrackingService> tracking = Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1);
        // This fix is 0.0052° of latitude south of the first fix, about 580 m, more than the 500
        // set as tracking_distance.
        GpsStandIn.fix(context, -33.9301, 18.4302);
        // The query throws checked exceptions, which the lambda cannot pass on, so they are
        // rethrown as assertion failures.
        Drive.until(() -> {
            try {
                return serverClocks("tracking=1").length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject clock = serverClocks("tracking=1").getJSONObject(0);
        assertEquals(3, clock.getInt("direction_id"));
        assertEquals(101, clock.getInt("employee_id"));
        assertEquals(-33.9301, clock.getDouble("lat"), 1e-9);
        assertEquals(context.getString(R.string.tracking_clock), clock.getString("comment"));

        // The evening alarm stops it and the morning alarm starts it again.
        alarms.fireAlarm(evening);
        // The stop alarm's intent reaches stopService, which the shadow only records. The test
        // destroys the running controller itself.
        assertEquals(TrackingService.class.getName(), nextStoppedService().getComponent().getClassName());
        tracking.destroy();
        alarms.fireAlarm(morning);
        assertEquals(TrackingService.class.getName(), nextStartedService().getComponent().getClassName());

        // Switching the GPS off stops tracking and its alarms; switching it on starts them.
        gps(false);
        assertEquals(TrackingService.class.getName(), nextStoppedService().getComponent().getClassName());
        // Alarm cancellation is not done by the time the broadcast returns, so the test waits for
        // the list to empty.
        Drive.until(() -> alarms.getScheduledAlarms().isEmpty());
        gps(true);
        assertEquals(TrackingService.class.getName(), nextStartedService().getComponent().getClassName());
        Drive.until(() -> alarms.getScheduledAlarms().size() == 2);
    }

    @Test
    public void aGpsChangeBeforeLoginStartsNothingAndDoesNotCrash() throws Exception {
        // Crashes on background threads would not fail the test on their own, so the default
        // handler records them and is restored in finally.
        final Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            GpsStandIn.fix(context, -33.9249, 18.4241);
            gps(false);
            gps(true);
            final boolean[] done = new boolean[1];
            // Lets work already posted by the two broadcasts run first.
            Drive.until(() -> true);
            // The static AsyncTask.execute queues on the serial executor, so once this marker
            // runs, tasks queued before it have finished.
            AsyncTask.execute(() -> done[0] = true);
            Drive.until(() -> done[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);
        // With no home() call there is no login, so neither GPS change may start a service.
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void grantingLocationBeforeApi29StartsTheServicesAndCloses() throws Exception {
        server.setting("geofencing", "1");
        GpsStandIn.fix(context, -33.9249, 18.4241);
        home();
        // The geofencing setting makes home start GeofenceService; this entry is taken off the
        // queue so the check at the end sees only the start that follows the grant.
        assertEquals(GeofenceService.class.getName(), nextStartedService().getComponent().getClassName());

        LocationRequestActivity request = Robolectric.buildActivity(LocationRequestActivity.class).setup().get();
        request.findViewById(R.id.accept_button).performClick();
        // Fine location is granted first; the dialog that follows is accepted to go on to the
        // background-location step.
        request.onRequestPermissionsResult(3213, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // API 28 has no background-location permission: it is never granted and the request is denied.
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        int sdk = Build.VERSION.SDK_INT;
        // Forces the activity's below-API-29 branch for this result only; finally restores the
        // real level so later code and tests see it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            request.onRequestPermissionsResult(3214, new String[] {Manifest.permission.ACCESS_BACKGROUND_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // On API 28 a denied background request still ends with fine location alone: the activity
        // closes and starts GeofenceService again.
        assertTrue(request.isFinishing());
        assertEquals(GeofenceService.class.getName(), nextStartedService().getComponent().getClassName());
    }

    /** Play services hands the app's fences back with a transition, as GeofencingEvent reads them. */
    private static Intent transition(int transition, List<Geofence> fences, double lat, double lng) {
        // Each fence is serialized to bytes, the form in which the geofence list extra holds
        // fences; the cast relies on the built fence being a SafeParcelable.
        ArrayList<byte[]> list = new ArrayList<>();
        for (Geofence fence : fences) list.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) fence));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Copying the saved intent keeps the component and action the app put in its
        // PendingIntent, and the three extras use the keys GeofencingEvent reads.
        return new Intent(shadowOf(PlayServicesGeofencing.intent).getSavedIntent())
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location);
    }

    private static Geofence fence(String id) {
        // Centred on the test's first fix with a 200 m radius, and set for enter and exit. The id
        // is the text form of a geofence id, as "501" is in the request.
        return new Geofence.Builder().setRequestId(id).setCircularRegion(-33.9249, 18.4241, 200)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build();
    }

    /**
     * Call after home(): it takes the next started service, which must be GeofenceService, runs it
     * as Android would, and waits until addGeofences has recorded a request.
     */
    private void startGeofencing() {
        Intent started = nextStartedService();
        assertEquals(GeofenceService.class.getName(), started.getComponent().getClassName());
        services.add(Robolectric.buildService(GeofenceService.class, started).create().startCommand(0, 1));
        Drive.until(() -> PlayServicesGeofencing.request != null);
    }

    @Test
    public void geofencingHandsTheFencesToPlayServicesAndTransitionsClockInAndOut() throws Exception {
        server.setting("geofencing", "1");
        GpsStandIn.fix(context, -33.9249, 18.4241);
        home();
        startGeofencing();

        GeofencingRequest request = PlayServicesGeofencing.request;
        // The server holds one geofence, with id 501.
        assertEquals(1, request.getGeofences().size());
        assertEquals("501", request.getGeofences().get(0).getRequestId());
        assertEquals(GeofencingRequest.INITIAL_TRIGGER_ENTER, request.getInitialTrigger());
        assertEquals(GeofenceTransitionService.class.getName(),
                shadowOf(PlayServicesGeofencing.intent).getSavedIntent().getComponent().getClassName());

        // The entry point is the fence centre.
        Robolectric.buildService(GeofenceTransitionService.class,
                transition(Geofence.GEOFENCE_TRANSITION_ENTER, request.getGeofences(), -33.9249, 18.4241)).create().startCommand(0, 1);
        Drive.until(() -> {
            try {
                return serverClocks("geofence_id=501").length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The exit point is 0.0031° of latitude from the centre, about 345 m, outside the 200 m
        // radius. Its latitude is the one checked on the second clock.
        Robolectric.buildService(GeofenceTransitionService.class,
                transition(Geofence.GEOFENCE_TRANSITION_EXIT, request.getGeofences(), -33.9280, 18.4290)).create().startCommand(0, 1);
        Drive.until(() -> {
            try {
                return serverClocks("geofence_id=501").length() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONArray clocks = serverClocks("geofence_id=501");
        // Rows are in id order, so the entry clock comes first with direction 1 and the exit clock
        // has direction 2.
        assertEquals(1, clocks.getJSONObject(0).getInt("direction_id"));
        assertEquals(2, clocks.getJSONObject(1).getInt("direction_id"));
        assertEquals(101, clocks.getJSONObject(1).getInt("employee_id"));
        assertEquals(-33.9280, clocks.getJSONObject(1).getDouble("lat"), 1e-9);
    }

    @Test
    public void aFenceClocksOnlyOnAnActiveDayWithinItsHours() throws Exception {
        server.setting("geofencing", "1");
        GpsStandIn.fix(context, -33.9249, 18.4241);
        home();
        startGeofencing();

        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, and (d + 5) % 7 maps Monday to 0 and
        // Sunday to 6; Wednesday, 4, gives 9 % 7 = 2. seconds counts from midnight to the current
        // minute.
        int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7, seconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60;
        Worker.run(() -> {
            ers.clock_pro.db.Geofence otherDays = AppDatabase.getInstance(context).geofenceDao().getGeofence(501);
            // Copies of fence 501 with the local id cleared, so each inserts as a new row under
            // its own remote id.
            otherDays.setLocalId(0);
            otherDays.setRemoteId(901);
            // Active only on the next two days, never today; with today 5 this is "6,0".
            otherDays.setActiveDays(((today + 1) % 7) + "," + ((today + 2) % 7));
            ers.clock_pro.db.Geofence otherHours = AppDatabase.getInstance(context).geofenceDao().getGeofence(501);
            otherHours.setLocalId(0);
            otherHours.setRemoteId(902);
            // A window that excludes now by at least an hour. At 10:00, 36000 s, it is 0 to 32400;
            // at 01:00, 3600 s, it is 7200 to 86399.
            otherHours.setStart(seconds > 7200 ? 0 : seconds + 3600);
            otherHours.setEnd(seconds > 7200 ? seconds - 3600 : 86399);
            AppDatabase.getInstance(context).geofenceDao().insertAll(otherDays, otherHours);
        });
        List<Geofence> fences = new ArrayList<>();
        fences.add(fence("901"));
        fences.add(fence("902"));
        fences.add(fence("501"));
        // One entry event covers all three fences, so each fence's rules decide whether it clocks.
        Robolectric.buildService(GeofenceTransitionService.class,
                transition(Geofence.GEOFENCE_TRANSITION_ENTER, fences, -33.9249, 18.4241)).create().startCommand(0, 1);
        final List<Clock> local = new ArrayList<>();
        // The rows are read on the database worker and collected in a list outside the lambda;
        // polling stops at the first geofence clock.
        Drive.until(() -> {
            try {
                Worker.run(() -> {
                    local.clear();
                    for (Clock clock : AppDatabase.getInstance(context).clockDao().getAll()) {
                        if (clock.isGeofenceClock()) local.add(clock);
                    }
                });
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return !local.isEmpty();
        });
        // Only fence 501 clocks: 901 is not active today and 902 is outside its hours.
        assertEquals(1, local.size());
        assertEquals(501, local.get(0).getGeofenceId());
    }
}
