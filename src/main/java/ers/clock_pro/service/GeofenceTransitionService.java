/*
 * Turns geofence events delivered through GeofenceService's PendingIntent into clocks. For each
 * fence entered or left, it loads the stored row, checks the row's active days and daily time
 * window, shows a notification describing the crossing, saves a clock locally and sends it to the
 * server at once. A clock whose send fails stays unprocessed, so ClockProcessor's periodic pass
 * resends it. Events from a mock location provider are refused with an error notification and
 * produce no clock.
 */
package ers.clock_pro.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import ers.clock_pro.R;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Clock;
import ers.clock_pro.db.EmployeeApiKey;
import ers.clock_pro.db.FunctionKey;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;

import java.util.Calendar;
import java.util.Date;

public class GeofenceTransitionService extends IntentService {
    public final static String NOTIFICATION_CHANNEL_DESC = GeofenceTransitionService.class.getSimpleName();
    public final static String NOTIFICATION_CHANNEL_ID = GeofenceTransitionService.class.getSimpleName();
    public final static String NOTIFICATION_CHANNEL_NAME = GeofenceTransitionService.class.getSimpleName();
    /**
     * Every alert from this service uses this one id, so each new notification replaces the last
     * instead of stacking.
     */
    public final static int NOTIFICATION_ID = 3;

    private static final String TAG = GeofenceTransitionService.class.getSimpleName();
    /**
     * IntentService handles intents one at a time on a worker thread, so the database calls here
     * run off the main thread.
     */
    public GeofenceTransitionService() {super(TAG);}

    /**
     * Day codes used in a geofence's comma-separated active-days string: Monday is 0 through
     * Sunday 6. Calendar instead numbers Sunday 1 through Saturday 7.
     */
    private final int MONDAY = 0, TUESDAY = 1, WEDNESDAY = 2, THURSDAY = 3, FRIDAY = 4, SATERDAY = 5, SUNDAY = 6;

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent()");

        final AppDatabase db = AppDatabase.getInstance(getApplicationContext());
        final NotificationManagerCompat nm = NotificationManagerCompat.from(this);
        final ErsApi ersApi = ErsApi.getInstance(getApplicationContext());
        // Looked up once per event and used for every clock built below.
        final EmployeeApiKey employeeApiKey = CommonShared.getEmployeeApiKey(getApplicationContext());
        GeofencingEvent ge = GeofencingEvent.fromIntent(intent);
        if (ge.hasError()) {
            Log.d(TAG, "Geofence Error");
            return;
        }

        // Checked on the location that fired the event; a mock fix stops processing for every
        // fence in this event.
        if (ge.getTriggeringLocation().isFromMockProvider()) {
            Log.d(TAG, "Can not add location from mock provider.");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                chan.setDescription(NOTIFICATION_CHANNEL_DESC);

                NotificationManager service =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                service.createNotificationChannel(chan);
            }

