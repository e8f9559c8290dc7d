/*
 * Builds the marker from the extras in onCreate. It adds the marker and moves the camera only when
 * the map fragment reports the map is ready. The up arrow acts as back.
 */
package ers.clock_pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows one position on a map: a marker at the "lat" and "long" extras (strings), titled with the
 * "title" extra and described with the "time" extra.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Zoom level passed to newLatLngZoom when the map centers on the marker.
     */
    private final int ZOOM = 15;

    private MarkerOptions markerOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        setTitle(title);

        // parseDouble throws if either extra is missing or not a decimal number. Callers must pass
        // both coordinates as strings, as MyLocationActivity does.
        LatLng position = new LatLng(Double.parseDouble(intent.getStringExtra("lat")),
                Double.parseDouble(intent.getStringExtra("long")));
        // Stored in a field so onMapReady, which runs later, can add the marker.
        markerOptions = new MarkerOptions().position(position).title(title).snippet(intent.getStringExtra("time"));

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Opening the info window at once shows the title and time without a tap.
        googleMap.addMarker(markerOptions).showInfoWindow();
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerOptions.getPosition(), ZOOM));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes back like the system back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
