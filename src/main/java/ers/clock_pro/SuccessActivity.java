/*
 * Shows a success message after an action, with its title and text taken from the intent when
 * given. Continue closes the screen; when the intent asks for the leave view, it first opens that
 * view for the same employee.
 */
package ers.clock_pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SuccessActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();

    private TextView successMsg;
    private Button continueB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        String title = "Successful Clock";
        String msg = "Clock Saved Successfully";
        Intent intent = getIntent();
        if (intent != null) {
            // Each extra overrides its default only when present.
            if (intent.hasExtra("title")) title = intent.getStringExtra("title");
            if (intent.hasExtra("success_msg")) msg = intent.getStringExtra("success_msg");
        }
        setTitle(title);
        continueB = findViewById(R.id.su_continue_b);
        successMsg = findViewById(R.id.as_success_msg);
        successMsg.setText(msg);
        continueB.setOnClickListener(this);

        try {
            // Wrapped so a missing action bar does not stop the screen from opening.
            getSupportActionBar().hide();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onClick(View view) {
        if (getIntent() != null && getIntent().getBooleanExtra("goto_leave_view", false)) {
            // Reads the id as an int first and as a long only if that gave 0; it is always passed
            // on as a long.
            long employeeId = getIntent().getIntExtra("employee_id", 0);
            if (employeeId == 0) employeeId = getIntent().getLongExtra("employee_id", 0);

            Intent i = new Intent(getApplicationContext(), ViewLeaveActivityV2.class);
            i.putExtra("employee_id", employeeId);
            // With CLEAR_TOP, if a leave view is already in the task, the activities above it are
            // closed.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        // Runs in both cases, so this screen never stays on the back stack.
        finish();
    }
}
