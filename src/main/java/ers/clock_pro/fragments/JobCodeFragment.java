/*
 * Lets the user create a job costing code: it reads the code and name fields, sends them to the
 * remote API, and on success stores a local JobCode row and clears the form. A click on the create
 * button calls createJobcode, which disables the fields and swaps the button for a progress bar
 * before any check or request. Each outcome restores the form: empty input, a server reply with
 * success false, a parse or insert exception, and a transport error. Every helper except
 * showLoading posts its work through a main-looper Handler, so it may be called from the response
 * callback whatever thread delivers it. onStart runs an optional callback supplied by the host.
 */
package ers.clock_pro.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ers.clock_pro.R;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.JobCode;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;

import org.json.JSONObject;

public class JobCodeFragment extends Fragment {

    private static final String TAG = "JobCodeFragment";

    /**
     * Kept so showToast can find the toast container inside this fragment's layout.
     */
    private View view;

    private EditText jobCostingCodeE;
    private EditText jobCostingNameE;
    private Button createB;
    private ProgressBar loader;
    private AppDatabase db;
    private ErsApi api;
    /**
     * Bound to the main looper in onCreateView, so every posting helper needs the view to have
     * been created first.
     */
    private Handler handler;

    public static JobCodeFragment newInstance() {
        Log.d(TAG, "newInstance()");
        JobCodeFragment fragment = new JobCodeFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * Optional hook set by the host and run on every onStart; when it is null nothing extra
     * happens.
     */
    public Runnable onStartCallback;
    public void setOnStartCallback(Runnable onStartCallback) {
        this.onStartCallback = onStartCallback;
    }
    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
        if(null != onStartCallback) {
            onStartCallback.run();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        view = inflater.inflate(R.layout.fragment_job_code, container, false);

        db = AppDatabase.getInstance(getContext());
        api = ErsApi.getInstance(getContext());
        // Created here rather than in onCreate, so createJobcode and the helpers depend on
        // onCreateView having run.
        handler = new Handler(Looper.getMainLooper());

        jobCostingCodeE = view.findViewById(R.id.job_costing_code);
        jobCostingNameE = view.findViewById(R.id.job_costing_name);
        createB = view.findViewById(R.id.create_btn);
        loader = view.findViewById(R.id.loader);

        createB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text of both fields is passed without trimming, so a field holding only
                // spaces counts as filled in.
                createJobcode(jobCostingCodeE.getText().toString(), jobCostingNameE.getText().toString());
            }
        });

        return view;
    }

    // Create jobcode.
    public void createJobcode(final String jobCode, final String jobName) {
        Log.d(TAG, "createJobCode()");
        // The disable is posted while showLoading changes the views at once, so the button hides
        // immediately and the fields are disabled on the next main-loop pass.
        disableTextBoxes();
        showLoading();
        // Both values are required; if either is empty a toast is shown and the form is restored
        // without any request.
        if(jobCode.equals("") || jobName.equals("")) {
            showToast(getString(R.string.required_fields));
            enableTextBoxes();
            hideLoading();
        } else {
            // The request is made with the API key from the stored employee key record, and its
            // result arrives in handleResponse or handleError.
            api.jobcodeFreehand(CommonShared.getEmployeeApiKey(getContext()).getApiKey(), jobCode, jobName, new ResponseHandler() {
                @Override
                public void handleResponse(String response) {
                    System.out.println(response);
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        // The reply is parsed as JSON; a success value of false shows the server's
                        // msg text and leaves nothing saved.
                        if(responseObj.getBoolean("success") == false) {
                            showToast(responseObj.getString("msg"));
                            hideLoading();
                            enableTextBoxes();
                            return;
                        }

                        // Save job code.
                        final JobCode jobCodeModel = new JobCode();
                        jobCodeModel.setJobName(jobName);
                        jobCodeModel.setJobcode(jobCode);
                        jobCodeModel.setParentJobCode("0");
                        // The local row takes its remote id from job_costing_id in the reply; if
                        // that key is missing, getInt throws and control goes to the catch block
                        // before any insert.
                        jobCodeModel.setRemoteId(responseObj.getInt("job_costing_id"));

                        // The insert runs on whichever thread delivers the response callback.
                        db.jobCodeDao().insertAll(jobCodeModel);

                        // Clear textboxes.
                        clearTextBoxes();
                        showToast(getString(R.string.job_code_created_successfully));
                        hideLoading();
                        enableTextBoxes();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getString(R.string.failed_to_create_job_code));
                        enableTextBoxes();
                        hideLoading();
                        return;
                    }
                }

                @Override
                public void handleError(Exception e) {
                    showToast(getString(R.string.unable_to_create_job_code));
                    enableTextBoxes();
                    hideLoading();
                }
            });
        }

    }

    // Show loading.
    public void showLoading() {
        Log.d(TAG, "showLoading()");
        // Unlike hideLoading, this changes the views directly, so it must be called on the main
        // thread.
        this.loader.setVisibility(View.VISIBLE);
        this.createB.setVisibility(View.GONE);
    }

    // Hide loading.
    public void hideLoading() {
        Log.d(TAG, "hideLoading()");
        // Posted so the response and error paths can restore the button from the callback thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loader.setVisibility(View.GONE);
                createB.setVisibility(View.VISIBLE);
            }
        });
    }

    // Show toast.
    public void showToast(final String toastMessage) {
        Log.d(TAG, "showToast()");
        handler.post(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = getLayoutInflater();
                // Because a non-null root is passed, inflate attaches the layout to that container
                // and returns the container, so toast_msg is looked up within it.
                View toastView = inflater.inflate(R.layout.image_toast, view.findViewById(R.id.image_toast_container));

                TextView toastMsgTV = toastView.findViewById(R.id.toast_msg);
                toastMsgTV.setText(toastMessage);

                Toast toast = new Toast(getContext());
                // The custom toast is centred vertically with no x or y offset.
                toast.setGravity(Gravity.CENTER_VERTICAL, 0,0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toastView);
                toast.show();
            }
        });
    }

    // Disable text boxes.
    public void disableTextBoxes() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                jobCostingCodeE.setEnabled(false);
                jobCostingNameE.setEnabled(false);
            }
        });
    }

    // Enable text boxes.
    public void enableTextBoxes() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                jobCostingCodeE.setEnabled(true);
                jobCostingNameE.setEnabled(true);
            }
        });
    }

    // Clear textboxes.
    public void clearTextBoxes() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Both fields are emptied and focus goes back to the code field, ready for the
                // next entry.
                jobCostingNameE.setText("");
                jobCostingCodeE.setText("");
                jobCostingCodeE.requestFocus();
            }
        });
    }


}
