/*
 * Runs GPS tracking as a foreground service and manages the daily alarms that switch it on and
 * off. startService checks the setting, the GPS provider and the permission, then starts the
 * service with the interval and distance as extras. onStartCommand registers the service itself as
 * the location listener, and onDestroy unregisters it. The static isRunning flag ties these steps
 * together. embedAlarmManager and removeAlarmManager must build identical PendingIntents so that
 * cancelling finds the alarms that were set.
 */
package ers.clock_pro.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import ers.clock_pro.R;
import ers.clock_pro.broadcast_receivers.LocationBroadcastReceiver;
import ers.clock_pro.broadcast_receivers.TrackingAlarmReceiver;
import ers.clock_pro.common.Common;
import ers.clock_pro.db.Setting;

import java.util.Calendar;

/**
 * Foreground service for mobile tracking. It asks the GPS provider for fixes every tracking
 * interval (seconds) and tracking distance (metres) of the setting, and hands each fix to
 * LocationBroadcastReceiver, which stores and sends it as a tracking clock.
 */
public class TrackingService extends Service implements LocationListener {
    private final static String TAG = TrackingService.class.getSimpleName();
    public final static String NOTIFICATION_CHANNEL_ID = TrackingService.class.getSimpleName();
    public final static int NOTIFICATION_ID = 4;
    public final static String ACTION_START = "ACTION_START";
    public final static String ACTION_STOP = "ACTION_STOP";
    private final static String EXTRA_INTERVAL = "tracking_interval";
    private final static String EXTRA_DISTANCE = "tracking_distance";

    /**
     * Static so that startService, which has no instance, can see whether updates are already
     * registered. It is set after a successful request and cleared in onDestroy.
     */
    private static boolean isRunning = false;
    private LocationManager locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(chan);
        }
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_foreground)
                .setContentTitle(getString(R.string.mobile_tracking))
                .setContentText(getString(R.string.tracking_running))
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .build();
        // Called on every start command, before the isRunning check. A service started with
        // startForegroundService must enter the foreground promptly even when it is already
        // tracking.
        startForeground(NOTIFICATION_ID, notification);

        // A null intent or an already running service leaves the current registration alone, so
        // repeated starts never add a second listener.
        if (!isRunning && intent != null) {
            try {
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // The interval extra is in seconds, and 1000L turns it into milliseconds in long
                // arithmetic. The defaults 300 and 500 give one fix at most every 300000 ms and
                // only after 500 m of movement.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        intent.getIntExtra(EXTRA_INTERVAL, 300) * 1000L,
                        intent.getIntExtra(EXTRA_DISTANCE, 500), this);
                isRunning = true;
            } catch (SecurityException ex) {
                ex.printStackTrace();
                stopSelf();
            }
        }
        // If the system kills the process, it restarts the service with the last intent, so the
        // interval and distance extras are available again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged()");
        Intent intent = new Intent(getApplicationContext(), LocationBroadcastReceiver.class);
        intent.putExtra("lat", location.getLatitude());
        intent.putExtra("long", location.getLongitude());
        // Location time is in epoch milliseconds and is sent as whole seconds; 1700000000123
        // becomes 1700000000.
        intent.putExtra("clocked", location.getTime() / 1000);
        sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        // locationManager stays null when onStartCommand never got to request updates.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        // Clearing the flag lets a later startService launch tracking again.
        isRunning = false;
    }

    /**
     * Starts tracking when it is not running yet, a setting is given, the GPS provider is on and
     * fine location is granted. Every failure is only logged.
     */
    public static void startService(Context context, Setting setting) {
        Log.d(TAG, "startService()");

        try {
            // A running service or a missing setting returns early, without checking the provider
            // or the permission.
            if (isRunning || setting == null) {
                return;
            }
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Log.d(TAG, "GPS provider not enabled. Can not start service.");
                return;
            }
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "GPS permission not enabled. Can not start service.");
                return;
            }

            Intent intent = new Intent(context, TrackingService.class);
            intent.putExtra(EXTRA_INTERVAL, setting.getTrackingInterval());
            // The distance setting is text, and a value that does not parse throws
            // NumberFormatException, which the catch below only prints.
            intent.putExtra(EXTRA_DISTANCE, Integer.parseInt(setting.getTrackingDistance()));
            // From Android O on, a service started from the background must use
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void stopService(Context context) {
        Log.d(TAG, "stopService()");
        context.stopService(new Intent(context, TrackingService.class));
    }

    /**
     * Sets the daily alarms that start tracking at the setting's tracking_from and stop it at its
     * tracking_to ("H:M").
     */
    public static void embedAlarmManager(Context context, Setting setting) {
        Log.d(TAG, "embedAlarmManager()");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Both alarms repeat every day from their first time, and they use RTC_WAKEUP so that they
        // wake the device at wall-clock times.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime(setting.getTrackingFrom()),
                AlarmManager.INTERVAL_DAY, alarmIntent(context, ACTION_START));
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime(setting.getTrackingTo()),
                AlarmManager.INTERVAL_DAY, alarmIntent(context, ACTION_STOP));
    }

    public static void removeAlarmManager(Context context) {
        Log.d(TAG, "removeAlarmManager()");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context, ACTION_START));
        alarmManager.cancel(alarmIntent(context, ACTION_STOP));
    }

    /**
     * Both alarms use request code 0 and differ only in their action, which is enough to keep the
     * two PendingIntents apart. Building the same intent again returns a match that cancel can
     * remove.
     */
    private static PendingIntent alarmIntent(Context context, String action) {
        Intent intent = new Intent(context, TrackingAlarmReceiver.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The next moment, today or tomorrow, at the "H:M" time of day.
     */
    private static long nextTime(String time) {
        // The result is treated as seconds since midnight. For example, 30600 gives hour 30600 /
        // 3600 = 8 and minute (30600 % 3600) / 60 = 30, which is 08:30.
        int seconds = Common.timeStringToIntSeconds(time);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, seconds / 3600);
        calendar.set(Calendar.MINUTE, (seconds % 3600) / 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time equal to or earlier than now moves to tomorrow, so an alarm is never set in the
        // past, where it would fire at once.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }
}
