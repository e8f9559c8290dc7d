/*
 * Lets the user send a support ticket with a subject and a message. createTicket locks the form
 * and shows a spinner, checks both fields are filled, then reads the stored API key off the main
 * thread and sends the ticket. Each API callback posts back to the main thread, where the form is
 * unlocked and a toast reports the outcome. The fields are cleared only on success.
 */
package ers.clock_pro;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;

import org.json.JSONObject;

/**
 *  Access the api for the support code.
 */
public class SupportActivity extends AppCompatActivity {

    private final String TAG = "SupportActivity";

    private ErsApi api;
    private AppDatabase db;

    private EditText ticketSubjectE;
    private EditText ticketMessageE;
    private Button createTicketB;
    private TextView displayMessageT;
    private ProgressBar loaderP;

    /**
     * Main-thread handler through which API callbacks and toasts reach the views.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        db = AppDatabase.getInstance(getApplicationContext());
        api = ErsApi.getInstance(getApplicationContext());
        handler = new Handler(Looper.getMainLooper());

        ticketSubjectE = findViewById(R.id.ticket_subject);
        ticketMessageE = findViewById(R.id.ticket_message);
        createTicketB = findViewById(R.id.create_ticket_button);
        loaderP = findViewById(R.id.loader);

        createTicketB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createTicket();
            }
        });

    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The form is locked and the spinner shown before validation, so an early return must undo
     * both, as the empty-field branch does.
     */
    public void createTicket() {
        disableTextFields();
        showLoading();

        final String subject = ticketSubjectE.getText().toString();
        final String message = ticketMessageE.getText().toString();

        // Only exactly empty text fails; a subject made only of spaces passes and is sent.
        if (subject.equals("") || message.equals("")) {
            hideLoading();
            showToast(getString(R.string.required_fields));
            enableTextFields();
            return;
        }

        // The key lookup and the request start on AsyncTask's background executor, so the database
        // read stays off the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                api.createTicket(db.employeeApiKeyDao().getEmployeeApiKey().getApiKey(), subject, message, new ResponseHandler() {
                    @Override
                    public void handleResponse(final String response) {
                        // Posted because every branch below changes views.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A reply with success false gets its own message; a reply
                                    // that is not JSON or lacks success is caught below and gets
                                    // another.
                                    if (jsonObject.getBoolean("success")) {
                                        hideLoading();
                                        showToast(getString(R.string.ticket_create_success));
                                        enableTextFields();
                                        // Clearing only here keeps the user's text after any
                                        // failure so it can be sent again.
                                        clearTextFields();
                                    } else {
                                        hideLoading();
                                        showToast(getString(R.string.ticket_create_fail));
                                        enableTextFields();
                                    }
                                } catch (Exception e) {
                                    hideLoading();
                                    showToast(getString(R.string.ticket_create_fail_invalid_response));
                                    enableTextFields();
                                }
                            }
                        });
                    }

                    @Override
                    public void handleError(Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                showToast(getString(R.string.ticket_create_fail_internet_connection));
                                enableTextFields();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Hiding the button while a request is out keeps it from being pressed again.
     */
    public void showLoading() {
        loaderP.setVisibility(View.VISIBLE);
        createTicketB.setVisibility(View.GONE);
    }

    public void hideLoading() {
        loaderP.setVisibility(View.GONE);
        createTicketB.setVisibility(View.VISIBLE);
    }

    public void disableTextFields() {
        ticketMessageE.setEnabled(false);
        ticketSubjectE.setEnabled(false);
    }

    public void enableTextFields() {
        ticketMessageE.setEnabled(true);
        ticketSubjectE.setEnabled(true);
    }

    public void clearTextFields() {
        ticketMessageE.setText("");
        ticketSubjectE.setText("");
    }

    /**
     * Posted even when already on the main thread, so it can be called from any thread; the toast
     * uses a custom layout with the text set into toast_msg, centred vertically.
     */
    public void showToast(final String toastMessage) {
        Log.d(TAG, "showToast()");
        handler.post(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.image_toast, findViewById(R.id.image_toast_container));
                TextView toastMsg = layout.findViewById(R.id.toast_msg);
                toastMsg.setText(toastMessage);
                Toast toast = new Toast(getApplicationContext());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        });
    }


}
