/*
 * Handles the tracking alarm on a background thread. It starts the tracking service with the
 * cached settings when the intent action equals TrackingService.ACTION_START, and stops the
 * service for any other action. getSetting may have to query the database on first use.
 */
package ers.clock_pro.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import ers.clock_pro.common.CommonShared;
import ers.clock_pro.service.TrackingService;

public class TrackingAlarmReceiver extends BroadcastReceiver {
	private final String TAG = TrackingAlarmReceiver.class.getSimpleName();
	public TrackingAlarmReceiver() {
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Log.d(TAG, "onReceive()");

		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				if (intent.getAction().equals(TrackingService.ACTION_START)) {
					TrackingService.startService(context, CommonShared.getSetting(context));
				} else {
					TrackingService.stopService(context);
				}
			}
		});

	}
}
