/*
 * Enrolls one finger of one employee by taking three fingerprint captures from the zk reader,
 * merging them with zk.merge and uploading the result through ErsApi. Captures arrive through the
 * FingerprintCaptureListener registered in onCreate and go into enroll. enroll can check each
 * capture online, then fills template1, template2 and template3 in order, and sets mergedTemplate
 * only once all three exist. remove clears a slot and every later one. save sends mergedTemplate
 * and replaces the local Template row. View changes from capture and network callbacks are posted
 * through handler, which is bound to the main looper.
 */
package ers.clock_pro;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quanetia.android.biometric.module.fingerprint.FingerprintCaptureListener;
import com.quanetia.android.biometric.module.fingerprint.exception.FingerprintSensorException;

import ers.clock_pro.common.CommonShared;
import ers.clock_pro.common.ReferenceObject;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Setting;
import ers.clock_pro.db.Template;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;
import ers.clock_pro.zk.ZK;

import java.util.List;

import org.json.JSONObject;

public class EnrollTemplateActivity extends AppCompatActivity
{
    private final String TAG = "EnrollTemplateActivity";
    private ZK zk;

    private List<Template> templates;

    private AppDatabase db;

    private long employeeId;

    /**
     * ONLINE_WAIT is the polling interval in milliseconds that enroll uses while waiting for
     * online verification. TEMPLATE1 to TEMPLATE3 are the slot numbers the remove buttons pass to
     * remove.
     */
    private int fingerId, ONLINE_WAIT = 500, TEMPLATE1 = 1, TEMPLATE2 = 2, TEMPLATE3 = 3;

    private Handler handler;

    private Setting setting;

    private Template template;

    /**
     * The capture slots are filled strictly in order by enroll. mergedTemplate is non-null only
     * between a successful merge and the next remove, and save refuses to run without it.
     */
    private byte[] template1, template2, template3, mergedTemplate;

    private TextView deviceStatusT;
    private ImageView deviceStatusImg;
    private ProgressBar deviceStatusLoader, loader;
    private ImageView img1, img2, img3;
    private Button remove1, remove2, remove3, saveB;

    /**
     * This notice is made visible when a stored template already exists for this employee and
     * finger, either found at start or written by a successful save.
     */
    private ConstraintLayout overwriteContainer;

