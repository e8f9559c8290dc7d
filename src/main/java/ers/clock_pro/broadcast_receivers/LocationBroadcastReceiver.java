/*
 * Turns a location broadcast into a tracking clock record. It reads coordinates and a clock time
 * from the intent extras. Then, on a background thread, it builds a Clock for the cached employee,
 * stores it locally and sends it to the server. The local row is marked processed only when the
 * server answers, so a failed send leaves that row unprocessed in the database.
 */
package ers.clock_pro.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import ers.clock_pro.R;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Clock;
import ers.clock_pro.db.EmployeeApiKey;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;

public class LocationBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = LocationBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.d(TAG, "onReceive()");

		final double lat = intent.getDoubleExtra("lat", 0);
		final double lng = intent.getDoubleExtra("long", 0);
		final long clocked = intent.getLongExtra("clocked", 0);
		// A zero in any of the three extras counts as missing, because getDoubleExtra and
		// getLongExtra return the given default 0 when the key is absent.
		if(lat == 0 || lng == 0 || clocked == 0) {
			Log.d(TAG, "Invalid info received");
			return;
		}

		final AppDatabase db = AppDatabase.getInstance(context);
		final ErsApi api = ErsApi.getInstance(context);
		// The database and network work runs off the main thread, and the final locals let the
		// Runnable capture them.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				EmployeeApiKey employeeApiKey = CommonShared.getEmployeeApiKey(context);
				if(employeeApiKey == null) {
					Log.d(TAG, "Employee api key is null");
					return;
				}

				Clock clock = new Clock();
				clock.setTrackingClock(true);
				clock.setClocked(clocked);
				clock.setLat(lat);
				clock.setLng(lng);
				clock.setEmployeeId(employeeApiKey.getEmployeeId());
				clock.setClockComment(context.getString(R.string.tracking_clock));
				clock.setDirection(3);

				// The row id returned by insert is kept so the success callback marks that same
				// row as processed.
				final long localId = db.clockDao().insert(clock);

				api.clock(employeeApiKey.getApiKey(), clock, new ResponseHandler() {
					@Override
					public void handleResponse(String responseString) {
						db.clockDao().updateProcessed(localId);
					}

					@Override
					public void handleError(Exception e) {
						e.printStackTrace();
					}
				});
			}
		});
	}
}
