/*
 * Shows a form for adding a new employee or editing an existing one, sends the entered values to
 * the remote API and mirrors the result into the local database. The employee and its template
 * count are loaded on a background thread, where the setting rows are also built; a main-looper
 * Handler then attaches the rows to the container and hides sections according to feature flags in
 * the stored Setting. Saving calls either the add or the edit endpoint. After a successful add,
 * the server-assigned id becomes employeeId, so later saves use the edit endpoint and the rows
 * that open other screens pass that id on. A separate cycle fetches, shows and deletes the
 * employee's facial template, and lockFacial makes taps on the face item do nothing while a
 * request is pending.
 */
package ers.clock_pro;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import ers.clock_pro.common.BitmapHandler;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.common.OnValuChangeListener;
import ers.clock_pro.common.ReferenceObject;
import ers.clock_pro.custom_views.FacialRecognitionItem;
import ers.clock_pro.custom_views.SettingItemButtonView;
import ers.clock_pro.custom_views.SettingItemHeaderView;
import ers.clock_pro.custom_views.SettingItemTextView;
import ers.clock_pro.custom_views.SettingItemView;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Employee;
import ers.clock_pro.db.Setting;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;

import org.json.JSONObject;

public class ManageEmployeeActivity extends AppCompatActivity{
    private final String TAG = getClass().getSimpleName();

    /**
     * Shared database instance, used from the background loader and from the save callbacks.
     */
    private AppDatabase db;
    private ErsApi api;
    /**
     * Bound to the main looper, so runnables posted from the background loader or from API
     * callbacks can safely touch views.
     */
    private Handler handler;

    private LayoutInflater inflater;
    private LinearLayout itemContainer;
    private ProgressBar loader;

    /**
     * In add mode this is a blank Employee and in edit mode the stored row; Save builds its own
     * Employee from the inputs and does not change this one.
     */
    private Employee employee;
    private Setting setting;
    /**
     * True while a save request is pending; onOptionsItemSelected ignores the up button while it
     * is set, and each save outcome (validation failure, response, error) sets it back to false.
     */
    private boolean lock = false;

    private SettingItemHeaderView basicEmployeeInformationH;
    private SettingItemTextView fullNameView;
    private SettingItemTextView pinCodeView;
    private SettingItemTextView exportCodeView;
    private SettingItemHeaderView manageTemplateH;
    private SettingItemView templateCountView;
    private SettingItemHeaderView manageLeaveH;
    private SettingItemView manageLeaveView;
    private SettingItemHeaderView manageFaceDataH;
    private FacialRecognitionItem facialRecognitionItem;
    private SettingItemView faceDataView;
    private SettingItemButtonView saveButtonView;

    /**
     * 0 means add mode. After a successful add it holds the remote id returned by the server,
     * which switches the screen to edit behaviour.
     */
    private int employeeId = 0;

