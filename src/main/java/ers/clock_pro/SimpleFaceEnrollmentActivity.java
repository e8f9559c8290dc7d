/*
 * Opens the face enrollment screen for one employee: the employee id is read from the launching
 * intent and handed to a camera fragment placed in the screen's content container.
 */
package ers.clock_pro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import ers.clock_pro.fragments.SimpleFaceCameraFragment;

public class SimpleFaceEnrollmentActivity extends AppCompatActivity {

    private final String TAG = this.getClass().getSimpleName();

    private long employeeId = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_face_enrollment);
        setTitle("Enroll Facial Template");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before addFragment, because the fragment is given employeeId when it is
        // created.
        initValues();
        addFragment();

    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(menuItem);
    }

    private void initValues() {
        Log.d(TAG, "initValues()");
        Intent intent = this.getIntent();
        // Without an intent the id stays 0.
        if (intent == null) return;
        // The id may have been passed as either a long or an int extra
        employeeId = intent.getLongExtra("employee_id", 0);
        // getLongExtra gives 0 when there is no long extra, so the int form is then tried; a real
        // id of 0 cannot be told apart from none.
        if (employeeId == 0) employeeId = intent.getIntExtra("employee_id", 0);
    }

    public void addFragment() {
        Log.d(TAG, "addFragment()");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        SimpleFaceCameraFragment fragment = new SimpleFaceCameraFragment();
        fragment.setEmployeeId(employeeId);
        // replace removes any fragment already in the container, and commitAllowingStateLoss
        // commits even after the activity's state has been saved.
        fragmentTransaction.replace(R.id.sf_main_content_container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
