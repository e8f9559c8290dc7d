/*
 * On each resume it checks the fine-location permission. It then uses the last known GPS fix, or
 * the last network fix if there is none. If neither exists, it listens for GPS updates until the
 * first fix comes. Whichever way a position is found, it is handed to the map screen and this
 * screen closes. Updates stop on pause.
 */
package ers.clock_pro;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Finds the device's current position and shows it on a map through MapsActivity. Without the
 * location permission it opens LocationRequestActivity first and tries again on return.
 */
public class MyLocationActivity extends AppCompatActivity implements LocationListener {
    private final String TAG = this.getClass().getSimpleName();

    private LocationManager locationManager;
    /**
     * Keeps the permission screen from being opened more than once.
     */
    private boolean permissionAsked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        setTitle(getString(R.string.my_location));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, because returning from LocationRequestActivity resumes this
        // screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Asked once; coming back without the permission leaves this screen.
            if (permissionAsked) {
                finish();
            } else {
                permissionAsked = true;
                startActivity(new Intent(getApplicationContext(), LocationRequestActivity.class));
            }
            return;
        }

        try {
            // A stored GPS fix comes first. The network provider is only asked when GPS has none.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                showOnMap(location);
            } else {
                // With a minimum time and distance of 0, the first GPS fix calls onLocationChanged
                // at once.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing GPS provider or a revoked permission leaves the screen open with no
            // position shown.
            Log.d(TAG, "No location provider: " + e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops GPS updates while the screen is not in front. onResume registers again if needed.
        locationManager.removeUpdates(this);
    }

    private void showOnMap(Location location) {
        Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
        intent.putExtra("title", getString(R.string.my_location));
        // The coordinates are sent as strings because MapsActivity reads them with
        // Double.parseDouble.
        intent.putExtra("lat", location.getLatitude() + "");
        intent.putExtra("long", location.getLongitude() + "");
        // The fix time is shown as year/month/day hour:minute in the device locale.
        intent.putExtra("time", new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date(location.getTime())));
        startActivity(intent);
        // Closing this screen means back from the map skips it.
        finish();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Any fix from the listener goes straight to the map, which also closes this screen.
        showOnMap(location);
    }

    /**
     * The provider status callbacks are not used.
     */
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
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
