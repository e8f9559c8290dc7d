/*
 * Every database and network step runs on a background thread. Each change to the screen goes back
 * to the main thread through the handler. The stored server URL is pre-filled into the form when
 * the screen opens. A successful login replaces the single stored URL row and the single employee
 * key row, so the rest of the app reads exactly one of each.
 */
package ers.clock_pro;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import ers.clock_pro.common.CommonShared;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.DatabaseUrl;
import ers.clock_pro.db.EmployeeApiKey;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;

/**
 * Signs in with the server URL, account number, username and password. The URL is stored as the
 * app's server before the login request, and the answer's key is stored as the employee key before
 * the download screen opens. An empty field or a refused login shows a message and stays.
 */
public class LoginActivity extends AppCompatActivity {
	private final String TAG = LoginActivity.class.getSimpleName();

	private EditText serverE;
	private EditText accountNumberE;
	private EditText usernameE;
	private EditText passwordE;
	private Button loginB;
	private ProgressBar loader;
	private TextView msgT;

	/**
	 * Used only from background threads. Both the URL lookup and the login writes go through it.
	 */
	private AppDatabase db;
	/**
	 * Bound to the main looper, so background callbacks can change views through it.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitle(getString(R.string.login));

		db = AppDatabase.getInstance(getApplicationContext());
		handler = new Handler(getMainLooper());

		serverE = findViewById(R.id.login_server);
		accountNumberE = findViewById(R.id.login_account_number);
		usernameE = findViewById(R.id.login_username);
		passwordE = findViewById(R.id.login_password);
		loginB = findViewById(R.id.login_button);
		loader = findViewById(R.id.loader);
		msgT = findViewById(R.id.login_msg);

		// Reads the stored URL off the main thread. If no row exists, the form shows
		// ErsApi.DEFAULT_URL instead.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				DatabaseUrl databaseUrl = db.databaseUrlDao().getDatabaseUrl();
				final String url = databaseUrl == null ? ErsApi.DEFAULT_URL : databaseUrl.getUrl();
				handler.post(new Runnable() {
					@Override
					public void run() {
						serverE.setText(url);
					}
				});
			}
		});

		loginB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				login();
			}
		});
	}

	public void login() {
		Log.d(TAG, "login()");

		// Server, account and username are trimmed. The password is taken as typed, so a password
		// with only spaces counts as filled in.
		final String server = serverE.getText().toString().trim();
		final String accountNumber = accountNumberE.getText().toString().trim();
		final String username = usernameE.getText().toString().trim();
		final String password = passwordE.getText().toString();

		// Any empty field stops here, before the loader is shown or anything is stored.
		if (server.equals("") || accountNumber.equals("") || username.equals("") || password.equals("")) {
			showMessage(getString(R.string.required_fields));
			return;
		}

		// Called on the main thread from the click, so views are changed directly here rather than
		// through the handler.
		showLoading();
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				DatabaseUrl databaseUrl = new DatabaseUrl();
				databaseUrl.setUrl(server);
				// Deleting first leaves exactly one URL row. The URL is stored before the login
				// result is known, so it stays saved even if the login is refused.
				db.databaseUrlDao().deleteAll();
				db.databaseUrlDao().insertAll(databaseUrl);

				// The URL row is written before resetInstance runs, so a client that reads the
				// stored URL is created with the one just entered.
				ErsApi.resetInstance(getApplicationContext()).login(accountNumber, username, password, new ResponseHandler() {
					@Override
					public void handleResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// A "success" of false shows the server's "msg" text and stores
							// nothing.
							if (!jsonObject.getBoolean("success")) {
								showMessage(jsonObject.getString("msg"));
								return;
							}

							EmployeeApiKey employeeApiKey = new EmployeeApiKey();
							employeeApiKey.setApiKey(jsonObject.getString("api_key"));
							employeeApiKey.setAccountId(jsonObject.getInt("account_id"));
							employeeApiKey.setEmployeeId(jsonObject.getInt("employee_id"));
							// The remote id is filled from the same "employee_id" field as the
							// employee id.
							employeeApiKey.setRemoteId(jsonObject.getInt("employee_id"));
							employeeApiKey.setEmployeeFullname(jsonObject.getString("employee_fullname"));
							// Replaces any earlier key, so only the account just signed in stays
							// stored.
							db.employeeApiKeyDao().deleteAll();
							db.employeeApiKeyDao().insertAll(employeeApiKey);
							CommonShared.clearAll();

							handler.post(new Runnable() {
								@Override
								public void run() {
									// Finishing means the back key from the download screen does
									// not return to the login form.
									Intent intent = new Intent(getApplicationContext(), DownloadActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
									startActivity(intent);
									finish();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							showMessage(getString(R.string.invalid_response_received));
						}
					}

					@Override
					public void handleError(Exception e) {
						e.printStackTrace();
						showMessage(getString(R.string.login_failed_internet_connection));
					}
				});
			}
		});
	}

	/**
	 * Callers run on background threads, so the view changes are posted to the main thread. This
	 * also brings the button back so the user can try again.
	 */
	private void showMessage(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loader.setVisibility(View.GONE);
				loginB.setVisibility(View.VISIBLE);
				msgT.setText(msg);
				msgT.setVisibility(View.VISIBLE);
			}
		});
	}

	private void showLoading() {
		msgT.setVisibility(View.GONE);
		loginB.setVisibility(View.GONE);
		loader.setVisibility(View.VISIBLE);
	}
}
