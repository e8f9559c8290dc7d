/*
 * Shows the per-shift breakdown of one leave application. For another employee's leave, it lets
 * the user set a status and comment for every row and send them to ErsApi.updateLeaveStatus. Rows
 * are not fetched: updateContent reads text through FileHandler.readFromFile on a worker thread,
 * and parseResponse keeps only the main entry whose leave shift acceptance main id matches the
 * Intent extra, naming each row from the local LeaveType table. The items list is shared by
 * reference with ViewLeaveBreakdownAdapter, and every change to it is followed by
 * notifyDataSetChanged on the UI thread. A successful save opens SuccessActivity and finishes this
 * screen.
 */
package ers.clock_pro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.adapters.ViewLeaveBreakdownAdapter;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.common.FileHandler;
import ers.clock_pro.common.ViewLeaveBreakdownItem;
import ers.clock_pro.common.ViewLeaveItem;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.LeaveType;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewLeaveBreakdownActivity extends AppCompatActivity {
	private final String TAG = getClass().getSimpleName();
	private long leaveShiftAcceptanceMainId;
	private long employeeId;
	private RecyclerView recyclerView;
	private List<ViewLeaveBreakdownItem> items;
	private ViewLeaveBreakdownAdapter adapter;
	private View cancelOverlay, saveOverlay;
	private ConstraintLayout mainSelectContainer, btnContainer;
	private View mainStatusOverlay;
	private TextView mainStatusT;
	private EditText mainComment;
	private ProgressBar loader;
	/**
	 * canEdit starts true and is cleared only by initEmployeeView; it is read by the adapter and
	 * by showLoading and hideLoading.
	 */
	private boolean canEdit;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		leaveShiftAcceptanceMainId = 0;
		employeeId = 0;
		items = new ArrayList<>();
		canEdit = true;
		
		setContentView(R.layout.activity_view_leave_breakdown);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		initValues();
		initViews();
		// Loads once in onCreate, not on each resume.
		updateContent();
	}
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home: {
				onBackPressed();
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	public void initValues() {
		Log.d(TAG, "initValues()");
		Intent intent = getIntent();
		if (intent == null)
			return;
		// As with employee_id below, a 0 from getLongExtra may mean the extra was put as an int,
		// so getIntExtra is tried. Both ids stay 0 when absent, and a main id of 0 then matches
		// only an entry whose id is 0.
		leaveShiftAcceptanceMainId = intent.getLongExtra("leave_shift_acceptance_main_id", 0);
		if (leaveShiftAcceptanceMainId == 0)
			leaveShiftAcceptanceMainId = intent.getIntExtra("leave_shift_acceptance_main_id", 0);
		
		employeeId = intent.getLongExtra("employee_id", 0);
		if (employeeId == 0)
			employeeId = intent.getIntExtra("employee_id", 0);
	}
	private void initViews() {
		Log.d(TAG, "initViews()");
		recyclerView = findViewById(R.id.vlb_recycler_view);
		cancelOverlay = findViewById(R.id.vlb_cancel_overlay);
		saveOverlay = findViewById(R.id.vlb_save_overlay);
		btnContainer = findViewById(R.id.vlb_button_container);
		mainSelectContainer = findViewById(R.id.vlb_main_select_container);
		mainStatusOverlay = findViewById(R.id.vlb_main_status_overlay);
		mainStatusT = findViewById(R.id.vlb_main_status_t);
		mainComment = findViewById(R.id.vlb_main_comment);
		loader = findViewById(R.id.vlb_loader);
		
		cancelOverlay.setOnClickListener(getCancelClick());
		saveOverlay.setOnClickListener(getSaveClick());
		mainStatusOverlay.setOnClickListener(getMainStatusClick());
		mainComment.addTextChangedListener(getTextChangeListener());
		
		
		// initEmployeeView must run before initRecyclerView, because canEdit is passed to the
		// adapter's constructor.
		initEmployeeView();
		initRecyclerView();
	}
	private void initEmployeeView() {
		Log.d(TAG, "initEmployeeView()");
		// Viewing the logged-in employee's own leave makes the screen read-only. The status
		// selector and buttons are hidden and stay hidden, since showLoading and hideLoading only
		// toggle them when canEdit is true.
		if (employeeId == CommonShared.getEmployeeApiKey(this).getEmployeeId()) {
			mainSelectContainer.setVisibility(View.GONE);
			btnContainer.setVisibility(View.GONE);
			canEdit = false;
		}
	}
	public TextWatcher getTextChangeListener() {
		return new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override public void afterTextChanged(Editable s) {
				// Every keystroke copies the whole comment into each row, including rows with no
				// shift container, so typed text overwrites the per-row comments loaded by
				// parseResponse.
				for (ViewLeaveBreakdownItem item : items)
					item.setComment(mainComment.getText().toString());
				notifyDataSetChanged();
			}
		};
	}
	private View.OnClickListener getMainStatusClick() {
		return new View.OnClickListener() {
			@Override public void onClick(View v) {
				final AlertDialog.Builder leaveStatusBuilder = new AlertDialog.Builder(ViewLeaveBreakdownActivity.this);
				leaveStatusBuilder.setTitle("Select a Leave Status");
				final String[] options = new String[]{"Pending", "Approved", "Declined", "Cancelled"};
				leaveStatusBuilder.setItems(options, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						mainStatusT.setText(options[which]);
						// The chosen index is stored as which + 1, so Pending becomes 1 and
						// Declined (index 2) becomes 3. Rows with shift container id 0 keep their
						// status.
						for (ViewLeaveBreakdownItem item : items) {
							if (item.getShiftContainerId() == 0)
								continue;
							item.setStatus(which + 1);
						}
						notifyDataSetChanged();
					}
				});
				leaveStatusBuilder.setNegativeButton("Cancel", null);
				leaveStatusBuilder.create().show();
			}
		};
	}
	private View.OnClickListener getSaveClick() {
		return new View.OnClickListener() {
			@Override public void onClick(View v) {
				showLoading();
				// Only rows with a shift container are sent, each as item.toJSONString(). For
				// example, rows with container ids 0, 4 and 9 give two JSON strings joined as
				// "a|b". With no such rows, an empty string is still sent.
				StringBuilder arrayString = new StringBuilder();
				for (ViewLeaveBreakdownItem item : items) {
					if (item.getShiftContainerId() == 0)
						continue;
					// The separator goes before every row sent but the first, so skipped rows leave
					// no stray "|".
					if (arrayString.length() > 0)
						arrayString.append("|");
					arrayString.append(item.toJSONString());
				}
				ErsApi.getInstance(getApplicationContext())
						.updateLeaveStatus(CommonShared.getEmployeeApiKey(getApplicationContext()).getApiKey(),
								arrayString.toString(), getSaveLeaveResponseHandler());
			}
		};
	}
	public ResponseHandler getSaveLeaveResponseHandler() {
		return new ResponseHandler() {
			@Override public void handleResponse(String response) {
				Log.d(TAG, response);
				try {
					JSONObject rootJSON = new JSONObject(response);
					if (!rootJSON.getBoolean("success")) {
						hideLoading();
						showToast("Failed to update leave application.");
						return;
					}
					// SuccessActivity is started and this activity is finished, so Back does not
					// return to the saved breakdown.
					gotoSuccessActivity();
				} catch (Exception e) {
					e.printStackTrace();
					hideLoading();
					showToast("Failed to update leave application.");
				}
			}
			// Network errors get the same toast as a false success flag, but without a stack
			// trace.
			@Override public void handleError(Exception e) {
				hideLoading();
				showToast("Failed to update leave application.");
			}
		};
	}
	private void gotoSuccessActivity() {
		Log.d(TAG, "gotoSuccessActivity()");
		Intent intent = new Intent(getApplicationContext(), SuccessActivity.class);
		intent.putExtra("title", "Success");
		intent.putExtra("success_msg", "Successfully updated leave application.");
		startActivity(intent);
		finish();
	}
	private View.OnClickListener getCancelClick() {
		return new View.OnClickListener() {
			@Override public void onClick(View v) {
				onBackPressed();
			}
		};
	}
	private void initRecyclerView() {
		Log.d(TAG, "initRecyclerView()");
		LinearLayoutManager manager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(manager);
		
		adapter = new ViewLeaveBreakdownAdapter(this, items, canEdit);
		recyclerView.setAdapter(adapter);
	}
	private void updateContent() {
		Log.d(TAG, "updateData");
		showLoading();
		new Thread(new Runnable() {
			@Override public void run() {
				// Runs on a worker thread, so parsing and the database read below stay off the
				// main thread. An empty file shows an empty list.
				String content = FileHandler.readFromFile(getApplicationContext());
				if (content.equals("")) {
					hideLoading();
					return;
				}
				parseResponse(content);
			}
		}).start();
	}
	private void showLoading() {
		Log.d(TAG, "showLoading()");
		runOnUiThread(new Runnable() {
			@Override public void run() {
				loader.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
				if (canEdit) {
					mainSelectContainer.setVisibility(View.GONE);
					btnContainer.setVisibility(View.GONE);
				}
			}
		});
	}
	private void hideLoading() {
		Log.d(TAG, "hideLoading()");
		runOnUiThread(new Runnable() {
			@Override public void run() {
				loader.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
				if (canEdit) {
					mainSelectContainer.setVisibility(View.VISIBLE);
					btnContainer.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	private void parseResponse(String response) {
		Log.d(TAG, "parseResponse()");
		try {
			// Runs on the worker thread started by updateContent and clears the shared list before
			// rebuilding it. The adapter is only told once the rows are in, through
			// notifyDataSetChanged.
			items.clear();
			JSONObject rootJSON = new JSONObject(response);
			JSONArray data = rootJSON.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject main = data.getJSONObject(i);
				ViewLeaveItem leaveItem = new ViewLeaveItem();
				leaveItem.setMain(main);
				// Only the matching main entry produces rows; if none matches, the list stays
				// empty. The leave type table is read only for that entry.
				if (leaveItem.getLeaveShiftAcceptanceMainId() == leaveShiftAcceptanceMainId) {
					Map<Long, LeaveType> dictionary = new HashMap<>();
					for (LeaveType leaveType : AppDatabase.getInstance(getApplicationContext()).leaveTypeDao().getAll()) {
						// Keyed by each LeaveType's remote id, and later looked up with the row's
						// shift_container_id.
						dictionary.put(leaveType.getRemoteId(), leaveType);
					}
					JSONArray leaveShiftAcceptance = main.getJSONArray("leave_shift_acceptance");
					for (int s = 0; s < leaveShiftAcceptance.length(); s++) {
						JSONObject sub = leaveShiftAcceptance.getJSONObject(s);
						ViewLeaveBreakdownItem breakdownItem = new ViewLeaveBreakdownItem();
						breakdownItem.setFrom(sub.getLong("from"));
						breakdownItem.setTo(sub.getLong("to"));
						breakdownItem.setStartTime(sub.getLong("time_from"));
						breakdownItem.setEndTime(sub.getLong("time_to"));
						breakdownItem.setTotalHours(sub.getLong("total_duration"));
						// Each of these keys must be present in the sub object. One missing key
						// throws, which stops parsing for all later rows and lands in the outer
						// catch.
						breakdownItem.setStatus(sub.getInt("leave_shift_status_id"));
						breakdownItem.setComment(sub.getString("approve_decline_comment"));
						breakdownItem.setShiftContainerId(sub.getLong("shift_container_id"));
						// The placeholder name stays when no LeaveType has that id: dictionary.get
						// returns null, getName throws, and the inner catch still lets the row be
						// added.
						breakdownItem.setShiftName("-- No Leave --");
						breakdownItem.setLeaveShiftAcceptanceId(sub.getLong("leave_shift_acceptance_id"));
						try {
							breakdownItem.setShiftName(dictionary.get(sub.getLong("shift_container_id")).getName());
						} catch (Exception e){
							e.printStackTrace();
						}
						items.add(breakdownItem);
					}
				}
			}
			hideLoading();
			notifyDataSetChanged();
			
		} catch (Exception e) {
			e.printStackTrace();
			hideLoading();
		}
	}
	/**
	 * Wraps the adapter call in runOnUiThread because it is called from parseResponse on the
	 * worker thread as well as from UI listeners.
	 */
	public void notifyDataSetChanged() {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}
	public void showToast(final String toastMessage) {
		Log.d(TAG, "showToast()");
		runOnUiThread(new Runnable() {
			@Override public void run() {
				// Inflates the custom image_toast layout and shows it as a short toast centered
				// vertically; running inside runOnUiThread lets callers on any thread use it.
				View toastView = getLayoutInflater().inflate(R.layout.image_toast, findViewById(R.id.image_toast_container));
				TextView toastMsg = toastView.findViewById(R.id.toast_msg);
				toastMsg.setText(toastMessage);
				Toast toast = new Toast(getApplicationContext());
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(toastView);
				toast.show();
			}
		});
	}
}