    /**
     * lockFacial is true while a template fetch or delete is pending; templateFound and
     * templateName hold the result of the last successful fetch, and the delete call uses that
     * name.
     */
    private boolean lockFacial = false;
    private boolean templateFound = false;
    private String templateName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_employee);

        // Database, API client and Setting are read once here; setting is not reloaded while this
        // activity lives, so every visibility rule below uses this snapshot.
        db = AppDatabase.getInstance(getApplicationContext());
        api = ErsApi.getInstance(getApplicationContext());
        handler = new Handler(getMainLooper());
        setting = CommonShared.getSetting(getApplicationContext());

        // A missing extra gives 0, which selects add mode.
        employeeId = getIntent().getIntExtra("employee_id", 0);

        if(employeeId == 0)
        {
            setTitle(R.string.add_employee);
        }
        else
        {
            setTitle(R.string.edit_employee);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        inflater = LayoutInflater.from(this);
        itemContainer = findViewById(R.id.item_container);
        loader = findViewById(R.id.loader);

        // Building and showing the form is asynchronous, so views such as facialRecognitionItem do
        // not exist yet when onCreate returns.
        drawEmployeeInfo();
    }

    private void drawEmployeeInfo()
    {
        Log.d(TAG, "drawEmployeeInfo()");
        // The spinner replaces the container until the posted runnable at the end of the loader
        // calls hideLoading.
        showLoading();

        // Captured because inside the Runnable below, this refers to the Runnable, and
        // FacialRecognitionItem needs the activity.
        ManageEmployeeActivity activity = this;

        // Database reads run off the main thread; view construction also happens here, but the
        // views are only attached to the container in the runnable posted to handler.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Stays 0 in add mode, so the template row reads "(0)".
                int templateCount = 0;

                if(employeeId == 0)
                {
                    employee = new Employee();
                }
                else
                {
                    employee = db.employeeDao().getEmployeeById(employeeId);
                    templateCount = db.templateDao().getEmployeeTemplateCount(employeeId);
                }

                // If no stored employee matches the id, no rows are built, nothing is posted, and
                // the loading spinner stays on screen.
                if(employee != null){
                    basicEmployeeInformationH = new SettingItemHeaderView(inflater, itemContainer, getString(R.string.basic_employee_information));

                    String fullNameDescription = getString(R.string.full_name_description);
                    String pinDescription = getString(R.string.pin_code_description);
                    String exportCodeDescription = getString(R.string.export_code_description);
                    String fullName = "";
                    String pin = "";
                    String exportCode = "";

                    // In edit mode, each non-empty stored value replaces the placeholder
                    // description and becomes the starting input value. For example, a stored name
                    // "Ann Lee" becomes both the name row subtitle and its value, while an empty
                    // stored export code keeps export_code_description and an empty value.
                    if(employeeId != 0 && employee != null){
                        if(!employee.getEmployeeFullname().equals("")){
                            fullNameDescription = employee.getEmployeeFullname();
                            fullName = employee.getEmployeeFullname();
                        }

                        if(!employee.getEmployeePin().equals("")){
                            pinDescription = employee.getEmployeePin();
                            pin = employee.getEmployeePin();
                        }

                        if(!employee.getEmployeeExportCode().equals(""))
                        {
                            exportCodeDescription = employee.getEmployeeExportCode();
                            exportCode = employee.getEmployeeExportCode();
                        }
                    }

                    fullNameView = new SettingItemTextView(inflater, itemContainer, getString(R.string.full_name), fullNameDescription, fullName);
                    fullNameView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    // Mirrors the typed value into the row subtitle, and shows the placeholder
                    // text again when the field is cleared.
                    fullNameView.setOnValueChangeListener(new OnValuChangeListener() {
                        @Override
                        public void onValueChanged(Object object) {
                            String value = (String)object;

                            if(value.equals("")){
                                value = getString(R.string.full_name_description);
                            }

                            fullNameView.getDescriptionT().setText(value);
                        }
                    });

                    pinCodeView = new SettingItemTextView(inflater, itemContainer, getString(R.string.pin_code), pinDescription, pin);
                    // Numeric keyboard only, because the PIN is digits.
                    pinCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
                    pinCodeView.setOnValueChangeListener(new OnValuChangeListener() {
                        @Override
                        public void onValueChanged(Object object) {
                            String value = (String)object;

                            if(value.equals("")){
                                value = getString(R.string.pin_code_description);
                            }

                            pinCodeView.getDescriptionT().setText(value);
                        }
                    });

                    exportCodeView = new SettingItemTextView(inflater, itemContainer, getString(R.string.export_code), exportCodeDescription, exportCode);
                    exportCodeView.setOnValueChangeListener(new OnValuChangeListener() {
                        @Override
                        public void onValueChanged(Object object) {
                            String value = (String)object;

                            if(value.equals("")){
                                value = getString(R.string.export_code_description);
                            }

                            exportCodeView.getDescriptionT().setText(value);
                        }
                    });

                    manageTemplateH = new SettingItemHeaderView(inflater, itemContainer, getString(R.string.templates));

                    // The count appears in the title, e.g. "(3)". It is read once during the load;
                    // onResume refetches only the facial template, so returning from
                    // ManageTemplatesActivity does not update this number.
                    templateCountView = new SettingItemView(inflater, itemContainer, getString(R.string.template_count) + " (" + templateCount +")", getString(R.string.manage_templates));
                    templateCountView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), ManageTemplatesActivity.class);
                            // employeeId is read when the row is clicked, not when the listener is
                            // made, so after a first successful add it carries the new remote id.
                            intent.putExtra("employee_id", employeeId);
                            startActivity(intent);
                        }
                    });

                    manageLeaveH = new SettingItemHeaderView(inflater, itemContainer, getString(R.string.leave));

                    manageLeaveView = new SettingItemView(inflater, itemContainer, getString(R.string.manage_leave), getString(R.string.manage_leave_description));
                    manageLeaveView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), ViewLeaveActivityV2.class);
                            intent.putExtra("employee_id", employeeId);
                            startActivity(intent);
                        }
                    });

                    manageFaceDataH = new SettingItemHeaderView(inflater, itemContainer, "Facial Recognition");

                    // FacialRecognitionItem is a View itself and is added directly below, not
                    // through initView like the other rows.
                    facialRecognitionItem = new FacialRecognitionItem(activity);
                    facialRecognitionItem.setOnClickListener(getFacialOnClickListener());

                    // Face data in the setting's face set (bio_desee).
                    faceDataView = new SettingItemView(inflater, itemContainer, getString(R.string.enroll_face_data), getString(R.string.enroll_face_data_description));
                    // This row is shown only when the stored Setting has a non-zero face set id.
                    faceDataView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), EnrollFaceDataActivity.class);
                            intent.putExtra("employee_id", employeeId);
                            startActivity(intent);
                        }
                    });
                    saveButtonView = new SettingItemButtonView(inflater, itemContainer, getString(R.string.save));
                    saveButtonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Set before validation so the up button is blocked from the moment
                            // Save is pressed; the validation failure branch clears it right away.
                            lock = true;
                            saveButtonView.showLoading();
                            // Name and PIN are required; the export code may be empty.
                            if(fullNameView.getValue().equals("") || pinCodeView.getValue().equals(""))
                            {
                                showToast( getString(R.string.required_fields));
                                saveButtonView.hideLoading();
                                lock = false;
                            }
                            else
                            {
                                // A fresh Employee built from the current inputs, separate from
                                // the employee field. Its remote id is employeeId, so 0 in add
                                // mode.
                                Employee employee = new Employee();
                                employee.setEmployeeFullname(fullNameView.getValue());
                                employee.setEmployeePin(pinCodeView.getValue());
                                employee.setEmployeeExportCode(exportCodeView.getValue());
                                employee.setRemoteId(employeeId);

                                if(employeeId == 0) //Add
                                {
                                    api.addEmployee(CommonShared.getEmployeeApiKey(getApplicationContext()).getApiKey(), employee, new ResponseHandler() {
                                        @Override
                                        public void handleResponse(String response) {
                                            // Mutable holders, because the runnable posted below
                                            // can only read effectively final locals, while the
                                            // values are set inside the try block.
                                            ReferenceObject success = new ReferenceObject(false);
                                            ReferenceObject msg = new ReferenceObject("");

                                            try
                                            {
                                                JSONObject jsonObject = new JSONObject(response);

                                                // A successful add must include employee_id. The id
                                                // is stored as the remote id, the row is inserted
                                                // locally, and only then does employeeId take that
                                                // id. For example, {"success":true,"employee_id":57}
                                                // makes employeeId 57, and the next Save goes to
                                                // editEmployee. If the insert throws, employeeId
                                                // keeps its old value because the assignment comes
                                                // after it.
                                                if(jsonObject.getBoolean("success"))
                                                {
                                                    int employeeRemoteId = jsonObject.getInt("employee_id");
                                                    employee.setRemoteId(employeeRemoteId);
                                                    db.employeeDao().insertAll(employee);
                                                    employeeId = employeeRemoteId;
                                                    msg.setValue(getString(R.string.employee_saved_successfully));
                                                    success.setValue(true);
                                                }
                                                else
                                                {
                                                    // On a refusal, the message text comes from the
                                                    // server response.
                                                    msg.setValue(jsonObject.getString("msg"));
                                                }
                                            }
                                            catch (Exception e)
                                            {
                                                // A parse error, a missing key or a failed insert
                                                // all end up with the generic failure message, and
                                                // success stays false.
                                                e.printStackTrace();
                                                msg.setValue(getString(R.string.failed_to_save_employee));
                                            }

                                            // Posting to the main-looper handler keeps view
                                            // changes on the UI thread, whatever thread the API
                                            // delivers the response on.
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if((Boolean) success.getValue())
                                                    {
                                                        // Shows the sections using the same flag rules as
                                                        // the first load of an existing employee, so a newly
                                                        // added employee gets the same rows it would get
                                                        // when reopened.
                                                        setTitle(getString(R.string.edit_employee));

                                                        if(setting.isFingerprintSensor() && setting.isEmployeeEnroll())
                                                        {
                                                            manageTemplateH.setVisibility(View.VISIBLE);
                                                            templateCountView.setVisible(View.VISIBLE);
                                                        }

                                                        if(setting.isLeave())
                                                        {
                                                            manageLeaveH.setVisibility(View.VISIBLE);
                                                            manageLeaveView.setVisible(View.VISIBLE);
                                                        }

                                                        if(setting.isCameraSupport() && setting.isFacialRecognition() && setting.isEmployeeEnroll()){
                                                            manageFaceDataH.setVisibility(View.VISIBLE);
                                                            facialRecognitionItem.setVisibility(View.VISIBLE);
                                                        }

                                                        // The face-data row depends only on a non-zero face
                                                        // set id, independent of the facial recognition
                                                        // flags.
                                                        if(setting.getFaceSetId() != 0)
                                                            faceDataView.setVisible(View.VISIBLE);

                                                        // Once the employee exists the PIN is read-only, as
                                                        // in edit mode.
                                                        pinCodeView.setEnabledGrey(false);
                                                    }

                                                    showToast((String) msg.getValue());
                                                    saveButtonView.hideLoading();
                                                    lock = false;
                                                }
                                            });
                                        }

                                        @Override
                                        public void handleError(Exception e) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToast(getString(R.string.failed_to_save_employee));
                                                    saveButtonView.hideLoading();
                                                    lock = false;
                                                }
                                            });
                                        }
                                    });
                                }
                                else //Edit
                                {
                                    // The Employee sent here carries employeeId as its remote id,
                                    // which is how the server knows which record to update.
                                    api.editEmployee(CommonShared.getEmployeeApiKey(getApplicationContext()).getApiKey(), employee, new ResponseHandler() {
                                        @Override
                                        public void handleResponse(String response) {
                                            ReferenceObject msg = new ReferenceObject("");

                                            try
                                            {
                                                JSONObject jsonObject = new JSONObject(response);

                                                if(jsonObject.getBoolean("success"))
                                                {
                                                    msg.setValue(getString(R.string.employee_saved_successfully));
                                                    // Only name and export code are written locally,
                                                    // which matches the PIN field being disabled in edit
                                                    // mode.
                                                    db.employeeDao().updateEmployeeNameAndExportCode(employee.getEmployeeFullname(), employee.getEmployeeExportCode(), employeeId);
                                                }
                                                else
                                                {
                                                    // In the edit path the server's msg is not shown;
                                                    // any refusal gets the generic failure text.
                                                    msg.setValue(getString(R.string.failed_to_save_employee));
                                                }
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                                // A response that is not valid JSON or has no
                                                // success key gives the invalid-response message
                                                // instead.
                                                msg.setValue(getString(R.string.invalid_response_received));
                                            }

                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToast((String) msg.getValue());
                                                    saveButtonView.hideLoading();
                                                    lock = false;
                                                }
                                            });
                                        }

                                        @Override
                                        public void handleError(Exception e) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToast(getString(R.string.failed_to_save_employee));
                                                    saveButtonView.hideLoading();
                                                    lock = false;
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        }
                    });

                    // Rows are attached on the main thread in display order; initView creates each
                    // row's view, and the sections are hidden afterwards rather than left out, so
                    // a later successful add can reveal them.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            itemContainer.addView(basicEmployeeInformationH.initView());
                            itemContainer.addView(fullNameView.initView());
                            itemContainer.addView(pinCodeView.initView());
                            itemContainer.addView(exportCodeView.initView());
                            itemContainer.addView(manageTemplateH.initView());
                            itemContainer.addView(templateCountView.initView());
                            itemContainer.addView(manageLeaveH.initView());
                            itemContainer.addView(manageLeaveView.initView());
                            itemContainer.addView(manageFaceDataH.initView());
                            itemContainer.addView(facialRecognitionItem);
                            itemContainer.addView(faceDataView.initView());
                            itemContainer.addView(saveButtonView.initView());

                            // In add mode every section below the basic fields is hidden, because
                            // those rows open screens keyed by employeeId, which stays 0 until the
                            // first successful save.
                            if(employeeId == 0)
                            {
                                manageTemplateH.setVisibility(View.GONE);
                                templateCountView.setVisible(View.GONE);
                                manageLeaveH.setVisibility(View.GONE);
                                manageLeaveView.setVisible(View.GONE);
                                manageFaceDataH.setVisibility(View.GONE);
                                facialRecognitionItem.setVisibility(View.GONE);
                                faceDataView.setVisible(View.GONE);
                            }
                            else
                            {
                                // In edit mode the PIN cannot be changed.
                                pinCodeView.setEnabledGrey(false);

                                // Template management needs both a fingerprint sensor and employee
                                // enrollment enabled.
                                if(!setting.isFingerprintSensor() || !setting.isEmployeeEnroll())
                                {
                                    manageTemplateH.setVisibility(View.GONE);
                                    templateCountView.setVisible(View.GONE);
                                }

                                if(!setting.isLeave())
                                {
                                    manageLeaveH.setVisibility(View.GONE);
                                    manageLeaveView.setVisible(View.GONE);
                                }

                                // The facial section needs camera support, facial recognition and
                                // employee enrollment all enabled.
                                if(!setting.isCameraSupport() || !setting.isFacialRecognition() || !setting.isEmployeeEnroll()){
                                    manageFaceDataH.setVisibility(View.GONE);
                                    facialRecognitionItem.setVisibility(View.GONE);
                                }

                                if(setting.getFaceSetId() == 0)
                                    faceDataView.setVisible(View.GONE);
                            }

                            hideLoading();

                            // The first template fetch happens here, after facialRecognitionItem
                            // has been created; this covers the first onResume, which runs before
                            // this runnable.
                            if(setting.isCameraSupport() && setting.isFacialRecognition() && setting.isEmployeeEnroll()){
                                getFacialTemplate();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refetching on resume picks up a template enrolled in SimpleFaceEnrollmentActivity, so
        // the face item shows the new image when the user returns.
        if(setting.isCameraSupport() && setting.isFacialRecognition() && setting.isEmployeeEnroll()){
            // On the first resume drawEmployeeInfo may still be loading and facialRecognitionItem
            // may not exist yet, so any exception is caught here; the fetch at the end of
            // drawEmployeeInfo covers that launch.
            try {
                getFacialTemplate();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void getFacialTemplate(){
        Log.d(TAG, "getFacialTemplate()");
        // Lock taps and clear templateFound before the request, so a tap during or after a failed
        // fetch never opens the delete prompt for an old template.
        lockFacial = true;
        templateFound = false;
        facialRecognitionItem.showLoading();
        api.getTemplate(CommonShared.getEmployeeApiKey(getApplicationContext()).getApiKey(), employeeId, getFaceTemplateResponseHandler());
    }

    /**
     * Each outcome hides the item's spinner and clears lockFacial. Only a success sets
     * templateFound, so a refusal, a parse failure or a network error all leave the item in enroll
     * mode with the placeholder icon.
     */
    public ResponseHandler getFaceTemplateResponseHandler(){
        return new ResponseHandler() {
            @Override
            public void handleResponse(String response) {
                try
                {
                    JSONObject jsonObject = new JSONObject(response);

                    if(jsonObject.getBoolean("success"))
                    {
                        // The name is kept for deleteFacialTemplate, which removes the template by
                        // this name.
                        templateName = jsonObject.getString("template_name");
                        String base64 = jsonObject.getString("base64_image");
                        // The image arrives base64-encoded in the response and is decoded before
                        // switching to the UI thread.
                        Bitmap bitmap = BitmapHandler.decodeBase64(base64);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                facialRecognitionItem.setBitmap(bitmap);
                                facialRecognitionItem.hideLoading();
                                // The lock is cleared and templateFound set only after the bitmap
                                // is shown, so a tap can never see a found state without its
                                // image.
                                lockFacial = false;
                                templateFound = true;
                            }
                        });
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                facialRecognitionItem.setImageResource(R.drawable.ic_crop_free_white_48dp);
                                facialRecognitionItem.hideLoading();
                            }
                        });
                        // Here the lock is cleared on the calling thread, which can happen before
                        // the posted placeholder update has run.
                        lockFacial = false;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            facialRecognitionItem.setImageResource(R.drawable.ic_crop_free_white_48dp);
                            facialRecognitionItem.hideLoading();
                        }
                    });
                    lockFacial = false;
                }
            }

            @Override
            public void handleError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        facialRecognitionItem.setImageResource(R.drawable.ic_crop_free_white_48dp);
                        facialRecognitionItem.hideLoading();
                        // Only the network error path shows a toast; a refused or unparsable
                        // response just shows the placeholder icon.
                        showToast("Failed to get facial template. An internet connection is needed.");
                    }
                });
                lockFacial = false;
            }
        };
    }

    /**
     * Shared by the face item: it does nothing while lockFacial is set, asks to delete when a
     * template was found, and otherwise opens enrollment for the current employeeId.
     */
    public View.OnClickListener getFacialOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!lockFacial){
                    if(templateFound){
                        askDeleteFacial();
                    }
                    else{
                        Intent intent = new Intent(getApplicationContext(), SimpleFaceEnrollmentActivity.class);
                        intent.putExtra("employee_id", employeeId);
                        startActivity(intent);
                    }
                }
            }
        };
    }

    /**
     * Confirms before deleting; only Yes starts the delete, and No just closes the dialog.
     */
    public void askDeleteFacial(){
        Log.d(TAG, "askDeleteFacial()");

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Delete Facial Template");
            builder.setMessage("Are you sure you want to delete this template?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteFacialTemplate();
                }
            });
            builder.setNegativeButton("No", null);
            builder.create().show();
        }
        catch (Exception e)
        {
            // Errors while building or showing the dialog are only printed, and no delete happens.
            e.printStackTrace();
        }
    }

    private void deleteFacialTemplate(){
        Log.d(TAG, "deleteFacialTemplate()");
        // Stays locked until the refetch that follows the delete response clears it.
        lockFacial = true;
        // Uses templateName from the last successful fetch.
        api.removeTemplate(CommonShared.getEmployeeApiKey(getApplicationContext()).getApiKey(), templateName, removeTemplateResponseHandler());
    }

    /**
     * After any server response, success or not, the template is fetched again. That refetch
     * redraws the item and clears lockFacial, so the screen always shows the server's current
     * state.
     */
    private ResponseHandler removeTemplateResponseHandler(){
        return new ResponseHandler() {
            @Override
            public void handleResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("Template removed successfully");
                                getFacialTemplate();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("Failed to remove template");
                                getFacialTemplate();
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("Failed to remove template");
                            getFacialTemplate();
                        }
                    });
                }
            }

            @Override
            public void handleError(Exception e) {
                // On a network error no refetch happens; only the lock is cleared, so the current
                // image and templateFound stay as they were.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("Failed to remove template. An internet connection is needed.");
                        lockFacial = false;
                    }
                });
            }
        };
    }

    /**
     * Swaps the container for the spinner; hideLoading reverses the swap.
     */
    public void showLoading(){
        Log.d(TAG,"showLoading()");
        loader.setVisibility(View.VISIBLE);
        itemContainer.setVisibility(View.GONE);
    }


    public void hideLoading(){
        Log.d(TAG,"hideLoading()");
        loader.setVisibility(View.GONE);
        itemContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // While a save is pending the up button does nothing here, but the item is still passed to
        // the superclass.
        if(!lock){
            if(id == android.R.id.home){
                onBackPressed();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public void showToast(final String toastMessage)
    {
        Log.d(TAG,"showToast()");

        LayoutInflater inflater = getLayoutInflater();
        // Inflates the custom toast layout and puts the message in its text view.
        View layout = inflater.inflate(R.layout.image_toast, findViewById(R.id.image_toast_container));
        TextView toastText = layout.findViewById(R.id.toast_msg);
        toastText.setText(toastMessage);

        // A custom-view Toast centred vertically on the screen, shown for the short duration.
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