            Notification nc = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher_foreground)
                    .setContentTitle("Error")
                    .setContentText("Can not add location from mock provider")
                    .setTicker("Can not add location from mock provider")
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setChannelId(NOTIFICATION_CHANNEL_ID)
                    .build();

            nm.notify(NOTIFICATION_ID, nc);
            return;
        }
        int transitionType = ge.getGeofenceTransition();
        // GeofenceService registers only enter and exit, so any other type falls through to the
        // log in the else branch.
        if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER || transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
            for (Geofence fence : ge.getTriggeringGeofences()) {
                // A row deleted after registration comes back null and is skipped.
                final ers.clock_pro.db.Geofence gf = db.geofenceDao().getGeofence(Integer.parseInt(fence.getRequestId()));
                if (gf == null) {
                    Log.d(TAG, "No such geofence");
                    continue;
                }

                if (!canAddGeofenceClockOnDay(gf.getActiveDays())) {
                    Log.d(TAG, "Do not clock for this geofence on this specific day");
                    continue;
                }

                if (!canClockBetweenTimes(gf)) {
                    Log.d(TAG, "Do not clock for this geofence on this specific time");
                    continue;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                            NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                    chan.setDescription(NOTIFICATION_CHANNEL_DESC);

                    NotificationManager service =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    service.createNotificationChannel(chan);
                }

                // Direction 1 reads IN in the text and any other value reads OUT. For a fence
                // named Gate with enterDir 1, entering gives "\"Gate\" Entered [ Clocked  IN ]",
                // with two spaces because both pieces carry one.
                int direction = 0;
                String description = "\"" + gf.getName() + "\" ";
                if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
                    description += "Entered [ Clocked ";
                    if (gf.getEnterDir() == 1) {
                        description += " IN ";
                    } else {
                        description += " OUT ";
                    }
                    direction = gf.getEnterDir();
                } else {
                    description += "Exited [ Clocked ";
                    if (gf.getExitDir() == 1) {
                        description += " IN ";
                    } else {
                        description += " OUT ";
                    }
                    direction = gf.getExitDir();
                }
                description += "]";

                // Default key: direction 1 gives 0, direction 2 gives 1, and any other direction
                // gives 0. A stored FunctionKey row for that direction overrides the default.
                int functionKey = 0;
                if (direction == 1){
                    functionKey = 0;
                } else if (direction == 2){
                    functionKey = 1;
                }

                FunctionKey fk = db.functionKeyDao().getByDirectionId(direction);
                if (fk != null){
                    functionKey = fk.getFunctionKey();
                }

                Notification nc = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher_foreground)
                        .setContentTitle(getString(R.string.geofence_triggered))
                        .setContentText(description)
                        .setTicker(description)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setChannelId(NOTIFICATION_CHANNEL_ID)
                        .build();

                nm.notify(NOTIFICATION_ID, nc);

                final Clock clock = new Clock();
                clock.setEmployeeId(employeeApiKey.getEmployeeId());
                clock.setDirection(direction);
                clock.setLat(ge.getTriggeringLocation().getLatitude());
                clock.setLng(ge.getTriggeringLocation().getLongitude());
                clock.setClocked(System.currentTimeMillis()/1000L);
                clock.setGeofenceClock(true);
                clock.setGeofenceId(gf.getRemoteId());
                clock.setFunctionKey(functionKey);

                // A returned id of 0 is treated as a failed insert. That clock is not sent,
                // although its notification has already been shown.
                final long localId = db.clockDao().insert(clock);
                if (localId == 0) {
                    Log.d(TAG, "Failed to add clock to local database");
                    continue;
                }

                // Any server reply, whatever it contains, marks the clock processed. Only a
                // transport error leaves it for ClockProcessor to resend.
                ersApi.clock(employeeApiKey.getApiKey(), clock, new ResponseHandler() {
                    @Override
                    public void handleResponse(String response) {
                        db.clockDao().updateProcessed(localId);
                    }

                    @Override
                    public void handleError(Exception ex) {
                        ex.printStackTrace();
                        Log.d(TAG, "Failed to send clock to server");
                    }
                });
            }
        } else {
            Log.d(TAG, "Invalid geofence transition occurred");
        }
    }

    public boolean canAddGeofenceClockOnDay(String activeDaysString){
        Log.d(TAG, "canClockOnDay()");

        // Day of week in the device's default time zone. The chain below maps each Calendar
        // constant to the 0-based code.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        String[] activeDays = activeDaysString.split(",");
        for(String d : activeDays){
            // Example: "0,2,4" on a Wednesday. 0 matches no branch, 2 matches WEDNESDAY, and the
            // method returns true. An entry that is not a number throws NumberFormatException.
            int activeDay = Integer.parseInt(d);
            if(day == Calendar.MONDAY && activeDay == MONDAY){
                return true;
            } else if(day == Calendar.TUESDAY && activeDay == TUESDAY){
                return true;
            } else if(day == Calendar.WEDNESDAY && activeDay == WEDNESDAY){
                return true;
            } else if(day == Calendar.THURSDAY && activeDay == THURSDAY){
                return true;
            } else if(day == Calendar.FRIDAY && activeDay == FRIDAY){
                return true;
            } else if(day == Calendar.SATURDAY && activeDay == SATERDAY){
                return true;
            } else if(day == Calendar.SUNDAY && activeDay == SUNDAY){
                return true;
            }
        }

        return false;
    }

    public boolean canClockBetweenTimes(ers.clock_pro.db.Geofence geofence){
        Log.d(TAG, "canClockBetweenTimes()");

        long timeNowSeconds = (new Date()).getTime() / 1000L;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Truncating today's date to midnight gives the base that the geofence's offsets are added
        // to.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long startOfDay = calendar.getTime().getTime()/1000L;
        // Start and end are taken as seconds after midnight. For example, 28800 and 61200 allow
        // clocks from 08:00:00 to 17:00:00 inclusive. A window with start greater than end never
        // matches.
        long startSeconds = startOfDay + geofence.getStart();
        long endSeconds = startOfDay + geofence.getEnd();

        if(timeNowSeconds >= startSeconds && timeNowSeconds <= endSeconds){
            return true;
        } else {
            return false;
        }
    }
}
