/*
 * Shows a full-screen download screen that loads the app's data in the background and then moves
 * on to the next screen. A background task reloads the shared setting and employee key and fetches
 * data from the server with the stored API key. A reply with success true that
 * ErsParser.parseGetData accepts leads to ApplicationActivity once the settings are reloaded, and
 * any other reply leads to ErrorActivity. A transport error still leads to ApplicationActivity if
 * a setting row is already stored. Both navigation methods pause one second, start the next screen
 * without animation and finish this one.
 */
package ers.clock_pro;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import ers.clock_pro.common.CommonShared;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.EmployeeApiKey;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ErsParser;
import ers.clock_pro.internet.ResponseHandler;

import org.json.JSONObject;

public class DownloadActivity extends AppCompatActivity {
	private final String TAG = DownloadActivity.class.getSimpleName();

	private ErsApi api;
	private AppDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG,"onCreate()");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_download);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		api = ErsApi.getInstance(getApplicationContext());
		db = AppDatabase.getInstance(getApplicationContext());

		// The database reads and the request below run on AsyncTask's background executor rather
		// than on the UI thread that runs onCreate.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				// The reset comes before the get calls, so the shared setting and key are read
				// again instead of keeping values from an earlier screen.
				CommonShared.resetSetting();
				CommonShared.getSetting(getApplicationContext());
				CommonShared.getEmployeeApiKey(getApplicationContext());

				EmployeeApiKey employeeApiKey = db.employeeApiKeyDao().getEmployeeApiKey();

				api.getData(employeeApiKey.getApiKey(), new ResponseHandler() {
					@Override
					public void handleResponse(String response) {
						Log.d(TAG, response);
						try {
							Log.d(TAG, response);
							JSONObject obj = new JSONObject(response);
							// A reply must carry success true and pass parseGetData to count as
							// valid; a missing "success" key or a body that is not JSON throws,
							// and the catch shows the same invalid-response error.
							if (obj.getBoolean("success")) {
								if (ErsParser.parseGetData(getApplicationContext(), response)) {
									// Reload the settings so the newly saved data is used
									CommonShared.resetSetting();
									CommonShared.getSetting(getApplicationContext());
									gotoApplicationActivity();
								} else {
									gotoErrorActivity(getString(R.string.invalid_response_received));
								}
							} else {
								gotoErrorActivity(getString(R.string.invalid_response_received));
							}
						} catch (Exception e) {
							e.printStackTrace();
							gotoErrorActivity(getString(R.string.invalid_response_received));
						}
					}

					@Override
					public void handleError(Exception e) {
						e.printStackTrace();
						checkPreviousSetting(getString(R.string.failed_to_download_app_content));
					}
				});
			}
		});
	}

	/**
	 * A null setting row means no data has ever been saved, so the given message is shown;
	 * otherwise the app goes on with the stored data.
	 */
	public void checkPreviousSetting(String msgIfDataMissing) {
		Log.d(TAG, "checkPreviousSetting()");
		if (db.settingDao().getSetting() == null) {
			gotoErrorActivity(msgIfDataMissing);
		} else {
			gotoApplicationActivity();
		}
	}

	public void gotoErrorActivity(String msg) {
		Log.d(TAG,"gotoErrorActivity()");

		try {
			// The one-second pause delays the screen change; an interrupted sleep is only logged
			// and navigation still happens.
			Thread.sleep(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(getApplicationContext(), ErrorActivity.class);
		// ErrorActivity receives the text under the "msg" extra key.
		intent.putExtra("msg", msg);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		finish();
	}

	public void gotoApplicationActivity() {
        Log.d(TAG, "gotoApplicationActivity()");
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(getApplicationContext(), ApplicationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Only the "OPEN_NOTIFICATION" action is copied onto the next intent; any other action, or
        // none, is dropped.
        if(getIntent().getAction()!=null){
            if (getIntent().getAction().equals("OPEN_NOTIFICATION")) {
                intent.setAction("OPEN_NOTIFICATION");
            }
        }
        startActivity(intent);
        // finish removes this screen from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
