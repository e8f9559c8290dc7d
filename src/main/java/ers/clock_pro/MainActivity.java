package ers.clock_pro;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import ers.clock_pro.common.CommonShared;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.DatabaseUrl;
import ers.clock_pro.internet.ErsApi;

/**
 * The launcher. Off the main thread it makes sure a server URL is stored, creates the API client
 * and fills the shared caches, then opens the login screen, or the download screen when an
 * employee key is stored.
 */
public class MainActivity extends AppCompatActivity {
	private final String TAG = MainActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);

		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				AppDatabase db = AppDatabase.getInstance(getApplicationContext());

				if (db.databaseUrlDao().getDatabaseUrl() == null) {
					DatabaseUrl databaseUrl = new DatabaseUrl();
					databaseUrl.setUrl(ErsApi.DEFAULT_URL);
					db.databaseUrlDao().insertAll(databaseUrl);
				}

				ErsApi.getInstance(getApplicationContext());
				CommonShared.getSetting(getApplicationContext());

				Intent intent;
				if (CommonShared.getEmployeeApiKey(getApplicationContext()) == null) {
					intent = new Intent(getApplicationContext(), LoginActivity.class);
				} else {
					intent = new Intent(getApplicationContext(), DownloadActivity.class);
					// Passed on so that a tapped notification opens the notification list.
					if ("OPEN_NOTIFICATION".equals(getIntent().getAction())) {
						intent.setAction("OPEN_NOTIFICATION");
					}
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				finish();
			}
		});
	}
}
