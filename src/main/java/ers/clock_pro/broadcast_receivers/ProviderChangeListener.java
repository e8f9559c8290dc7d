/*
 * Starts or stops location work when the location provider changes, following the stored settings.
 * When GPS is enabled, it starts the tracking service and its alarm, or the geofence service if
 * geofencing is on and manual geofence clocking is off. When GPS is disabled, it stops whichever
 * of these applies. Settings are read on a background thread.
 */
package ers.clock_pro.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Log;

import ers.clock_pro.common.CommonShared;
import ers.clock_pro.db.Setting;
import ers.clock_pro.service.GeofenceService;
import ers.clock_pro.service.TrackingService;

public class ProviderChangeListener extends BroadcastReceiver {

	private final String TAG = ProviderChangeListener.class.getSimpleName();
	/**
	 * Shared by all instances. The first enabled broadcast clears it, so later enabled broadcasts
	 * start nothing until a disabled broadcast sets it back to true.
	 */
	private static boolean multipleLock = true;
    @Override
    public void onReceive(final Context context, Intent intent) {
		Log.d(TAG, "onReceive()");

		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if(gps_enabled) {
			if(multipleLock) {
				multipleLock = false;

				AsyncTask.execute(new Runnable() {
					@Override
					public void run() {
						Setting setting = CommonShared.getSetting(context);
						// With no stored setting row, nothing is started.
						if(setting == null) return;

						if(setting.isMobileTracking()) {
							TrackingService.startService(context, setting);
							TrackingService.embedAlarmManager(context, setting);
						} else if(setting.isGeofencing() && !setting.isManualGeofenceClocking()) {
							GeofenceService.startService(context);
						}
					}
				});
			}
		} else {
			multipleLock = true;

			AsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					Setting setting = CommonShared.getSetting(context);
					if(setting == null) return;

					if(setting.isMobileTracking()) {
						TrackingService.stopService(context);
						TrackingService.removeAlarmManager(context);
					} else if(setting.isGeofencing()) {
						GeofenceService.stopService(context);
					}
				}
			});
		}
    }
}
