/*
 * Guides the user through location permissions in two steps, both answered in
 * onRequestPermissionsResult: code 3213 for fine location and 3214 for background location. Deny,
 * the up arrow, a refused first step and a completed second step all leave through onBackPressed.
 * The second step reads the stored Setting and starts or stops TrackingService and GeofenceService
 * to match it.
 */
package ers.clock_pro;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ers.clock_pro.common.CommonShared;
import ers.clock_pro.db.Setting;
import ers.clock_pro.service.GeofenceService;
import ers.clock_pro.service.TrackingService;

/**
 * Asks for fine location first. On API 26 and above it then offers a second request for background
 * location. Once that is granted (before API 29, once it is answered), tracking and geofence
 * services are started or stopped to match the stored settings.
 */
public class LocationRequestActivity extends AppCompatActivity {

    Button denyBtn;
    Button acceptBtn;

    /**
     * Set before the background dialog is shown; nothing in this class reads it.
     */
    boolean allowAllSettingSet = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_request);
        setup();
    }

    private void setup(){
        this.setTitle("Location Access");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        denyBtn = findViewById(R.id.deny_button);
        acceptBtn = findViewById(R.id.accept_button);

        denyBtn.setOnClickListener(view -> onDenyClick());
        acceptBtn.setOnClickListener(view -> onAcceptClick());
    }

    private void onDenyClick(){
        // Leaves without requesting anything.
        onBackPressed();
    }

    private void onAcceptClick() {
        // This code must match the 3213 check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                3213
        );
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // respond to menu item selection
        if (item.getItemId() == android.R.id.home){
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 3214 marks the background-location request from onYesClick. The grant is rechecked
        // directly instead of read from grantResults. If it is not granted, the screen stays open.
        // Before API 29 there is no background-location permission: fine location covers it.
        if (requestCode == 3214){
            if (
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat
                            .checkSelfPermission(
                                    this,
                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                            ) != PackageManager.PERMISSION_GRANTED
            ) {
                return;
            }

            Setting setting = CommonShared.getSettingNoContext();
            if (setting.isMobileTracking()){
                TrackingService.startService(getApplicationContext(), setting);
                TrackingService.embedAlarmManager(getApplicationContext(), setting);
            }else{
                TrackingService.stopService(getApplicationContext());
                TrackingService.removeAlarmManager(getApplicationContext());
            }

            // The geofence service runs only when geofencing is on and manual geofence clocking is
            // off; every other combination stops it.
            if (setting.isGeofencing()){
                if (!setting.isManualGeofenceClocking()){
                    GeofenceService.startService(getApplicationContext());
                }else{
                    GeofenceService.stopService(getApplicationContext());
                }
            }else{
                GeofenceService.stopService(getApplicationContext());
            }
            // Settings are applied, so the screen closes.
            onBackPressed();
            return;
        }

        if (requestCode != 3213) {
            return;
        }

        // An empty grantResults, as when the request is interrupted, counts as a refusal and
        // closes the screen.
        if (!(grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
        )){
            onBackPressed();
            return;
        }

        // Below API 26 the screen stays open after fine location is granted, and no service is
        // changed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        allowAllSettingSet = true;
        askBackgroundLocation();
    }

    /**
     * Choosing No only closes the dialog; the screen stays open.
     */
    public void askBackgroundLocation(){
        new AlertDialog.Builder(this)
                .setTitle("Background Location")
                .setMessage("To ensure accurate clock-ins and outs, we kindly request continuous access to your location.")
                .setIcon(android.R.drawable.ic_dialog_map)
                .setPositiveButton(android.R.string.yes, onYesClick())
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    public DialogInterface.OnClickListener onYesClick(){
        Activity activity = this;
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This code must match the 3214 check in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(
                        activity,
                        new String[] {
                                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
                        },
                        3214
                );
            }
        };
    }

}