    private ErsApi api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_template);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Missing extras default to 0, so without finger_id the screen works on finger 0, and the
        // title shows Enroll Finger 1 because of the + 1.
        employeeId = getIntent().getLongExtra("employee_id", 0);
        fingerId = getIntent().getIntExtra("finger_id", 0);

        db = AppDatabase.getInstance(getApplicationContext());

        api = ErsApi.getInstance(getApplicationContext());

        setting = CommonShared.getSetting(getApplicationContext());

        zk = new ZK(getApplicationContext(), db, setting);

        handler = new Handler(getMainLooper());

        setTitle("Enroll Finger " + (fingerId + 1));

        overwriteContainer = findViewById(R.id.overwrite_container);

        deviceStatusT = findViewById(R.id.device_status_text);
        deviceStatusLoader = findViewById(R.id.device_status_loader);
        deviceStatusImg = findViewById(R.id.device_status_img);

        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);

        remove1 = findViewById(R.id.remove1);
        remove2 = findViewById(R.id.remove2);
        remove3 = findViewById(R.id.remove3);

        saveB = findViewById(R.id.save_btn);
        loader = findViewById(R.id.loader);

        showDeviceStatusLoading();

        // Database reads run off the main thread. The full template list is handed to zk, and the
        // stored row for this employee and finger, if any, decides whether the overwrite notice
        // shows; that visibility change is posted back to the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                templates = db.templateDao().getAll();

                zk.setTemplates(templates);

                template = db.templateDao().getTemplateByEmployeeAndFinger(employeeId, fingerId);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null == template)
                        {
                            overwriteContainer.setVisibility(View.GONE);
                        }
                        else
                        {
                            overwriteContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

        // Each successful capture goes straight into enroll on whatever thread the listener calls
        // back on, which is why enroll posts all of its view changes. A capture error calls
        // zk.unInit.
        zk.setFingerprintCaptureListener(new FingerprintCaptureListener() {
            @Override
            public void captureOK(int captureMode, byte[] imageBuffer, int[] imageAttributes, byte[] templateBuffer) {
                enroll(templateBuffer);
            }

            @Override
            public void captureError(FingerprintSensorException e) {
                zk.unInit();
            }

            @Override
            public void isConnected(boolean isConnected) {
            }
        });

        // The init and uninit callbacks switch the device status row between connected and
        // searching, and post to the main thread because they may be called from elsewhere.
        zk.setOnInitCallback(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideDeviceStatusLoading();
                    }
                });
            }
        });

        zk.setOnUnInitCallback(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDeviceStatusLoading();
                    }
                });
            }
        });

        remove1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remove(TEMPLATE1);
            }
        });

        remove2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remove(TEMPLATE2);
            }
        });

        remove3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remove(TEMPLATE3);
            }
        });

        saveB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    /**
     * Handles one capture. A nonzero zk.identify result rejects it with the already-enrolled
     * message. With online verification on, the capture is sent Base64 encoded and this thread
     * waits for the reply. Otherwise, or if the check passes, the capture fills the first empty
     * slot: slot 1 always, slot 2 only if zk.verify against template1 passes, slot 3 only if it
     * passes against template2. With all three slots full, a further capture changes no slot.
     */
    public void enroll(final byte[] templateBuffer)
    {
        Log.d(TAG, "enroll()");

        if (zk.identify(templateBuffer) != 0)
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.finger_already_enrolled_on_device));
                }
            });

            return;
        }

        // These are holders rather than plain locals because the anonymous callbacks write to
        // them, and captured locals must be effectively final. waitOnline starts false, so with
        // online verification off the polling loop is skipped; canContinue starts true, so that
        // case carries on.
        final ReferenceObject waitOnline = new ReferenceObject(false);
        final ReferenceObject canContinue = new ReferenceObject(true);

        if (setting.isOnlineVerification())
        {
            waitOnline.setValue(true);

            final String base64Template = android.util.Base64.encodeToString(templateBuffer, android.util.Base64.NO_WRAP);

            api.onlineVerification(CommonShared.getEmployeeApiKey(getApplicationContext()).getApiKey(), base64Template, new ResponseHandler() {
                @Override
                public void handleResponse(String response) {
                    try
                    {
                        JSONObject json = new JSONObject(response);

                        // success true with verification_success true stops enrollment with the
                        // already-exists message. success true with verification_success false
                        // lets it continue. success false stops it with the unavailable message.
                        if (json.getBoolean("success"))
                        {
                            if (json.getBoolean("verification_success"))
                            {
                                canContinue.setValue(false);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(getString(R.string.employee_already_exists_on_account));
                                    }
                                });
                            }
                        }
                        else
                        {
                            canContinue.setValue(false);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(getString(R.string.unable_to_use_online_verification));
                                }
                            });
                        }
                    }
                    catch (Exception e)
                    {
                        // A body that is not JSON, or that lacks either key, lands here and also
                        // stops enrollment.
                        e.printStackTrace();

                        canContinue.setValue(false);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(R.string.invalid_response_received));
                            }
                        });
                    }

                    // This is cleared only after canContinue has been decided, so by the time the
                    // polling loop can exit, this response's decision has already been written.
                    waitOnline.setValue(false);
                }

                @Override
                public void handleError(Exception e) {
                    Log.d(TAG, "Can not continue...");
                    // Any transport failure also blocks enrollment rather than skipping the online
                    // check. The same order as the response path is kept: canContinue first, then
                    // waitOnline.
                    canContinue.setValue(false);

                    waitOnline.setValue(false);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.unable_to_use_online_verification));
                        }
                    });
                }
            });
        }

        // Blocks the calling thread, checking every ONLINE_WAIT (500) ms. For example, a reply
        // that arrives 1.2 s in is seen at the check made at 1.5 s. Interruptions of the sleep are
        // ignored and the loop goes on.
        while ((boolean) waitOnline.getValue())
        {
            Log.d(TAG, "Waiting...");
            try {
                Thread.sleep(ONLINE_WAIT);
            } catch (Exception e){}
        }

        if (!(boolean) canContinue.getValue())
        {
            Log.d(TAG, "Can not continue... Stopping here...");
            return;
        }

        if (null == template1)
        {
            template1 = templateBuffer;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    img1.setImageResource(R.drawable.fingerprint);
                }
            });
        }
        else if (null == template2)
        {
            // The second capture must verify against the first. On a mismatch slot 2 stays empty
            // and the same_finger message shows, so the next capture is tried for slot 2 again.
            if(zk.verify(template1, templateBuffer)) {
                template2 = templateBuffer;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        img2.setImageResource(R.drawable.fingerprint);
                    }
                });
            }
            else
            {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getString(R.string.same_finger));
                    }
                });
            }
        }
        else if (null == template3)
        {
            // The third capture is verified against template2, not template1, so each slot is
            // checked only against the one before it.
            if(zk.verify(template2, templateBuffer)) {
                template3 = templateBuffer;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        img3.setImageResource(R.drawable.fingerprint);
                    }
                });

                mergedTemplate = zk.merge(template1, template2, template3);

                // A failed merge empties all three slots and their images, so enrollment restarts
                // from slot 1 on the next capture.
                if (null == mergedTemplate)
                {
                    template1 = null;
                    template2 = null;
                    template3 = null;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            img1.setImageDrawable(null);
                            img2.setImageDrawable((null));
                            img3.setImageDrawable((null));
                            showToast(getString(R.string.merge_failed));
                        }
                    });

                    return;
                }

                // The save button appears only here, after a successful merge, and remove hides it
                // again.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        saveB.setVisibility(View.VISIBLE);
                    }
                });
            }
            else
            {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getString(R.string.same_finger));
                    }
                });
            }
        }
    }

    /**
     * Clears the chosen slot and every slot after it, because each later capture was verified
     * against the one before it. For example, with all three filled, remove(TEMPLATE2) keeps only
     * template1, and the next capture must verify against it to refill slot 2. Any merged result
     * is dropped and the save button hidden, so a changed set must be merged again. An unknown
     * slot number does only those two steps.
     */
    public void remove(int slot)
    {
        Log.d(TAG, "remove()");

        mergedTemplate = null;
        saveB.setVisibility(View.GONE);

        if (slot == TEMPLATE1)
        {
            template1 = null;
            img1.setImageDrawable(null);
            template2 = null;
            img2.setImageDrawable(null);
            template3 = null;
            img3.setImageDrawable(null);
        }
        else if (slot == TEMPLATE2)
        {
            template2 = null;
            img2.setImageDrawable(null);
            template3 = null;
            img3.setImageDrawable(null);
        }
        else if (slot == TEMPLATE3)
        {
            template3 = null;
            img3.setImageDrawable(null);
        }
    }

    /**
     * Needs an initialised zk reader and a merged template; otherwise it shows a message and
     * returns. On a success true reply, deleteEMPFing runs for this employee and finger before a
     * new Template with the same ids is inserted, and the overwrite notice is shown. Every reply
     * or error ends by posting a toast and hideLoading.
     */
    public void save()
    {
        Log.d(TAG, "save()");

        if (!zk.isInit())
        {
            showToast(getString(R.string.fingerprint_device_required));
            return;
        }

        if (null == mergedTemplate)
        {
            showToast(getString(R.string.templates_required));
            return;
        }

        // Hiding the save button while the upload runs keeps it from being pressed a second time.
        // hideLoading shows it again whatever the outcome.
        showLoading();

        try
        {
            final String base64Template = android.util.Base64.encodeToString(mergedTemplate, android.util.Base64.NO_WRAP);

            api.enrollTemplate(CommonShared.getEmployeeApiKey(getApplicationContext()).getApiKey(), employeeId, fingerId, base64Template, new ResponseHandler() {
                @Override
                public void handleResponse(String response) {
                    // The message is chosen inside the try block but shown in one posted toast
                    // after it, so a holder is used for the same effectively-final reason as in
                    // enroll.
                    final ReferenceObject msg = new ReferenceObject("");

                    try
                    {
                        JSONObject json = new JSONObject(response);
                        if (json.getBoolean("success"))
                        {
                            msg.setValue(getString(R.string.template_saved_successfully));

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    overwriteContainer.setVisibility(View.VISIBLE);
                                }
                            });

                            db.templateDao().deleteEMPFing(employeeId, fingerId);

                            Template lTemplate = new Template();
                            lTemplate.setFingerId(fingerId);
                            lTemplate.setBase64Template(base64Template.replace(" ", "+"));
                            lTemplate.setEmployeeId(employeeId);

                            db.templateDao().insertAll(lTemplate);
                        }
                        else
                        {
                            msg.setValue(getString(R.string.failed_to_save_template));
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        msg.setValue(getString(R.string.invalid_response_received));
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast((String) msg.getValue());
                            hideLoading();
                        }
                    });
                }

                @Override
                public void handleError(Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.failed_to_save_template));
                            hideLoading();
                        }
                    });
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();

            if (null == mergedTemplate)
            {
                showToast(getString(R.string.template_convert_failed));
            }
        }
    }

    /**
     * Searching state: spinner shown, status image hidden. Used at start and by the uninit
     * callback.
     */
    public void showDeviceStatusLoading()
    {
        Log.d(TAG, "showDeviceStatusLoading()");
        deviceStatusImg.setVisibility(View.GONE);
        deviceStatusLoader.setVisibility(View.VISIBLE);
        deviceStatusT.setText(getString(R.string.searching_for_device));
    }

    /**
     * Connected state, set by the init callback. It is the exact inverse of
     * showDeviceStatusLoading.
     */
    public void hideDeviceStatusLoading()
    {
        Log.d(TAG, "hideDeviceStatusLoading()");
        deviceStatusImg.setVisibility(View.VISIBLE);
        deviceStatusLoader.setVisibility(View.GONE);
        deviceStatusT.setText(getString(R.string.device_connected));
    }

    public void showLoading()
    {
        Log.d(TAG, "showLoading()");
        loader.setVisibility(View.VISIBLE);
        saveB.setVisibility(View.GONE);
    }

    public void hideLoading()
    {
        Log.d(TAG, "hideLoading()");
        loader.setVisibility(View.GONE);
        saveB.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        // zk.start here is paired with zk.stop in onPause, so the reader runs only while this
        // screen is in the foreground.
        zk.start();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();
        zk.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a short toast from the image_toast layout, centred vertically. It creates views, so
     * every caller reaches it on the main thread, either through handler.post or from a click.
     */
    public void showToast(final String toastMessage)
    {
        Log.d(TAG, "showToast()");

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.image_toast,
                findViewById(R.id.image_toast_container));

        TextView text = layout.findViewById(R.id.toast_msg);
        text.setText(toastMessage);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
