/*
 * Lists the leave applications of one employee, fetched from ErsApi.getLeaveMain each time the
 * screen resumes. The employee id comes from the launching Intent. The items list is shared by
 * reference with ViewLeaveAdapter, and the response handler refills that list and then notifies
 * the adapter on the UI thread. Three views take turns: a loader while a request runs, the list on
 * success, and an error panel when the call fails or the reply's success flag is false. The raw
 * reply is also handed to FileHandler.writeToFile before it is parsed.
 */
package ers.clock_pro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.adapters.ViewLeaveAdapter;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.common.FileHandler;
import ers.clock_pro.common.ViewLeaveItem;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewLeaveActivityV2 extends AppCompatActivity {
	private final String TAG = getClass().getSimpleName();
	private RecyclerView recyclerView;
	private List<ViewLeaveItem> items;
	private long employeeId;
	private ViewLeaveAdapter adapter;
	private ProgressBar loader;
	private ConstraintLayout errorView;
	private Button errorBackButton;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		employeeId = 0;
		// items is created before initViews so the adapter built in initRecyclerView gets this
		// same list; the handler later clears and refills it rather than replacing it.
		items = new ArrayList<>();
		
		setContentView(R.layout.activity_view_leave_v2);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		initValues();
		initViews();
	}
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu()");
		getMenuInflater().inflate(R.menu.manage_leave_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
		} else if (itemId == R.id.action_apply_leave) {
			Intent intent = new Intent(getApplicationContext(), ApplyLeaveActivity.class);
			intent.putExtra("employee_id", employeeId);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}
	private void initViews() {
		Log.d(TAG, "initViews()");
		recyclerView = findViewById(R.id.vl_recycler_view);
		loader = findViewById(R.id.vl_loader);
		errorView = findViewById(R.id.lb_error_container);
		errorBackButton = findViewById(R.id.vl_error_back_b);
		
		errorBackButton.setOnClickListener(getErrorBackClick());
		
		initRecyclerView();
	}
	private View.OnClickListener getErrorBackClick() {
		return new View.OnClickListener() {
			@Override public void onClick(View v) {
				onBackPressed();
			}
		};
	}
	/**
	 * Does not hide the loader, so each caller calls hideLoading first.
	 */
	private void showErrorView() {
		Log.d(TAG, "showErrorView()");
		runOnUiThread(new Runnable() {
			@Override public void run() {
				errorView.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
			}
		});
	}
	private void initRecyclerView() {
		Log.d(TAG, "initRecyclerView()");
		
		LinearLayoutManager manager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(manager);
		
		adapter = new ViewLeaveAdapter(this, items);
		recyclerView.setAdapter(adapter);
//		Setup divider
		DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), manager.getOrientation());
		recyclerView.addItemDecoration(divider);
	}
	private void initValues() {
		Log.d(TAG, "initValues()");
		Intent intent = getIntent();
		if (intent == null)
			return;
		
		// Android returns the default when the extra was stored as an int, so a 0 here falls back
		// to getIntExtra. For example, an int extra of 42 reads 0 here and 42 below. A missing
		// extra leaves 0.
		employeeId = intent.getLongExtra("employee_id", 0);
		
		if (employeeId == 0)
			employeeId = intent.getIntExtra("employee_id", 0);
	}
	public void updateContent() {
		Log.d(TAG, "updateContent()");
		showLoading();
		ErsApi.getInstance(this)
				.getLeaveMain(CommonShared.getEmployeeApiKey(this).getApiKey(),
						employeeId, getLeaveMainResponseHandler());
	}
	@Override protected void onResume() {
		super.onResume();
		// Refetches on every resume, so the list is reloaded on first start and again after
		// returning from ApplyLeaveActivity.
		updateContent();
	}
	public ResponseHandler getLeaveMainResponseHandler() {
		return new ResponseHandler() {
			@Override
			public void handleResponse(String response) {
				try {
					// The raw reply is saved before the success check, so even a reply whose
					// success flag is false is written.
					FileHandler.writeToFile(response, getApplicationContext());
					
					items.clear();
					JSONObject rootJSON = new JSONObject(response);
					if (!rootJSON.getBoolean("success")) {
						// hideLoading comes before showErrorView, so the posted runnables end with
						// the list hidden and the error panel shown.
						hideLoading();
						showErrorView();
						return;
					}
					JSONArray data = rootJSON.getJSONArray("data");
					
					for (int i = 0; i < data.length(); i++) {
						JSONObject main = data.getJSONObject(i);
						ViewLeaveItem leaveItem = new ViewLeaveItem();
						leaveItem.setMain(main);
						
						// Each main entry must carry a leave_shift_acceptance array; a missing one
						// throws, and the catch shows the error view.
						JSONArray leaveShiftAcceptance = main.getJSONArray("leave_shift_acceptance");
						for (int s = 0; s < leaveShiftAcceptance.length(); s++) {
							leaveItem.addSub(leaveShiftAcceptance.getJSONObject(s));
						}
						items.add(leaveItem);
					}
					
					hideLoading();
					// The adapter is notified on the UI thread, matching the runOnUiThread used
					// for every view change in this handler.
					runOnUiThread(new Runnable() {
						@Override public void run() {
							adapter.notifyDataSetChanged();
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
					hideLoading();
					showErrorView();
				}
			}
			@Override public void handleError(Exception e) {
				e.printStackTrace();
				hideLoading();
				showErrorView();
			}
		};
	}
	/**
	 * Also hides the error panel, so a new request after a failure starts from the loader alone.
	 */
	public void showLoading() {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				recyclerView.setVisibility(View.GONE);
				loader.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
			}
		});
	}
	private void hideLoading() {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				recyclerView.setVisibility(View.VISIBLE);
				loader.setVisibility(View.GONE);
			}
		});
	}
}
