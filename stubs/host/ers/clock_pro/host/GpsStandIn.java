// Stand-in for the device's location fix: grants the location permissions, turns location and the
// gps and network providers on in Robolectric's LocationManager and reports a fix at the given place
// through both providers (their last known location, and a delivery to listeners registered now).
package ers.clock_pro.host;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowLocationManager;

import static org.robolectric.Shadows.shadowOf;

public class GpsStandIn {

    public static void fix(Context context, double lat, double lng) {
        shadowOf((Application) context.getApplicationContext()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ShadowLocationManager locationManager =
                shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setLocationEnabled(true);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            locationManager.setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setAccuracy(LocationManager.GPS_PROVIDER.equals(provider) ? 5 : 30);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            locationManager.simulateLocation(location);
        }
    }
}
