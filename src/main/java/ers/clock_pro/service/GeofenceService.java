/*
 * Foreground service that registers every geofence stored in the local database with Play location
 * services, so that entering or leaving one starts GeofenceTransitionService. onStartCommand loads
 * the rows on a background thread and registers one circular, never-expiring enter/exit fence per
 * row under a PendingIntent aimed at that service. Meanwhile it posts the ongoing notification
 * that startForeground needs. startService starts the service only when it is not running, GPS is
 * on and location permission is granted. onDestroy unregisters the fences using the stored
 * PendingIntent.
 */
package ers.clock_pro.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import ers.clock_pro.R;
import ers.clock_pro.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;

public class GeofenceService extends Service {
    /**
     * The channel id, name and description below all equal the class's simple name.
     */
    private final static String TAG = GeofenceService.class.getSimpleName();
    public final static String NOTIFICATION_CHANNEL_DESC = GeofenceService.class.getSimpleName();
    public final static String NOTIFICATION_CHANNEL_ID = GeofenceService.class.getSimpleName();
    public final static String NOTIFICATION_CHANNEL_NAME = GeofenceService.class.getSimpleName();
    /**
     * Differs from GeofenceTransitionService's id 3, so transition alerts do not replace this
     * ongoing notification.
     */
    public final static int NOTIFICATION_ID = 2;

    private GeofencingClient geofencingClient;
    /**
     * Rebuilt from the database on each start command. It is cleared first so a repeated start
     * does not register the same fences twice.
     */
    private List<Geofence> items = new ArrayList<Geofence>();
    private PendingIntent pendingIntent;
    /**
     * Static, so startService can read it without an instance. It is set in onStartCommand,
     * cleared in onDestroy, and lasts only as long as the process.
     */
    private static boolean isRunning = false;
    private AppDatabase db;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        // Start-only service; binding returns null.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");

        isRunning = true;

        db = AppDatabase.getInstance(getApplicationContext());
        geofencingClient = LocationServices.getGeofencingClient(this.getApplicationContext());
        items.clear();

        // Loading and registration run on AsyncTask's shared executor instead of the main thread
        // that delivers onStartCommand.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                List<ers.clock_pro.db.Geofence> geofences = db.geofenceDao().getAll();
                // With no rows nothing is registered, but the foreground notification below is
                // still posted and the service keeps running.
                if(geofences.size() == 0) {
                    Log.d(TAG, "No geofences to add. It is useless to start service.");
                    return;
                }

                for(ers.clock_pro.db.Geofence g : geofences) {
                    // The request id is the row's remote id as text. GeofenceTransitionService
                    // parses it back with Integer.parseInt to find the row, so it must stay a
                    // decimal int.
                    items.add( new Geofence.Builder()
                            .setRequestId("" + g.getRemoteId())
                            .setCircularRegion(
                                    g.getLat(),
                                    g.getLng(),
                                    g.getRadius()
                            )
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                                    Geofence.GEOFENCE_TRANSITION_EXIT)
                            .build());
                }

                // INITIAL_TRIGGER_ENTER gives a device already inside a fence an enter event as
                // soon as registration completes, which leads to a clock.
                GeofencingRequest gfR = new GeofencingRequest.Builder()
                        .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                        .addGeofences(items)
                        .build();

                Intent intent = new Intent(getApplicationContext(), GeofenceTransitionService.class);
                // Play services fills in the event extras when it fires this intent, so it must be
                // mutable. onDestroy removes fences by this field, which stays null if the task
                // returned early or has not run yet.
                pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_MUTABLE);

                try {
                    geofencingClient.addGeofences(gfR, pendingIntent)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Log.d(TAG, "addGeofences().OnSuccess()");
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Log.d(TAG, "addGeofences().OnFailure()");
                                    e.printStackTrace();
                                }
                            });
                } catch (SecurityException ex){
                    ex.printStackTrace();
                    Log.d(TAG, "Failed to add geofencingRequest and pendingIntent");
                }
            }
        });

        // Channels exist from API 26 onward. Creating a channel that already exists with the same
        // id does not make a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            chan.setDescription(NOTIFICATION_CHANNEL_DESC);

            NotificationManager service =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            service.createNotificationChannel(chan);
        }

        Notification notification =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher_foreground)
                        .setContentTitle(getString(R.string.geofencing))
                        .setContentText(getString(R.string.geofencing_running))
                        .setTicker(getString(R.string.geofencing_running))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setChannelId(NOTIFICATION_CHANNEL_ID)
                        .build();

        // After startForegroundService, the service must call startForeground promptly. So it is
        // called here, without waiting for the database task.
        startForeground(NOTIFICATION_ID, notification);

        // Asks the system to recreate the service after it is killed. onStartCommand then runs
        // again and re-registers the fences.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");

        super.onDestroy();

        try {
            // Null means onStartCommand never ran on this instance.
            if(geofencingClient != null) {
                geofencingClient.removeGeofences(pendingIntent)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.d(TAG, "removeGeofences().OnSuccess()");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.d(TAG, "removeGeofences().OnFailure()");
                            }
                        });
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

        // Cleared last, so a later startService can start a fresh instance.
        isRunning = false;
    }

    public static void startService(Context context){
        Log.d(TAG, "startService()");

        try {
            // Only holds within one process: after the process dies, the flag starts false again.
            if(isRunning) {
                Log.d(TAG, "Already running... Not starting again...");
                return;
            }

            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if(!gpsEnabled) {
                Log.d(TAG, "GPS provider not enabled. Can not start service.");
                return;
            }

            // Missing background location also sends a stop request for this service before
            // returning. Before API 29 there is no such permission: fine location covers it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Background location not enabled. Can not start service.");
                stopService(context);
                return;
            }

            // Runs after the background check, so on API 29 and later both permissions must be
            // granted; on older versions only this one.
            if(ContextCompat.checkSelfPermission(context,  android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
                Log.d(TAG, "GPS permission not enabled. Can not start service.");
                return;
            }

            Intent intent = new Intent(context, GeofenceService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26, starting in the foreground is required, and onStartCommand's
                // startForeground call meets that requirement.
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception ex){
            // Failures are logged and swallowed, so callers get no signal that the service did not
            // start.
            ex.printStackTrace();
        }
    }

    public static void stopService(Context context){
        Log.d(TAG, "stopService()");

        try {
            Intent intent = new Intent(context, GeofenceService.class);
            // Stopping a service that is not running has no effect. A running one gets onDestroy,
            // which removes its fences.
            context.stopService(intent);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
