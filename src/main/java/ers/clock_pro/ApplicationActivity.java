/*
 * Hosts the signed-in screen: a navigation drawer and toolbar around one content container whose
 * fragment is swapped by gotoFragment, while the integer activeFragment records the current screen
 * across rotation, resume and back presses. Each switch shows a loader, waits one second on a
 * background thread, builds the replacement there, commits it on the main thread through the
 * shared Handler, and hides the loader once the new fragment reports it has started. While
 * resumed, an online checker swaps the drawer header's status text and image and a clock processor
 * runs; while started, local notification broadcasts refresh the drawer badge and either reach the
 * notification fragment or raise a Snackbar. Settings decide which location services start and
 * which menu items show, and sign-out stops those services, wipes shared state and local tables,
 * then returns to login.
 */
package ers.clock_pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import ers.clock_pro.common.BitmapHandler;
import ers.clock_pro.common.CommonShared;
import ers.clock_pro.common.CustomTypeFaceSpan;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.FBToken;
import ers.clock_pro.db.Setting;
import ers.clock_pro.fragments.ClockFragment;
import ers.clock_pro.fragments.ClockFragment2;
import ers.clock_pro.fragments.HomeFragment;
import ers.clock_pro.fragments.JobCodeFragment;
import ers.clock_pro.fragments.LeaveFragment;
import ers.clock_pro.fragments.ManageEmployeesFragment;
import ers.clock_pro.fragments.NotificationFragment;
import ers.clock_pro.fragments.OverviewFragment;
import ers.clock_pro.fragments.ReportFragment;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;
import ers.clock_pro.service.ClockProcessor;
import ers.clock_pro.service.GeofenceService;
import ers.clock_pro.service.OnlineChecker;
import ers.clock_pro.service.TrackingService;

/**
 * Implements the NavigationView listener so that taps on drawer items arrive in
 * onNavigationItemSelected, which is registered in onCreate.
 */
