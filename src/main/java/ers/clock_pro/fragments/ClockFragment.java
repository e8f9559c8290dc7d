/*
 * A fragment that records employee clock events, sends them to a server and manages the camera,
 * location, fingerprint reader and live time label around them. onCreate fetches the database, the
 * API client and the settings; onCreateView shows or hides sections according to those settings,
 * loads employees, function keys and job codes off the main thread and then builds the
 * function-key menu on it. onResume starts the time updater, location, the zk object and the
 * camera as the settings allow, and onPause stops each of them. A clock starts from a function-key
 * tap or a fingerprint match and goes through clock(), which checks the inputs on the main thread
 * and then hands off to a worker thread. That thread waits on ReferenceObject flags set by the
 * camera, API and dialog callbacks, stores the clock locally and then posts it to the server. The
 * lockClock flag blocks a second clock until every exit path clears it.
 */
package ers.clock_pro.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quanetia.android.biometric.module.fingerprint.FingerprintCaptureListener;
import com.quanetia.android.biometric.module.fingerprint.exception.FingerprintSensorException;

import ers.clock_pro.R;
import ers.clock_pro.adapters.LastClockAdapter;
import ers.clock_pro.camera.CameraSurfaceView;
import ers.clock_pro.camera.CommonCamera;
import ers.clock_pro.common.BitmapHandler;
import ers.clock_pro.common.Common;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.common.ReferenceObject;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Clock;
import ers.clock_pro.db.Employee;
import ers.clock_pro.db.FunctionKey;
import ers.clock_pro.db.JobCode;
import ers.clock_pro.db.Setting;
import ers.clock_pro.db.Template;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;
import ers.clock_pro.service.TimeUpdateRunnable;
import ers.clock_pro.service.TimeUpdater;
import ers.clock_pro.zk.ZK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClockFragment extends Fragment implements LocationListener {
	private final String TAG = "ClockFragment";

	/**
	 * Request code sent with the camera permission request in startCamera.
	 */
	private final int PERMISSION_REQUEST_CAMERA = 1;
	/**
	 * Minimum time in milliseconds between location updates, passed together with a 1-metre
	 * minimum distance for both providers in startLocation.
	 */
	private static int LOCATION_UPDATE_INTERVAL = 1000;

	/**
	 * True while the function-key items are shown; animateFab flips it at the end of each run.
	 */
	private boolean clockFabOpen = false;
	/**
	 * True from the start of a clock or a fingerprint's online verification until that flow ends.
	 * While it is set, animateFab does nothing, fingerprint reads are dropped and function-key
	 * taps do not start a clock. Every return path in clock() and in the verification handlers
	 * clears it.
	 */
	private boolean lockClock = false;

	private Setting setting;

	private FloatingActionButton clockFab;

	private Animation fabOpen;
	private Animation rotateForward;
	private Animation rotateBackward;

	/**
	 * Open between startCamera and stopCamera, and null otherwise or when no camera of the active
	 * facing could be obtained.
	 */
	private Camera camera;
	private CameraSurfaceView cameraSurfaceView;
	/**
	 * Bytes of the last picture taken, written by the takePicture callback and read by the clock
	 * worker thread once waitForCam clears.
	 */
	private byte[] pictureBytes;
	private LocationManager locationManager;
	/**
	 * Latest fix, set by onLocationChanged and by startLocation; clock() refuses to proceed when
	 * the location sensor is on and this is still null.
	 */
	private Location location;

	private Spinner employeeSpinner;
	private Spinner jobcodeSpinner;
	private TextView clockComment;

	private ConstraintLayout view;
	private ConstraintLayout cameraContainer;
	private ConstraintLayout employeeContainer;
	private ConstraintLayout jobcodeContainer;
	private ConstraintLayout commentContainer;
	private RecyclerView lastClockContainer;
	private ConstraintLayout deviceStatusContainer;
	private FrameLayout cameraPreview;
	private ScrollView functionKeyScrollview;
	private LinearLayout functionKeyContainer;
	private TextView timeLabelT;
	private Button leftCamSwapB;
	private Button rightCamSwapB;
	private ProgressBar deviceStatusLoader;
	private TextView deviceStatusText;
	private ImageView deviceStatusImage;

	/**
	 * Replaced in the background load in onCreateView; the spinner adapters are built over the
	 * lists loaded there.
	 */
	private List<Employee> employees = new ArrayList<>();
	private List<FunctionKey> functionKeys = new ArrayList<>();
	private List<JobCode> jobCodes = new ArrayList<>();
	/**
	 * Set to the last entry of functionKeys once the menu is built, then changed by each
	 * function-key tap; clock() takes the direction and key code from it.
	 */
	private FunctionKey selectedFunctionKey;
	/**
	 * The same list instance is given to LastClockAdapter, so updateLastClocks clears and refills
	 * it in place, on the main thread, instead of replacing it.
	 */
	private List<Clock> lastClocks = new ArrayList<>();
	private List<Template> templates;

	private LastClockAdapter lastClockAdapter;

	/**
	 * Facing passed to CommonCamera.getCamera and toggled by swapCamera. It also picks the
	 * rotation sent with facial recognition: 90 for front, 270 for back.
	 */
	private int activeCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;

	private AppDatabase db;
	private ErsApi api;
	private Handler handler;
	private TimeUpdater timeUpdater;
	private ZK zk;

	/**
	 * One inflated item per function key, in functionKeys order. It is created inside the same
	 * main-thread post that attaches the FAB click listener, so animateFab cannot be reached from
	 * the FAB before this list exists.
	 */
	private List<ConstraintLayout> clockFabItemRef;

	/**
	 * Employee matched by the latest fingerprint, through either online verification or
	 * zk.identify. clock() uses its remote id when the fingerprint sensor setting is on.
	 */
	private Employee fingerprintEmployee;

	public ClockFragment() {
		// Required empty public constructor
	}

	public static ClockFragment newInstance() {
		ClockFragment fragment = new ClockFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		db = AppDatabase.getInstance(getContext());
		api = ErsApi.getInstance(getContext());
		handler = new Handler(Looper.getMainLooper());
		timeUpdater = new TimeUpdater();
		// Every later visibility choice and clock step reads this object fetched here.
		setting = CommonShared.getSetting(getContext());
		// zk gets the same context, database and settings; onCreateView gives it the templates and
		// the capture and init callbacks.
		zk = new ZK(getContext(), db, setting);
	}

	/**
	 * Optional hook supplied by the owner and run after super.onStart on each start.
	 */
	private Runnable onStartCallback;

	public void setOnStartCallback(Runnable onStartCallback) {
		this.onStartCallback = onStartCallback;
	}

	@Override
	public void onStart() {
		android.util.Log.d(TAG, "onStart()");
		super.onStart();

		if (onStartCallback != null) {
			onStartCallback.run();
		}
	}

	@Override
	public void onResume() {
		android.util.Log.d(TAG, "onResume()");
		super.onResume();

		// The label callback it calls was set in onCreateView, which runs before onResume.
		timeUpdater.start();

		// Each start here is matched by a stop in onPause under the same setting, so the location
		// updates and the zk object stay paired with the fragment being resumed.
		if (setting.isLocationSensor()) {
			checkLocation();
		}

		if (setting.isFingerprintSensor()) {
			zk.start();
		}

		// Runs after onCreateView, so cameraPreview exists when the surface view is attached.
		startCamera();
	}

	@Override
	public void onPause() {
		super.onPause();

		timeUpdater.stop();

		if (setting.isLocationSensor()) {
			stopLocation();
		}

		if (setting.isFingerprintSensor()) {
			zk.stop();
		}

		stopCamera();
	}

	private void stopCamera() {
		// Stops the preview, detaches the callback and releases the camera before clearing the
		// field, so a second call does nothing and startCamera can open a fresh instance.
		if (setting.isCameraSupport() && camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	private void startCamera() {
		if (setting.isCameraSupport()) {
			// Check if permission is granted.
			if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(getActivity(),
						new String[]{Manifest.permission.CAMERA},
						PERMISSION_REQUEST_CAMERA);
			}

			// Setup camera
			camera = CommonCamera.getCamera(activeCamera);
			if (camera != null) {
				cameraSurfaceView = new CameraSurfaceView(getContext(), camera);

				// Removing old children keeps a surface view from an earlier start from stacking
				// under the new one.
				cameraPreview.removeAllViews();
				cameraPreview.addView(cameraSurfaceView);
			}
		}
	}

	private void swapCamera() {
		// The current camera is released first because startCamera opens a new one; for example
		// front becomes back, and back becomes front.
		stopCamera();

		if (activeCamera == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			activeCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
		} else {
			activeCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
		}

		startCamera();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		android.util.Log.d(TAG, "onCreateView()");

		// Used only in fingerprint mode to colour the main FAB after the default function key: red
		// for direction id 2, green otherwise.
		final ColorStateList greenTint = getContext().getResources().getColorStateList(R.color.fab_green);
		final ColorStateList redTint = getContext().getResources().getColorStateList(R.color.fab_red);

		view = (ConstraintLayout) inflater.inflate(R.layout.fragment_clock, container, false);

		cameraContainer = view.findViewById(R.id.camera_container);
		cameraPreview = view.findViewById(R.id.camera_preview);
		employeeContainer = view.findViewById(R.id.employee_container);
		jobcodeContainer = view.findViewById(R.id.jobcode_container);
		commentContainer = view.findViewById(R.id.comment_container);
		lastClockContainer = view.findViewById(R.id.last_clock_container);
		functionKeyScrollview = view.findViewById(R.id.function_key_scrollview);
		functionKeyContainer = view.findViewById(R.id.function_key_container);
		employeeSpinner = view.findViewById(R.id.employee_spinner);
		jobcodeSpinner = view.findViewById(R.id.job_code_spinner);
		timeLabelT = view.findViewById(R.id.time_label);
		clockComment = view.findViewById(R.id.ticket_message);
		leftCamSwapB = view.findViewById(R.id.left_cam_swap_btn);
		rightCamSwapB = view.findViewById(R.id.right_cam_swap_btn);
		deviceStatusContainer = view.findViewById(R.id.device_status_container);
		deviceStatusText = view.findViewById(R.id.device_status_text);
		deviceStatusLoader = view.findViewById(R.id.device_status_loader);
		deviceStatusImage = view.findViewById(R.id.device_status_img);

		// Camera display.
		if (setting.isCameraSupport()) {
			cameraContainer.setVisibility(View.VISIBLE);
		} else {
			cameraContainer.setVisibility(View.GONE);
		}

		// Employee selection
		if (setting.isMultipleEmployees() && !setting.isFingerprintSensor()) {
			if (setting.isCameraSupport() && setting.isFacialRecognition()) {
				employeeContainer.setVisibility(View.GONE);
			} else {
				employeeContainer.setVisibility(View.VISIBLE);
			}
		} else {
			employeeContainer.setVisibility(View.GONE);
		}

		// Jobcode display.
		if (setting.isJobcodeSupport()) {
			jobcodeContainer.setVisibility(View.VISIBLE);
		} else {
			jobcodeContainer.setVisibility(View.GONE);
		}

		// Clock comment.
		if (setting.isClockComment()) {
			commentContainer.setVisibility(View.VISIBLE);
		} else {
			commentContainer.setVisibility(View.GONE);
		}

		// Last clock display.
		if (setting.isDisplayLastClock()) {
			lastClockContainer.setVisibility(View.VISIBLE);
		} else {
			lastClockContainer.setVisibility(View.GONE);
		}

		// The device status row is shown only when the fingerprint reader is in use; the init and
		// uninit callbacks below update it.
		if (setting.isFingerprintSensor()) {
			deviceStatusContainer.setVisibility(View.VISIBLE);
		} else {
			deviceStatusContainer.setVisibility(View.GONE);
		}


		clockFab = view.findViewById(R.id.clock_fab);

		// Both swap buttons do the same thing.
		leftCamSwapB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				swapCamera();
			}
		});

		rightCamSwapB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				swapCamera();
			}
		});

		// Retrieve employees and display on spinner.  Also display function keys.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				db.clockDao().getAll();
				employees = db.employeeDao().getAll();
				functionKeys = db.functionKeyDao().getAllDesc();
				jobCodes = db.jobCodeDao().getAll();

				final ArrayAdapter<Employee> employeesAdapter = new ArrayAdapter<Employee>(getContext(), android.R.layout.simple_spinner_item, employees);
				final ArrayAdapter<JobCode> jobcodesAdapter = new ArrayAdapter<JobCode>(getContext(), android.R.layout.simple_spinner_item, jobCodes);

				templates = db.templateDao().getAll();
				// The loaded templates go to zk before the UI is filled, so it has them for
				// matching.
				zk.setTemplates(templates);

				handler.post(new Runnable() {
					@Override
					public void run() {
						employeesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						employeeSpinner.setAdapter(employeesAdapter);

						jobcodesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						jobcodeSpinner.setAdapter(jobcodesAdapter);

						clockFabItemRef = new ArrayList<>();
						for (final FunctionKey fk : functionKeys) {
							// The key list comes from getAllDesc, and its last entry becomes the
							// default selection. In fingerprint mode the FAB colour then shows
							// that key's direction.
							if (fk.equals(functionKeys.get(functionKeys.size() - 1))) {
								selectedFunctionKey = fk;

								if (setting.isFingerprintSensor()) {
									if (fk.getDirectionId() == 2) {
										clockFab.setBackgroundTintList(redTint);
									} else {
										clockFab.setBackgroundTintList(greenTint);
									}
								}
							}

							// Add function keys as items in FAB.
							ConstraintLayout clockFabButton;
							// Direction id 2 uses the red item layout, and any other direction
							// uses the default one.
							if (fk.getDirectionId() == 2) {
								clockFabButton = (ConstraintLayout) inflater.inflate(R.layout.clock_fab_item_red, functionKeyContainer, false);
							} else {
								clockFabButton = (ConstraintLayout) inflater.inflate(R.layout.clock_fab_item, functionKeyContainer, false);
							}

							// The item view takes the key's remote id as its view id.
							clockFabButton.setId(fk.getRemoteId());
							clockFabButton.setVisibility(View.GONE);
							TextView functionKeyName = clockFabButton.findViewById(R.id.function_key_name);
							FloatingActionButton functionKeyButton = clockFabButton.findViewById(R.id.function_key_fab_button);

							functionKeyName.setText(fk.getDescription());
							// A tap selects the key and toggles the menu shut. In fingerprint mode
							// it only recolours the FAB and the clock waits for a finger;
							// otherwise it clocks at once unless a clock is already running.
							functionKeyButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									selectedFunctionKey = fk;
									animateFab();

									if (setting.isFingerprintSensor()) {
										ColorStateList tintList = getContext().getResources().getColorStateList(R.color.fab_green);
										if (fk.getDirectionId() == 2) {
											tintList = getContext().getResources().getColorStateList(R.color.red);
										}

										clockFab.setBackgroundTintList(tintList);
									} else if (!lockClock) {
										clock();
									}
								}
							});

							// Each item goes in at index 0, so the items appear in the reverse of
							// functionKeys order, with the last key, the default, first in the
							// container.
							functionKeyContainer.addView(clockFabButton, 0);

							clockFabItemRef.add(clockFabButton);
						}

						// Scrolls to the bottom end of the function-key list once all items are
						// added.
						functionKeyScrollview.fullScroll(ScrollView.FOCUS_DOWN);

						clockFab.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								animateFab();
							}
						});
					}
				});
			}
		});

		// Last Clock Adapter.
		LinearSnapHelper snapHelper = new LinearSnapHelper();
		// The snap helper settles the horizontal list on one last-clock card after a fling.
		snapHelper.attachToRecyclerView(lastClockContainer);

		lastClockContainer.setHasFixedSize(true);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		lastClockContainer.setLayoutManager(layoutManager);

		lastClockAdapter = new LastClockAdapter(lastClocks);
		lastClockContainer.setAdapter(lastClockAdapter);

		fabOpen = AnimationUtils.loadAnimation(getContext(), R.anim.fab_open);
		rotateForward = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_forward);
		rotateBackward = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_backward);

		// Time updater.
		timeUpdater.setCallback(new TimeUpdateRunnable() {
			@Override
			public void timeUpdated(final String timeString) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						timeLabelT.setText(timeString);
					}
				});
			}
		});

		// Fills the last-clock list once when the view is built; each successful clock refreshes
		// it again.
		if (setting.isDisplayLastClock()) {
			updateLastClocks();
		}

		// Fingerprint.
		if (setting.isFingerprintSensor()) {
			zk.setFingerprintCaptureListener(new FingerprintCaptureListener() {
				@Override
				public void captureOK(int captureMode, byte[] imageBuffer, final int[] imageAttributes, byte[] templateBuffer) {
					android.util.Log.d(TAG, "captureOk()");
					// A finger read while a clock or its verification runs is ignored.
					if (lockClock) {
						return;
					}
					final String template = Common.bytesToTemplate(templateBuffer);

					// Two posts run in order on the main thread, so lockClock is set and the lock
					// icon is shown before the verification request starts.
					if (setting.isFingerprintSensor() && setting.isOnlineVerification()) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								lockClock = true;
								showClockLoading();
							}
						});

						handler.post(new Runnable() {
							@Override
							public void run() {
								api.onlineVerification(CommonShared.getEmployeeApiKey(getContext()).getApiKey(), template, new ResponseHandler() {
									@Override
									public void handleResponse(String responseString) {
										// Starts empty. Any failed step, a false flag, an employee
										// id of 0, an employee missing from the local database or
										// a parse error stores the not-recognized message.
										final ReferenceObject errorMessage = new ReferenceObject("");

										try {
											JSONObject responseObj = new JSONObject(responseString);

											if (responseObj.getBoolean("success")) {
												if (responseObj.getBoolean("verification_success")) {
													int employeeId = responseObj.getInt("employee_id");
													if (employeeId != 0) {
														// Employee found.  Check if Employee exist on device database.
														fingerprintEmployee = db.employeeDao().getEmployeeById(employeeId);

														if (fingerprintEmployee == null) {
															errorMessage.setValue(getString(R.string.no_employee_recognized));
														}
													} else {
														errorMessage.setValue(getString(R.string.no_employee_recognized));
													}
												} else {
													errorMessage.setValue(getString(R.string.no_employee_recognized));
												}
											} else {
												errorMessage.setValue(getString(R.string.no_employee_recognized));
											}
										} catch (Exception e) {
											e.printStackTrace();
											errorMessage.setValue(getString(R.string.no_employee_recognized));
										}

										// Either an error or a missing employee shows the toast
										// and unlocks; only a resolved local employee goes on to
										// clock(), which locks again on its own.
										if (!errorMessage.getValue().equals("") || fingerprintEmployee == null) {
											handler.post(new Runnable() {
												@Override
												public void run() {
													showToast((String) errorMessage.getValue());
													lockClock = false;
													hideClockLoading();
												}
											});
										} else {
											handler.post(new Runnable() {
												@Override
												public void run() {
													clock();
												}
											});
										}
									}

									@Override
									public void handleError(Exception e) {
										// A request error unlocks and restores the icon without a
										// toast.
										e.printStackTrace();

										handler.post(new Runnable() {
											@Override
											public void run() {
												lockClock = false;
												hideClockLoading();
											}
										});
									}
								});
							}
						});
					} else {
						// An id of 0 means no match and shows the failure toast. A matched id with
						// no local employee ends here with no clock and no message.
						int id = zk.identify(templateBuffer);
						if (id != 0) {
							fingerprintEmployee = db.employeeDao().getEmployeeById(id);

							if (fingerprintEmployee != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										clock();
									}
								});
							}
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									showToast(getString(R.string.failed_to_clock));
								}
							});
						}
					}
				}

				@Override
				public void captureError(FingerprintSensorException e) {
					android.util.Log.d(TAG, "captureError()");
					// After uninit, the uninit callback below switches the status row back to
					// searching.
					zk.unInit();
				}

				@Override
				public void isConnected(boolean isConnected) {

				}
			});

			// The row shows searching until zk calls the init callback.
			showDeviceStatusLoading();

			zk.setOnInitCallback(new Runnable() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Any exception from updating the status views is logged instead of
							// being thrown from the posted task.
							try {
								hideDeviceStatusLoading();
							} catch (Exception e) {
								e.printStackTrace();
							}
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
							try {
								showDeviceStatusLoading();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}

		return view;
	}

	/**
	 * Shows the spinner and the searching text while no reader is ready.
	 */
	public void showDeviceStatusLoading() {
		android.util.Log.d(TAG, "showDeviceStatusLoading()");

		deviceStatusImage.setVisibility(View.GONE);
		deviceStatusLoader.setVisibility(View.VISIBLE);
		deviceStatusText.setText(getString(R.string.searching_for_device));
	}

	/**
	 * Shows the connected image and text once the reader has initialised.
	 */
	public void hideDeviceStatusLoading() {
		android.util.Log.d(TAG, "hideDeviceStatusLoading()");

		deviceStatusImage.setVisibility(View.VISIBLE);
		deviceStatusLoader.setVisibility(View.GONE);
		deviceStatusText.setText(getString(R.string.device_connected));
	}

	public void updateLastClocks() {
		android.util.Log.d(TAG, "updateLastClocks()");
		// Clears the list and refreshes the adapter before reloading, so old entries disappear
		// while the query runs. The list is only changed on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				lastClocks.clear();
				lastClockAdapter.notifyDataSetChanged();
			}
		});
		showLastClockLoading();

		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				// Keeps only clocks whose employee still exists locally. The job code is appended
				// in brackets unless it is "0"; for example, employee text E with job code 12 is
				// shown as "E [12]".
				List<Clock> devicesClocks = db.clockDao().getLastClocksOnDevice();
				final List<Clock> found = new ArrayList<>();

				for (Clock clock : devicesClocks) {
					Employee employee = db.employeeDao().getEmployeeById(clock.getEmployeeId());

					if (employee != null) {
						String employeeDisplay = employee.toString();
						if (!clock.getJobcode().equals("0")) {
							employeeDisplay += " [" + clock.getJobcode() + "]";
						}

						clock.setEmployeeString(employeeDisplay);
						found.add(clock);
					}
				}

				// The result is built off the main thread and swapped into the adapter's list on
				// it.
				handler.post(new Runnable() {
					@Override
					public void run() {
						lastClocks.clear();
						lastClocks.addAll(found);
						lastClockAdapter.notifyDataSetChanged();
						hideLastClockLoading();
					}
				});
			}
		});
	}

	/**
	 * Only logs; it marks where the list reload starts.
	 */
	public void showLastClockLoading() {
		android.util.Log.d(TAG, "showLastClockLoading()");
	}

	/**
	 * Only logs; it marks where the refilled list has been posted.
	 */
	public void hideLastClockLoading() {
		android.util.Log.d(TAG, "hideLastClockLoading()");
	}

	/**
	 * Must run on the main thread, because it reads the spinners and comment view and shows
	 * toasts. Each check below that fails clears lockClock and restores the icon before returning;
	 * once all pass, the rest runs on a worker thread.
	 */
	private void clock() {
		android.util.Log.d(TAG, "clock()");
		// Check camera.  Unable to get camera?  Alert the user.
		// Check employee?  Empty?  Alert the user.
		// Check job code?  Empty?  Alert the user.
		// Check location?  Empty and location sensor required?  Alert the user.
		// Check comment?  Empty and comment required?  Alert the user.
		lockClock = true;
		showClockLoading();

		final Clock clock = new Clock();
		// Stored in seconds: milliseconds divided by 1000, so 1700000000123 becomes 1700000000.
		clock.setClocked(System.currentTimeMillis() / 1000);

		// The employee comes from the fingerprint match first, then the spinner when several
		// employees are allowed, and otherwise from the employee id saved with the API key.
		if (setting.isFingerprintSensor()) {
			if (fingerprintEmployee == null) {
				showToast(getString(R.string.no_employee_recognized));
				lockClock = false;
				hideClockLoading();
				return;
			} else {
				clock.setEmployeeId(fingerprintEmployee.getRemoteId());
			}
		} else if (setting.isMultipleEmployees()) {
			Employee em = (Employee) employeeSpinner.getSelectedItem();
			if (em == null) {
				showToast(getString(R.string.select_employee));
				lockClock = false;
				hideClockLoading();
				return;
			} else {
				clock.setEmployeeId(em.getRemoteId());
			}
		} else if (!setting.isMultipleEmployees()) {
			clock.setEmployeeId(CommonShared.getEmployeeApiKey(getContext()).getEmployeeId());
		}

		// Rejects any source that gives 0, for example a saved key with no employee id.
		if (clock.getEmployeeId() == 0) {
			showToast(getString(R.string.invalid_employee));
			lockClock = false;
			hideClockLoading();
			return;
		}

		if (selectedFunctionKey != null) {
			clock.setDirection(selectedFunctionKey.getDirectionId());
			clock.setFunctionKey(selectedFunctionKey.getFunctionKey());
		} else {
			showToast(getString(R.string.invalid_function_key));
			lockClock = false;
			hideClockLoading();
			return;
		}

		if (setting.isJobcodeSupport()) {
			JobCode jc = (JobCode) jobcodeSpinner.getSelectedItem();
			if (jc == null) {
				showToast(getString(R.string.select_jobcode));
				lockClock = false;
				hideClockLoading();
				return;
			} else {
				clock.setJobcode(jc.getJobcode());
			}
		}

		// A location is required only when the location sensor setting is on; latitude and
		// longitude are copied from the latest fix.
		if (setting.isLocationSensor()) {
			if (location == null) {
				showToast(getString(R.string.location_not_found));
				lockClock = false;
				hideClockLoading();
				return;
			} else {
				clock.setLat(location.getLatitude());
				clock.setLng(location.getLongitude());
			}
		}

		if (setting.isClockComment()) {
			if (clockComment.getText().toString().equals("")) {
				showToast(getString(R.string.enter_comment));
				lockClock = false;
				hideClockLoading();
				return;
			} else {
				clock.setClockComment(clockComment.getText().toString());
			}
		}

		// Take picture
		final ReferenceObject waitForCam = new ReferenceObject(false);

		// waitForCam is set true before takePicture, and the picture callback clears it; the
		// worker thread polls it every 100 ms before reading pictureBytes.
		if (setting.isCameraSupport()) {
			waitForCam.setValue(true);
			if (camera != null) {
				camera.takePicture(null, null, new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						pictureBytes = data;
						waitForCam.setValue(false);
					}
				});
			} else {
				// With no open camera, resetCamera tries to reopen it for the next attempt and
				// this clock ends.
				resetCamera();
				showToast(getString(R.string.unable_to_take_picture));
				hideClockLoading();
				this.lockClock = false;
				return;
			}
		}

		// Manual geofence clocking needs the location sensor for coordinates, so that combination
		// is refused before any network work starts.
		if (setting.isGeofencing() && setting.isManualGeofenceClocking() && !setting.isLocationSensor()) {
			resetCamera();
			showToast(getString(R.string.activate_location_setting_for_manual));
			hideClockLoading();
			this.lockClock = false;
			return;
		}

		// The worker runs, in order: picture encoding, geofence lookup, facial recognition,
		// duplicate confirmation, local insert, server send, result toast and cleanup. Each abort
		// posts its UI changes, resets the camera and clears lockClock.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while ((boolean) waitForCam.getValue()) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				String base64pic = "";
				if (setting.isCameraSupport()) {
					if (pictureBytes == null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								showToast(getString(R.string.unable_to_take_picture));
							}
						});
						resetCamera();

						handler.post(new Runnable() {
							@Override
							public void run() {
								hideClockLoading();
							}
						});
						lockClock = false;
						return;
					}

					// The JPEG bytes are decoded, passed to BitmapHandler.scaleDown with 360, and
					// re-encoded as JPEG at quality 50 in base64; the same string is sent for
					// facial recognition.
					Bitmap bmp = BitmapFactory.decodeByteArray(pictureBytes, 0, pictureBytes.length);
					Bitmap scaled = BitmapHandler.scaleDown(bmp, 360, true);
					base64pic = BitmapHandler.encodeToBase64(scaled, Bitmap.CompressFormat.JPEG, 50);
					clock.setClockImage(base64pic);
				}

				// If manual geofence required, check for geofence before clocking.
				final ReferenceObject geofenceId = new ReferenceObject("0");
				final ReferenceObject waitForManualGeofence = new ReferenceObject(false);
				if (setting.isLocationSensor() && setting.isGeofencing() && setting.isManualGeofenceClocking()) {
					waitForManualGeofence.setValue(true);
					api.geofence(CommonShared.getEmployeeApiKey(getContext()).getApiKey(), clock.getEmployeeId(), clock.getClocked(), "" + clock.getLat(), "" + clock.getLng(), new ResponseHandler() {
						@Override
						public void handleResponse(String responseString) {
							try {
								JSONObject obj = new JSONObject(responseString);

								if (obj.getBoolean("success")) {
									JSONArray geofenceIds = obj.getJSONArray("data");

									if (geofenceIds.length() > 0) {
										geofenceIds.getJSONObject(0);
										geofenceId.setValue(geofenceIds.getJSONObject(0).getString("geofence_id"));
									}
									waitForManualGeofence.setValue(false);
								} else {
									android.util.Log.d(TAG, "No geofence triggered with current location.");
									waitForManualGeofence.setValue(false);
								}
							} catch (Exception e) {
								e.printStackTrace();
								waitForManualGeofence.setValue(false);
							}
						}

						@Override
						public void handleError(Exception e) {
							android.util.Log.d(TAG, "Internet issue");
							waitForManualGeofence.setValue(false);
						}
					});
				}

				while ((boolean) waitForManualGeofence.getValue()) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// After the lookup, "0" in manual geofence mode means the location is in no valid
				// geofence, and the clock is dropped.
				if (setting.isLocationSensor() && setting.isGeofencing() && setting.isManualGeofenceClocking() && Integer.parseInt((String) geofenceId.getValue()) == 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideClockLoading();
							showToast(getString(R.string.not_in_valid_geofence));
						}
					});
					clearComment();
					resetCamera();
					lockClock = false;
					return;
				}
				// Stored as a long; it stays 0 when manual geofencing is off.
				clock.setGeofenceId(Long.parseLong((String) geofenceId.getValue()));

				final ReferenceObject waitForFacialRecognition = new ReferenceObject(false);
				// Defaults to true, so the failure check after the wait only applies when
				// recognition was actually requested.
				final ReferenceObject faceRecSuccess = new ReferenceObject(true);
				if (setting.isCameraSupport() && setting.isFacialRecognition() && setting.getFaceSetId() != 0) {
					waitForFacialRecognition.setValue(true);
					faceRecSuccess.setValue(false);

					String rotateDegrees = "90";
					if (activeCamera == Camera.CameraInfo.CAMERA_FACING_BACK) {
						rotateDegrees = "270";
					}

					ErsApi.getInstance(ClockFragment.this.getContext()).recognize(CommonShared.getEmployeeApiKey(getContext()).getApiKey(), setting.getFaceSetId(), base64pic, rotateDegrees, new ResponseHandler() {
						@Override
						public void handleResponse(String responseString) {
							try {
								JSONObject responseObj = new JSONObject(responseString);

								if (responseObj.getBoolean("success")) {
									int employeeId = 0;
									employeeId = responseObj.getInt("employee_id");
									if (employeeId == 0) {
										android.util.Log.d(TAG, "Employee id is empty.");
										waitForFacialRecognition.setValue(false);
									} else {
										// Employee id received.
										clock.setEmployeeId(employeeId);
										faceRecSuccess.setValue(true);
										waitForFacialRecognition.setValue(false);
									}
								} else {
									android.util.Log.d(TAG, "Success is false.");
									waitForFacialRecognition.setValue(false);
								}
							} catch (Exception e) {
								e.printStackTrace();
								waitForFacialRecognition.setValue(false);
							}
						}

						@Override
						public void handleError(Exception e) {
							android.util.Log.d(TAG, "Facial recognition post error.");
							e.printStackTrace();
							waitForFacialRecognition.setValue(false);
						}
					});
				}

				// Polls every 500 ms until a response or an error clears the flag.
				while ((boolean) waitForFacialRecognition.getValue()) {
					android.util.Log.d(TAG, "Waiting for facial recognition.");
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (setting.isCameraSupport() && setting.isFacialRecognition() && setting.getFaceSetId() != 0 && !(boolean) faceRecSuccess.getValue()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideClockLoading();
							showToast("Failed to recognize employee");
						}
					});
					clearComment();
					resetCamera();
					lockClock = false;
					return;
				}

				final ReferenceObject addClock = new ReferenceObject(true);
				final ReferenceObject duplicateWait = new ReferenceObject(true);

				// Check for existing clocks of the same employee with the same direction.
				Clock lastClock = db.clockDao().getLastClockForEmployee(clock.getEmployeeId());
				if (lastClock != null && lastClock.getDirection() == clock.getDirection()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
							alertDialog.setTitle(getString(R.string.duplcaite_clock));
							alertDialog.setCancelable(false);
							alertDialog.setMessage(getString(R.string.keep_duplicate_clock));
							alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									duplicateWait.setValue(false);
								}
							});
							alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									duplicateWait.setValue(false);
									addClock.setValue(false);
								}
							});
							alertDialog.show();
						}
					});
				} else {
					duplicateWait.setValue(false);
				}

				// The worker thread blocks here until a dialog button clears duplicateWait.
				while ((boolean) duplicateWait.getValue()) {
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (!(boolean) addClock.getValue()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideClockLoading();
							showToast(getString(R.string.clock_discarded));
						}
					});
					clearComment();
					resetCamera();
					lockClock = false;
					return;
				}

				// Add clock locally.
				final long localId = db.clockDao().insert(clock);

				// Add clock on remote server.
				api.clock(CommonShared.getEmployeeApiKey(getContext()).getApiKey(), clock, new ResponseHandler() {
					@Override
					public void handleResponse(String responseString) {
						// Only a clock the server accepted counts as processed; any other stays
						// for ClockProcessor to send again.
						try {
							if (new JSONObject(responseString).getBoolean("success")) {
								db.clockDao().updateProcessed(localId);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void handleError(Exception e) {
						e.printStackTrace();
					}
				});

				// The toast names the employee by PIN, by export code or by both, according to the
				// setting: 1 gives the export code, 3 gives PIN-code (PIN 42 and code A7 give
				// "42-A7"), and any other value gives the PIN.
				final Employee clockedEmployee = db.employeeDao().getEmployeeById(clock.getEmployeeId());
				if (clockedEmployee != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideClockLoading();

							String employeePin = clockedEmployee.getEmployeePin();
							if (setting.getEmployeePinOrExportCode() == 1) {
								employeePin = clockedEmployee.getEmployeeExportCode();
							} else if (setting.getEmployeePinOrExportCode() == 3) {
								employeePin = clockedEmployee.getEmployeePin() + "-" + clockedEmployee.getEmployeeExportCode();
							}

							showToast(getString(R.string.clock_added_successfully) + " for [" + employeePin + "] " + clockedEmployee.getEmployeeFullname());
						}
					});
				}

				// Reached whether or not the server send has finished, since that call reports
				// through its own handler.
				clearComment();
				resetCamera();
				lockClock = false;
				// This is called from the worker thread. It posts the list's changes and the adapter
				// refresh.
				updateLastClocks();
			}
		}).start();
	}

	/**
	 * The lock icon on the main FAB marks a clock in progress; hideClockLoading puts back the
	 * fingerprint icon.
	 */
	private void showClockLoading() {
		android.util.Log.d(TAG, "showClockLoading()");
		clockFab.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.baseline_lock_white_24));
	}

	private void hideClockLoading() {
		android.util.Log.d(TAG, "hideClockLoading()");
		clockFab.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.baseline_fingerprint_white_24));
	}

	/**
	 * Posts to the main handler so the worker thread can call it; stopping and reopening the
	 * camera then happen on the main thread.
	 */
	private void resetCamera() {
		android.util.Log.d(TAG, "resetCamera()");
		handler.post(new Runnable() {
			@Override
			public void run() {
				stopCamera();
				// A clock that ends after the screen paused leaves the camera to onResume.
				if (isResumed()) {
					startCamera();
				}
			}
		});
	}

	/**
	 * Posted for the same reason, because the comment field is a view.
	 */
	private void clearComment() {
		android.util.Log.d(TAG, "clearComment()");
		handler.post(new Runnable() {
			@Override
			public void run() {
				clockComment.setText("");
			}
		});
	}

	/**
	 * With GPS off, a dialog offers the location settings screen and updates are not started;
	 * onResume calls this again, so returning from settings retries. With GPS on, updates start.
	 */
	private void checkLocation() {
		android.util.Log.d(TAG, "checkLocation()");
		locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
			alertDialog.setTitle(getString(R.string.location_needed));
			alertDialog.setMessage(getString(R.string.change_location_settings));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
					dialog.dismiss();
				}
			});
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();
		} else {
			startLocation();
		}
	}

	public void startLocation() {
		android.util.Log.d(TAG, "startLocation()");
		// locationManager is set only in checkLocation, so a call before that does nothing.
		if (locationManager == null) {
			return;
		}

		try {
			boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean netEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// The network provider is tried first. GPS is requested only if network is off or has
			// no cached fix; for example, an enabled network provider with a cached fix means GPS
			// is never requested.
			if (netEnabled) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_INTERVAL, 1, this);
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				if (location != null) {
					onLocationChanged(location);
				}
			}

			// If location was null with network.  Try with GPS.
			if (gpsEnabled && location == null) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_INTERVAL, 1, this);
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				if (location != null) {
					onLocationChanged(location);
				}
			}
		} catch (SecurityException ex) {
			ex.printStackTrace();
		}
	}

	public void stopLocation() {
		android.util.Log.d(TAG, "stopLocation()");
		if (locationManager == null) {
			return;
		}

		// Removes every update registered for this listener, on both providers.
		locationManager.removeUpdates(this);
	}

	/**
	 * Toggles the function-key menu. Closing items become unclickable at once and disappear when
	 * their close animation ends; opening items become visible before their open animation starts.
	 */
	private void animateFab() {
		android.util.Log.d(TAG, "animateFab()");
		if (lockClock) {
			android.util.Log.d(TAG, "lockClock");
			return;
		}

		if (clockFabOpen) {
			clockFab.startAnimation(rotateBackward);
		} else {
			clockFab.startAnimation(rotateForward);
		}

		for (final ConstraintLayout clockFabButton : clockFabItemRef) {
			if (clockFabOpen) {
				Animation closeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_close);
				closeAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						clockFabButton.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				clockFabButton.startAnimation(closeAnimation);
				clockFabButton.setClickable(false);
			} else {
				clockFabButton.setVisibility(View.VISIBLE);
				clockFabButton.startAnimation(fabOpen);
				clockFabButton.setClickable(true);
			}
		}

		clockFabOpen = !clockFabOpen;
	}

	@Override
	public void onAttach(Context context) {
		android.util.Log.d(TAG, "onAttach()");
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		android.util.Log.d(TAG, "onDetach()");
		super.onDetach();
	}

	public void showToast(final String toastMessage) {
		android.util.Log.d(TAG, "showToast()");
		// Uses the view built in onCreateView and must run on the main thread; callers on the
		// worker thread post to the handler first.
		View toastLayout = getLayoutInflater().inflate(R.layout.image_toast, view.findViewById(R.id.image_toast_container));
		TextView toastMsg = toastLayout.findViewById(R.id.toast_msg);
		toastMsg.setText(toastMessage);

		Toast toast = new Toast(getContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastLayout);
		toast.show();
	}

	@Override
	public void onLocationChanged(Location location) {
		android.util.Log.d(TAG, "onLocationChanged()");
		// Each new fix replaces the last one; clock() reads whatever is stored when it runs.
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		android.util.Log.d(TAG, "onStatusChanged()");

	}

	@Override
	public void onProviderEnabled(String provider) {
		android.util.Log.d(TAG, "onProviderEnabled()");
		// Tries to register updates again when a provider comes back on.
		startLocation();
	}

	@Override
	public void onProviderDisabled(String provider) {
		android.util.Log.d(TAG, "onProviderDisabled()");
		// Removes all updates when any provider goes off.
		stopLocation();
	}
}
