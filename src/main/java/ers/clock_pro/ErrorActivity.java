/*
 * Shows the error text passed in the msg extra and at once signs the user out by wiping local
 * state on a background thread.
 */
package ers.clock_pro;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ers.clock_pro.common.BitmapHandler;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.db.AppDatabase;

public class ErrorActivity extends AppCompatActivity {

    private final String TAG = "ErrorActivity";

    private TextView errorMsgT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);


        errorMsgT = findViewById(R.id.error_msg);

        String message = getIntent().getExtras().getString("msg");

        // A missing msg extra leaves the layout's default text in place.
        if (null != message)
        {
            errorMsgT.setText(message);
        }

        signOut();
    }

    /**
     * Runs CommonShared.clearAll, deletes profile_picture.png from the images folder and empties
     * each listed DAO table, all on a worker thread so the screen appears at once. Nothing waits
     * for the wipe or reports that it has finished.
     */
    public void signOut()
    {
        Log.d(TAG, "signOut()");

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                CommonShared.clearAll();
                BitmapHandler.getFile(getApplicationContext(), "profile_picture.png", "images").delete();

                AppDatabase db = AppDatabase.getInstance(getApplicationContext());

                db.employeeApiKeyDao().deleteAll();
                db.faceSetDao().deleteAll();
                db.geofenceDao().deleteAll();
                db.leaveTypeDao().deleteAll();
                db.jobCodeDao().deleteAll();
                db.templateDao().deleteAll();
                db.messageDao().deleteAll();
                db.employeeDao().deleteAll();
                db.functionKeyDao().deleteAll();
                db.reportDao().deleteAll();
                db.settingDao().deleteAll();
                db.notificationDao().deleteAll();
                db.overviewDao().deleteAll();
                db.clockDao().deleteAll();
            }
        });
    }
}