public class ApplicationActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static flag that is true from onCreate until onDestroy, so other code can check whether an
     * instance of this screen currently exists.
     */
    public static boolean active = false;

    private static final String TAG = ApplicationActivity.class.getSimpleName();

    /**
     * Action string used both to build the IntentFilter in onStart and, by senders, to reach
     * messageReceiver through LocalBroadcastManager.
     */
    public static final String NOTIFICATION_RECEIVED = "NOTIFICATION_RECEIVED";

    /**
     * Delay in milliseconds that every goto...Fragment method sleeps on a background thread before
     * building its fragment, so the loader stays visible for at least one second.
     */
    private final int FRAGMENT_SLEEP_TIME = 1000;
    /**
     * Delay in milliseconds that signOut waits on a background thread before deleting the profile
     * picture and the local tables.
     */
    private final int SIGN_OUT_TIMEOUT = 500;
    /**
     * Screen identifiers 1 to 6 stored in activeFragment, saved under the "activeFragment" key and
     * dispatched by gotoFragment; CLOCK_FRAGMENT leads to HomeFragment through gotoHomeFragment.
     */
    public static final int CLOCK_FRAGMENT = 1;
    public static final int JOBCODE_FRAGMENT = 2;
    public static final int MOBILE_CLOCK_REPORT_FRAGMENT = 3;
    public static final int OVERVIEW_FRAGMENT = 4;
    public static final int MANAGE_EMPLOYEES_FRAGMENT = 5;
    public static final int NOTIFICATION_FRAGMENT = 6;

    private FrameLayout mainContentContainer;
    private ProgressBar mainContentLoader;
    private AppDatabase db;
    /**
     * Bound to the main looper in onCreate; every view change made from a background task or a
     * checker callback is posted through it.
     */
    private Handler handler;
    /**
     * Loaded once in onCreate and read later by signOut; onResume and the menu methods re-read the
     * setting instead of relying on this copy.
     */
    private Setting setting;
    private ErsApi api;
    private FragmentManager fragmentManager;
    private ClockProcessor clockProcessor;
    private OnlineChecker onlineChecker;
    private NavigationView navigationView;
    /**
     * Action view of the notification drawer item, used as a count badge; it can be null when the
     * menu item has no action view, which updateNotificationCount checks.
     */
    private TextView notificationCount;
    /**
     * Starts at the clock screen and is overwritten by gotoFragment before the new fragment
     * exists, so during the one-second delay it already names the target.
     */
    private int activeFragment = CLOCK_FRAGMENT;

    /**
     * Assigned only in gotoNotificationFragment after its delay and never cleared, so it is read
     * only together with a check that activeFragment is the notification screen.
     */
    private NotificationFragment notificationFragment;

    /**
     * Registered in onStart and unregistered in onStop, so it fires only while the activity is
     * visible. During the delay before the first notification fragment is created the field is
     * still null, and the Snackbar path runs instead.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotificationCount();
            if (activeFragment == NOTIFICATION_FRAGMENT && notificationFragment != null) {
                notificationFragment.showContentAvailable();
            } else {
                showContentAvailable();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, because the toolbar, drawer and
        // containers all come from it.
        setContentView(R.layout.activity_application);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        active = true;

        db = AppDatabase.getInstance(getApplicationContext());
        // Created before the online checker callbacks and any fragment switch, since all of them
        // post work through this handler.
        handler = new Handler(getMainLooper());
        setting = CommonShared.getSetting(getApplicationContext());
        api = ErsApi.getInstance(getApplicationContext());

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Ties the toolbar's navigation button to the drawer; syncState sets the button's icon to
        // match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Runs after navigationView is assigned, because it reads the drawer menu to hide the job
        // code item and apply the bold font.
        updateNavMenuItems();

        View headerView = navigationView.getHeaderView(0);
        TextView username = headerView.findViewById(R.id.username);
        final TextView onlineOrOfflineText = headerView.findViewById(R.id.online_or_offline);
        final ImageView onlineOfflineImage = headerView.findViewById(R.id.online_offline_image);

        // The drawer header shows the full name from the stored employee API key.
        username.setText(CommonShared.getEmployeeApiKey(getApplicationContext()).getEmployeeFullname());

        // Must be set before initNotificationCount and updateNotificationCount at the end of
        // onCreate, both of which use this badge view.
        notificationCount = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_notification));

        mainContentContainer = findViewById(R.id.main_content_container);
        mainContentLoader = findViewById(R.id.main_content_loader);

        // Both bitmaps are decoded once here and captured by the callbacks below, so each online
        // or offline change only swaps the image.
        final Bitmap offlineB = BitmapFactory.decodeResource(getResources(), R.drawable.prev_offline);
        final Bitmap onlineB = BitmapFactory.decodeResource(getResources(), R.drawable.online);

        onlineChecker = new OnlineChecker(getApplicationContext());
        // The callbacks post to the main-thread handler, so the header text and image are changed
        // on the UI thread whatever thread the checker calls from.
        onlineChecker.setOnlineCallback(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onlineOrOfflineText.setText(getString(R.string.online));
                        onlineOfflineImage.setImageBitmap(onlineB);
                    }
                });
            }
        });
        onlineChecker.setOfflineCallback(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onlineOrOfflineText.setText(getString(R.string.offline));
                        onlineOfflineImage.setImageBitmap(offlineB);
                    }
                });
            }
        });

        clockProcessor = new ClockProcessor(getApplicationContext());

        // An intent with the action "OPEN_NOTIFICATION" makes the notification screen the first
        // one shown on a fresh start; any other action or none keeps the clock screen.
        if (getIntent().getAction() != null) {
            if (getIntent().getAction().equals("OPEN_NOTIFICATION")) {
                activeFragment = NOTIFICATION_FRAGMENT;
            }
        }

        // Assigned before gotoFragment because the background task in each goto...Fragment method
        // begins its transaction on this manager.
        fragmentManager = getSupportFragmentManager();

        // On a fresh start the screen chosen above is shown; after recreation the value written by
        // onSaveInstanceState is used instead, ignoring the intent action.
        if (savedInstanceState == null) {
            gotoFragment(activeFragment);
        } else {
            gotoFragment(savedInstanceState.getInt("activeFragment"));
        }

        // Mobile tracking takes priority: when it is on, tracking starts with its alarm. Otherwise
        // geofencing starts only when it is on and manual geofence clocking is off, and the
        // tracking alarm is removed; when neither applies, no service is started here.
        if (setting.isMobileTracking()) {
            TrackingService.startService(getApplicationContext(), setting);
            TrackingService.embedAlarmManager(getApplicationContext(), setting);
        } else {
            if (setting.isGeofencing() && !setting.isManualGeofenceClocking()) {
                GeofenceService.startService(getApplicationContext());
                TrackingService.removeAlarmManager(getApplicationContext());
            }
        }

        updateFirebaseTokenRemotely();

        // Styles the badge once, then fills it with the current stored count.
        initNotificationCount();
        updateNotificationCount();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        // Clears the flag set in onCreate, so it reads false once this instance is destroyed.
        active = false;
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(messageReceiver, new IntentFilter(NOTIFICATION_RECEIVED));
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
        // Pairs with the registration in onStart so the receiver is never left registered while
        // the activity is stopped.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(messageReceiver);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();

        // The reload flag means settings may have changed. The current fragment is re-entered,
        // except the job code and manage employees fragments, which fall back to the clock when
        // their settings checked below are off. The flag is cleared and the nav menu visibility
        // refreshed.
        if (CommonShared.isReload()) {
            // Re-read here rather than using the field, because the reload flag signals that
            // settings may differ from those loaded in onCreate.
            Setting setting = CommonShared.getSetting(getApplicationContext());

            // Job code requires both freehand and support to be enabled, and manage employees
            // requires both the fingerprint sensor and enrolment; if either setting of a pair is
            // off, the clock screen is shown instead.
            if (activeFragment == JOBCODE_FRAGMENT && (!setting.isJobcodeFreehand() || !setting.isJobcodeSupport())) {
                gotoFragment(CLOCK_FRAGMENT);
            } else if (activeFragment == MANAGE_EMPLOYEES_FRAGMENT && (!setting.isFingerprintSensor() || !setting.isEmployeeEnroll())) {
                gotoFragment(CLOCK_FRAGMENT);
            } else {
                gotoFragment(activeFragment);
            }
            // Cleared after the switch, so a later resume without a new reload keeps the current
            // fragment instead of rebuilding it.
            CommonShared.setReload(false);

            updateNavMenuItems();
        }

        // Started on every resume and stopped in onPause, so online checks and clock processing
        // run only while the activity is in the foreground.
        onlineChecker.start();
        clockProcessor.start();
        updateNotificationCount();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();
        onlineChecker.stop();
        clockProcessor.stop();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // When the drawer is open, back only closes it; otherwise the default back handling runs.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu()");

        getMenuInflater().inflate(R.menu.application, menu);

        Setting setting = CommonShared.getSetting(getApplicationContext());

        // The settings action is hidden only when a setting exists and remote support is off; a
        // null setting leaves the item visible.
        if (setting != null && !setting.isRemoteSupport()) {
            MenuItem settingsItem = menu.findItem(R.id.action_settings);
            if (settingsItem != null) {
                settingsItem.setVisible(false);
            }
        }

        // Items inside submenus get the font as well as the top-level items, because the outer
        // loop only reaches the top level.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);

            SubMenu subMenu = mi.getSubMenu();
            if(subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyFontToMenuItem(subMenuItem);
                }
            }

            applyFontToMenuItem(mi);
        }

        return true;
    }

    private void applyFontToMenuItem(MenuItem mi) {
        // Builds a new bold sans-serif-medium typeface on each call and spans it over the whole
        // title; for a five-letter title the span covers positions 0 to 5.
        Typeface font = Typeface.create("sans-serif-medium", Typeface.BOLD);
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        // SPAN_INCLUSIVE_INCLUSIVE makes text inserted at either end of the title take the same
        // font.
        mNewTitle.setSpan(new CustomTypeFaceSpan("sans-serif-medium", font), 0 , mNewTitle.length(),  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionItemSelected()");

        int id = item.getItemId();

        // Each matching item opens its activity, and the event is still passed to the superclass
        // in every case.
        if (id == R.id.action_about_app) {
            startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
        } else if (id == R.id.action_support) {
            startActivity(new Intent(getApplicationContext(), SupportActivity.class));
        } else if (id == R.id.action_my_location) {
            startActivity(new Intent(getApplicationContext(), MyLocationActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSavedInstanceState()");
        super.onSaveInstanceState(outState);
        // Written on every save, so the restore path in onCreate always finds this key after
        // recreation.
        outState.putInt("activeFragment", activeFragment);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Log.d(TAG, "onNavigationItemSelected()");
        int id = item.getItemId();

        // Maps each drawer item id to a screen constant; sign-out is handled separately, and the
        // drawer closes after any item, including unmatched ids.
        if (id == R.id.nav_clock) {
            gotoFragment(CLOCK_FRAGMENT);
        } else if (id == R.id.nav_manage_employees) {
            gotoFragment(MANAGE_EMPLOYEES_FRAGMENT);
        } else if (id == R.id.nav_jobcode) {
            gotoFragment(JOBCODE_FRAGMENT);
        } else if (id == R.id.nav_mobile_clock_report) {
            gotoFragment(MOBILE_CLOCK_REPORT_FRAGMENT);
        } else if (id == R.id.nav_overview) {
            gotoFragment(OVERVIEW_FRAGMENT);
        } else if (id == R.id.nav_sign_out) {
            signOut();
        } else if (id == R.id.nav_notification) {
            gotoFragment(NOTIFICATION_FRAGMENT);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true tells NavigationView to show the tapped item as selected.
        return true;
    }

    public void signOut() {
        Log.d(TAG, "signOut()");

        // The loader hides the content while sign-out runs, and the online checker is stopped so
        // its callbacks stop updating the header.
        showLoading();
        onlineChecker.stop();

        // Stops whichever location service the setting loaded in onCreate says is running; a
        // failure is printed and ignored so the rest of sign-out still happens.
        try {
            if (setting.isMobileTracking()) {
                TrackingService.stopService(getApplicationContext());
                TrackingService.removeAlarmManager(getApplicationContext());
            } else if (setting.isGeofencing()) {
                GeofenceService.stopService(getApplicationContext());
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        CommonShared.clearAll();

        // The sleep, file delete and table deletes run on a background thread, and only the final
        // screen change is posted back to the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the sleep is interrupted, the outer catch skips the profile picture
                    // delete, but the table deletes after it still run.
                    Thread.sleep(SIGN_OUT_TIMEOUT);
                    try {
                        BitmapHandler.getFile(getApplicationContext(), "profile_picture.png", "images").delete();
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }

                // Empties fourteen local tables; the Firebase token table is not among them, so
                // the token read by updateFirebaseTokenRemotely stays stored.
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

                // Opens the login screen with no animation and finishes this activity; finishing
                // triggers onPause, which stops the clock processor.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                });
            }
        });
    }

    public void gotoFragment(int fragment) {
        Log.d(TAG, "gotoFragment()");

        // The action bar is shown for every switch because only gotoHomeFragment hides it again.
        getSupportActionBar().show();
        showLoading();

        // Recorded before dispatch so onSaveInstanceState, onResume, onKeyDown and the broadcast
        // receiver see the target during the delay. Callers must pass one of the six constants;
        // any other value only shows the loader and records that value.
        activeFragment = fragment;

        if (fragment == CLOCK_FRAGMENT) {
            gotoHomeFragment();
        } else if (fragment == MANAGE_EMPLOYEES_FRAGMENT) {
            gotoManageEmployeesFragment();
        } else if (fragment == JOBCODE_FRAGMENT) {
            gotoJobcodeFragment();
        } else if (fragment == MOBILE_CLOCK_REPORT_FRAGMENT) {
            gotoReportFragment();
        } else if (fragment == OVERVIEW_FRAGMENT) {
            gotoOverviewFragment();
        } else if (fragment == NOTIFICATION_FRAGMENT) {
            gotoNotificationFragment();
        }
    }

    /**
     * Posts its view changes to the handler, so it can be called from any thread; the change
     * happens on the next main-loop pass.
     */
    public void showLoading() {
        Log.d(TAG, "showLoading()");

        handler.post(new Runnable() {
            @Override
            public void run() {
                mainContentContainer.setVisibility(View.GONE);
                mainContentLoader.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Changes views directly, so it must run on the main thread; every caller in this class posts
     * it through the handler.
     */
    public void hideLoading() {
        Log.d(TAG, "hideLoading()");

        mainContentContainer.setVisibility(View.VISIBLE);
        mainContentLoader.setVisibility(View.GONE);
    }

    /**
     * Marks the drawer item and title at once, then on a background thread waits the fragment
     * delay, creates the fragment and builds a replace transaction, registering a start callback
     * that posts hideLoading.
     */
    public void gotoManageEmployeesFragment() {
        Log.d(TAG, "gotoManageEmployeesFragment()");

        navigationView.setCheckedItem(R.id.nav_manage_employees);
        setTitle(getString(R.string.manage_employees_fragment_title));

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(FRAGMENT_SLEEP_TIME);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }

                // The transaction is only built here; it is committed on the main thread by the
                // post below.
                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                final ManageEmployeesFragment manageEmployeesFragment = ManageEmployeesFragment.newInstance();
                fragmentTransaction.replace(R.id.main_content_container, manageEmployeesFragment);
                // The callback is set before the commit is posted, so it is in place before the
                // fragment can start and call it.
                manageEmployeesFragment.setOnStartCallback(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }
                });

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // commitAllowingStateLoss lets the commit go ahead even if state has
                        // already been saved, which a one-second delay makes possible, at the cost
                        // of the change being lost if the activity is recreated.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                });
            }
        });
    }

    /**
     * Follows the same delayed build and commit as gotoManageEmployeesFragment, but changes only
     * the title, leaving activeFragment and the checked drawer item unchanged.
     */
    public void gotoClockFragment() {
        Log.d(TAG, "gotoClockFragment()");

        setTitle(getString(R.string.clock_fragment_title));

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(FRAGMENT_SLEEP_TIME);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }

                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                final ClockFragment clockFragment = ClockFragment.newInstance();
                fragmentTransaction.replace(R.id.main_content_container, clockFragment);
                clockFragment.setOnStartCallback(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }
                });

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                });
            }
        });
    }

    /**
     * Same delayed build and commit as gotoClockFragment, showing ClockFragment2 under the same
     * clock title, again without touching activeFragment or the checked drawer item.
     */
    public void gotoClockFragment2() {
        Log.d(TAG, "gotoClockFragment2()");

        setTitle(getString(R.string.clock_fragment_title));

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(FRAGMENT_SLEEP_TIME);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }

                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                final ClockFragment2 clockFragment2 = ClockFragment2.newInstance();
                fragmentTransaction.replace(R.id.main_content_container, clockFragment2);
                clockFragment2.setOnStartCallback(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }
                });

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                });
            }
        });
    }

    /**
     * Target of CLOCK_FRAGMENT; it hides the action bar that gotoFragment has just shown and marks
     * the clock drawer item.
     */
    public void gotoHomeFragment() {
        Log.d(TAG, "gotoHomeFragment()");

        getSupportActionBar().hide();
        navigationView.setCheckedItem(R.id.nav_clock);
        setTitle(getString(R.string.home_fragment_title));

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(FRAGMENT_SLEEP_TIME);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }

                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                final HomeFragment homeFragment = HomeFragment.newInstance();
                fragmentTransaction.replace(R.id.main_content_container, homeFragment);
                // hideLoading is reached only through this start callback, so the loader stays
                // visible until the fragment reports it has started.
                homeFragment.setOnStartCallback(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }
                });

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                });
            }
        });
    }

    /**
     * Marks the job code drawer item and uses the shared delayed build and commit; onResume
     * redirects away from this screen when its settings are off.
     */
    public void gotoJobcodeFragment() {
        Log.d(TAG, "gotoJobCodeFragment()");

        navigationView.setCheckedItem(R.id.nav_jobcode);
        setTitle(getString(R.string.jobcode_title));

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(FRAGMENT_SLEEP_TIME);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }

                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                final JobCodeFragment jobcodeFragment = JobCodeFragment.newInstance();
                fragmentTransaction.replace(R.id.main_content_container, jobcodeFragment);
                jobcodeFragment.setOnStartCallback(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }
                });

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                });
            }
        });
    }

    /**
     * Same delayed pattern, but it also loads every employee from the database on the background
     * thread and passes the list to the fragment before committing; activeFragment is left
     * unchanged.
     */
    public void gotoLeaveFragment() {
        Log.d(TAG, "gotoLeaveFragment()");

        setTitle(getString(R.string.leave_fragment_title));

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(FRAGMENT_SLEEP_TIME);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }

                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                final LeaveFragment leaveFragment = LeaveFragment.newInstance();
                fragmentTransaction.replace(R.id.main_content_container, leaveFragment);
                // The query runs on the background thread after the delay, so the database read
                // does not block the UI thread.
                leaveFragment.setEmployees(db.employeeDao().getAll());
                leaveFragment.setOnStartCallback(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }
                });

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                });
            }
        });
    }

    /**
     * Marks the mobile clock report drawer item and uses the shared delayed build and commit.
     */
    public void gotoReportFragment() {
        Log.d(TAG, "gotoReportFragment()");

        navigationView.setCheckedItem(R.id.nav_mobile_clock_report);
        setTitle(getString(R.string.report_fragment_title));

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(FRAGMENT_SLEEP_TIME);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }

                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                final ReportFragment reportFragment = ReportFragment.newInstance();
                fragmentTransaction.replace(R.id.main_content_container, reportFragment);
                reportFragment.setOnStartCallback(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }
                });

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                });
            }
        });
    }

    /**
     * Marks the overview drawer item and uses the shared delayed build and commit.
     */
    public void gotoOverviewFragment() {
        Log.d(TAG, "gotoOverviewFragment()");

        navigationView.setCheckedItem(R.id.nav_overview);
        setTitle(getString(R.string.overview_fragment_title));

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(FRAGMENT_SLEEP_TIME);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }

                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                final OverviewFragment overviewFragment = OverviewFragment.newInstance();
                fragmentTransaction.replace(R.id.main_content_container, overviewFragment);
                overviewFragment.setOnStartCallback(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }
                });

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                });
            }
        });
    }

    /**
     * Marks the notification drawer item; unlike the other switches it keeps the new fragment in a
     * field so messageReceiver can forward broadcasts to it.
     */
    public void gotoNotificationFragment() {
        Log.d(TAG, "gotoNotificationFragment()");

        navigationView.setCheckedItem(R.id.nav_notification);
        setTitle(getString(R.string.notification_title));

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(FRAGMENT_SLEEP_TIME);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }

                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replaces any earlier instance held in the field, so it always points to the
                // notification fragment committed most recently.
                notificationFragment = NotificationFragment.newInstance();
                fragmentTransaction.replace(R.id.main_content_container, notificationFragment);
                notificationFragment.setOnStartCallback(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }
                });

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                });
            }
        });
    }

    /**
     * Job code shows only when both support and freehand are on; afterwards the bold font is
     * applied to the seven drawer items, since setting a styled title replaces the plain one.
     */
    public void updateNavMenuItems() {
        Log.d(TAG, "updateNavMenuItems()");

        Menu menu = navigationView.getMenu();
        Setting setting = CommonShared.getSetting(getApplicationContext());

        MenuItem item = menu.findItem(R.id.nav_jobcode);
        if (setting.isJobcodeSupport() && setting.isJobcodeFreehand()) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }

        applyFontToMenuItem(menu.findItem(R.id.nav_clock));
        applyFontToMenuItem(menu.findItem(R.id.nav_manage_employees));
        applyFontToMenuItem(menu.findItem(R.id.nav_jobcode));
        applyFontToMenuItem(menu.findItem(R.id.nav_mobile_clock_report));
        applyFontToMenuItem(menu.findItem(R.id.nav_overview));
        applyFontToMenuItem(menu.findItem(R.id.nav_sign_out));
        applyFontToMenuItem(menu.findItem(R.id.nav_notification));
    }

    /**
     * Reads the stored Firebase token on a background thread; when none is stored nothing is sent.
     * The server's reply and any error are only logged.
     */
    public void updateFirebaseTokenRemotely() {
        Log.d(TAG, "updateFirebaseTokenRemotely()");

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                FBToken fbToken = db.fbTokenDao().getFBToken();

                if (fbToken != null) {
                    api.updateToken(
                            CommonShared.getEmployeeApiKey(getApplicationContext()).getApiKey(),
                            fbToken.getFirebaseToken(),
                            new ResponseHandler() {
                                @Override
                                public void handleResponse(String response) {
                                    Log.d(TAG, "updateToken().handleResponse()");
                                    Log.d(TAG, response);
                                }
                                @Override
                                public void handleError(Exception exc) {
                                    Log.d(TAG, "updateToken().handleError()");
                                    exc.printStackTrace();
                                }
                            });
                }
            }
        });
    }

    public void updateNotificationCount() {
        Log.d(TAG, "updateNotificationCount()");

        // Returns early when the notification item has no badge view, so no query is made.
        if (notificationCount == null) {
            return;
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Counted on a background thread and written back on the main thread; a count of 3
                // is shown as the text "3".
                final int count = db.notificationDao().getNotificationCount();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notificationCount.setText(count + "");
                    }
                });
            }
        });
    }

    private void initNotificationCount() {
        Log.d(TAG, "initNotificationCount()");

        // Must run after notificationCount is assigned in onCreate, because it styles that view
        // directly.
        notificationCount.setGravity(Gravity.CENTER_VERTICAL);
        notificationCount.setTypeface(null, Typeface.BOLD);
        notificationCount.setTextColor(getResources().getColor(R.color.primaryColor));
    }

    public void showContentAvailable() {
        Log.d(TAG, "showContentAvailable()");

        // Each call builds a new indefinite Snackbar on the content container, which stays until
        // its action is tapped or it is dismissed.
        final Snackbar snackBar = Snackbar.make(mainContentContainer, getString(R.string.notifications_available), Snackbar.LENGTH_INDEFINITE);
        snackBar.setAction(getString(R.string.show), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action dismisses the bar and then switches to the notification screen
                // through the usual delayed fragment switch.
                snackBar.dismiss();
                gotoFragment(NOTIFICATION_FRAGMENT);
            }
        });
        snackBar.setActionTextColor(getResources().getColor(R.color.white));
        snackBar.show();
    }

    public void openDrawer() {
        Log.d(TAG, "openDrawer()");
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Opens the drawer from the start edge, the same edge onBackPressed checks and closes.
        drawer.openDrawer(GravityCompat.START);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on any screen other than the clock returns to the clock and skips the superclass,
        // so the default back handling does not run; on the clock screen the key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && activeFragment != CLOCK_FRAGMENT) {
            gotoFragment(CLOCK_FRAGMENT);
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

}
