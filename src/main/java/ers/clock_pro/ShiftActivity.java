/*
 * Copies the shift's container name, rule name, start and end from the string extras into the
 * screen's four labels. The up arrow acts as back.
 */
package ers.clock_pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one scheduled shift passed as intent extras.
 */
public class ShiftActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.shift_container_name_l)).setText(intent.getStringExtra("shift_container_name"));
        ((TextView) findViewById(R.id.shift_rule_name_l)).setText(intent.getStringExtra("shift_rule_name"));
        ((TextView) findViewById(R.id.start_l)).setText(intent.getStringExtra("start"));
        ((TextView) findViewById(R.id.end_l)).setText(intent.getStringExtra("end"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow goes back like the system back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
