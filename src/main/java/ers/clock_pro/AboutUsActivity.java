/*
 * Fills the about screen with the app name and the version name read from the package manager. The
 * up arrow acts as back.
 */
package ers.clock_pro;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name and version.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTitle(getString(R.string.about_app));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Stays empty if the package lookup fails, so the version text is built with an empty
        // value.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_app_name)).setText(getString(R.string.app_name));
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.version, version));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow goes back like the system back key. The item is still passed to
            // super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
