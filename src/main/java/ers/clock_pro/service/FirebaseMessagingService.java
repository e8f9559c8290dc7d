/*
 * Receives Firebase Cloud Messaging token refreshes and push messages and stores them in the local
 * database. A new token replaces the stored token rows. A message received while
 * ApplicationActivity.active is true becomes a Notification row, followed by a local
 * NOTIFICATION_RECEIVED broadcast. onCreate builds the broadcast manager that onMessageReceived
 * uses at its end.
 */
package ers.clock_pro.service;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import ers.clock_pro.ApplicationActivity;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.FBToken;
import ers.clock_pro.db.Notification;

import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    private final String TAG = "FirebaseMessagingService";
    private LocalBroadcastManager localBroadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "onNewToken()");

        super.onNewToken(token);

        AppDatabase db = AppDatabase.getInstance(getApplicationContext());

        FBToken fbToken = new FBToken();
        fbToken.setFirebaseToken(token);

        // Clearing first leaves the new token as the only one stored.
        db.fbTokenDao().deleteAll();
        db.fbTokenDao().insertAll(fbToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "onMessageReceived()");

        super.onMessageReceived(message);

        // Messages that arrive while active is false are dropped, not queued.
        if(!ApplicationActivity.active) {
            Log.d(TAG, "Ignore this because user is probably not logged in");
            return;
        }

        AppDatabase db = AppDatabase.getInstance(getApplicationContext());
        Map<String, String> data = message.getData();
        Notification notification = new Notification();
        notification.setTitle(data.get("title"));
        notification.setHeader(data.get("header"));
        notification.setBody(data.get("body"));
        // The receive time is stored in whole seconds since the epoch, the same /1000 scale used
        // for clock times.
        notification.setReceiveDate(System.currentTimeMillis() / 1000L);

        try {
            String remoteId = data.get("firebase_notification_id");
            // A missing id becomes 0. A non-numeric id throws and is logged, and the notification
            // is still saved with whatever remote id a new Notification holds by default.
            notification.setRemoteId(Integer.parseInt(remoteId==null?"0":remoteId));
        } catch (Exception ex){
            ex.printStackTrace();
        }

        db.notificationDao().insertAll(notification);

        Intent intent = new Intent(ApplicationActivity.NOTIFICATION_RECEIVED);
        localBroadcastManager.sendBroadcast(intent);
    }
}
