/*
 * Builds ten rows, one per finger id from 0 to 9. Each row holds the employee's template for that
 * finger, read from the database on a background thread, and a click listener that opens enrolment
 * with the employee and finger ids. The new list replaces the adapter's list on the main thread.
 */
package ers.clock_pro;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.adapters.TemplateItemAdapter;
import ers.clock_pro.common.TemplateItem;
import ers.clock_pro.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the employee's ten fingers with whether a template is enrolled for each. A row opens
 * EnrollTemplateActivity for that finger. The list is read again on every resume, since enrolment
 * writes the database.
 */
public class ManageTemplatesActivity extends AppCompatActivity {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Finger ids run from 0 to FINGER_COUNT - 1.
     */
    private final int FINGER_COUNT = 10;

    /**
     * Stays 0 when neither a long nor an int "employee_id" extra was passed, and the database is
     * then queried with employee id 0.
     */
    private long employeeId = 0;
    private AppDatabase db;
    private Handler handler;
    private final List<TemplateItem> items = new ArrayList<>();
    private TemplateItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_templates);
        setTitle(getString(R.string.manage_templates));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        db = AppDatabase.getInstance(getApplicationContext());
        handler = new Handler(getMainLooper());

        // The id may have been passed as either a long or an int extra.
        employeeId = getIntent().getLongExtra("employee_id", 0);
        // A missing long extra reads as 0, so the int form is tried next.
        if (employeeId == 0) employeeId = getIntent().getIntExtra("employee_id", 0);

        RecyclerView recyclerView = findViewById(R.id.mt_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps a reference to this same list. Later it changes only through clear and
        // addAll on the main thread.
        adapter = new TemplateItemAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume picks up templates written while EnrollTemplateActivity was on
        // top.
        updateItems();
    }

    public void updateItems() {
        Log.d(TAG, "updateItems()");

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final List<TemplateItem> fingers = new ArrayList<>();
                for (int i = 0; i < FINGER_COUNT; i++) {
                    // Each listener needs its own final copy of the loop index, so it opens the
                    // finger it was built for.
                    final int fingerId = i;
                    TemplateItem item = new TemplateItem();
                    item.setFingerId(fingerId);
                    item.setEmployeeId(employeeId);
                    item.setTemplate(db.templateDao().getTemplateByEmployeeAndFinger(employeeId, fingerId));
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getApplicationContext(), EnrollTemplateActivity.class);
                            // The id is passed as a long extra, the type tried first when this
                            // screen reads it back.
                            intent.putExtra("employee_id", employeeId);
                            intent.putExtra("finger_id", fingerId);
                            startActivity(intent);
                        }
                    });
                    fingers.add(item);
                }

                // The full list is built off-thread and swapped in at once, so the adapter never
                // shows a half-filled list.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        items.clear();
                        items.addAll(fingers);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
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
