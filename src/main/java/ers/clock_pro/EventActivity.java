/*
 * Copies the event's name, description, start and end from the string extras "event_name",
 * "event_description", "event_start" and "event_end" into the layout's labels. The up arrow acts
 * as back.
 */
package ers.clock_pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one event passed as intent extras.
 */
public class EventActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.event_name_l)).setText(intent.getStringExtra("event_name"));
        ((TextView) findViewById(R.id.event_description_l)).setText(intent.getStringExtra("event_description"));
        ((TextView) findViewById(R.id.start_l)).setText(intent.getStringExtra("event_start"));
        ((TextView) findViewById(R.id.end_l)).setText(intent.getStringExtra("event_end"));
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
