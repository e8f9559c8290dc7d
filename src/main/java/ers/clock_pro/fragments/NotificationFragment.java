/*
 * Shows stored notifications in the order getAllDesc returns them, lets the user remove each one
 * through a popup menu, and tells the host activity when one is read so it can refresh its count.
 * Items load at the end of onCreateView and again whenever updateItems is called, for example from
 * the snackbar that showContentAvailable puts up. When the database holds none, a placeholder
 * notification built in memory and never stored is shown instead. The host activity must be an
 * ApplicationActivity, since it is cast to that type and used for the count update and placeholder
 * texts. onStart runs an optional callback supplied by the host.
 */
package ers.clock_pro.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import ers.clock_pro.ApplicationActivity;
import ers.clock_pro.R;
import ers.clock_pro.adapters.NotificationAdapter;
import ers.clock_pro.common.NotificationOnClickListener;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends Fragment {

    private static final String TAG = "NotificationFragment";

    // Views.
    private ProgressBar loader;
    private RecyclerView recyclerView;
    private View view;
    private NotificationAdapter adapter;
    /**
     * Captured when the view is created and later used from a background thread for string lookups
     * and from the read listener.
     */
    private ApplicationActivity applicationActivity;

    // Database.
    private AppDatabase db;

    // Handler.
    private Handler handler;

    // Items list.
    private List<Notification> items = new ArrayList<>();


    /**
     * Optional hook set by the host and run on every onStart; when it is null nothing extra
     * happens.
     */
    private Runnable onStartCallback;
    public void setOnStartCallback(Runnable onStartCallback) {
        this.onStartCallback = onStartCallback;
    }

    public NotificationFragment() {
        // Required empty public constructor
    }

    public static NotificationFragment newInstance() {
        Log.d(TAG, "newInstance()");
        NotificationFragment fragment = new NotificationFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        // Database and handler.
        this.db = AppDatabase.getInstance(getContext());
        this.handler = new Handler(Looper.getMainLooper());

        // ApplicationActivity.
        this.applicationActivity = (ApplicationActivity) getActivity();

        this.view = inflater.inflate(R.layout.fragment_notification, container, false);

        this.recyclerView = view.findViewById(R.id.recycler_view);
        this.loader = view.findViewById(R.id.loader);

        this.recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(layoutManager);

        this.adapter = new NotificationAdapter(getContext(), items);
        // The adapter is given the same main-looper handler this fragment posts to.
        this.adapter.setHandler(handler);
        this.recyclerView.setAdapter(adapter);

        // Handle notification click.
        this.adapter.setNotificationOnClickListener(new NotificationOnClickListener() {
            @Override
            public void onClick(NotificationAdapter.ItemViewHolder holder, final Notification notification, final int position) {
                // The popup is anchored to the menu view of the row that was tapped.
                PopupMenu popupMenu = new PopupMenu(getActivity(), holder.menu);
                popupMenu.getMenuInflater().inflate(R.menu.notification_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The chosen entry is matched by its title text against the
                        // remove_notification string, so the menu resource's title has to stay
                        // equal to that string.
                        if(item.getTitle().equals(getString(R.string.remove_notification))) {
                            // The database delete runs in the background, while the list and the
                            // display are updated at once on the main thread without waiting for
                            // it.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Remove the notification from the database.
                                    db.notificationDao().delete(notification);
                                }
                            });

                            // Remove the notification from the items list.
                            items.remove(notification);

                            // Update the display.
                            adapter.notifyItemRemoved(position);
                            // Rows from the removed position onward are rebound so their stored
                            // positions stay current; removing position 2 from five items leaves
                            // four and rebinds the range starting at 2 with a count of 4.
                            adapter.notifyItemRangeChanged(position, items.size());

                            Toast popupToast = Toast.makeText(getContext(), getString(R.string.notification_removed), Toast.LENGTH_SHORT);
                            popupToast.show();

                        }
                        // Returns true for any entry, so every popup click counts as handled.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
        // The adapter runs this when a notification is read, and the drawer count in the host
        // activity is refreshed.
        this.adapter.setOnNotificationReadListener(new Runnable() {
            @Override
            public void run() {
                // Update the notification count in the drawer menu.
                applicationActivity.updateNotificationCount();
            }
        });

        // Populate items.
        updateItems();

        return view;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
        if(null != onStartCallback) {
            onStartCallback.run();
        }
    }

    // Update the items from the database.
    public void updateItems() {
        Log.d(TAG, "updateItems()");

        // Clear all items.
        this.items.clear();
        // Emptied at once so old rows disappear before the reload finishes.
        this.adapter.notifyDataSetChanged();

        // Show the loader.
        showLoading();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Repopulate, into a list the main thread swaps in.
                List<Notification> entries = db.notificationDao().getAllDesc();
                // Results are gathered into a separate list so the shared items list is touched
                // only on the main thread.
                final List<Notification> loaded = new ArrayList<>();
                for(Notification notification : entries) {
                    loaded.add(notification);
                }

                // Add a default notification. Its texts come from the activity captured when the
                // view was made, since the fragment may be detached by now.
                if(loaded.size() == 0) {
                    Notification notification = new Notification();
                    notification.setReceiveDate(System.currentTimeMillis() / 1000L);

                    notification.setTitle(applicationActivity.getString(R.string.default_notification_title));
                    notification.setHeader(applicationActivity.getString(R.string.default_notification_header));
                    notification.setBody(applicationActivity.getString(R.string.default_notification_body));

                    loaded.add(notification);
                }

                // Update the recyclerView adapter.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The shared list is replaced as a whole, so anything added to it since
                        // the earlier clear is dropped as well.
                        items.clear();
                        items.addAll(loaded);
                        adapter.notifyDataSetChanged();

                        // Hide the loader.
                        hideLoading();

                        // Scroll to the top.
                        recyclerView.scrollToPosition(0);
                    }
                });
            }
        });
    }

    // Show loading.
    public void showLoading() {
        Log.d(TAG, "showLoading()");
        loader.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    // Hide loading.
    public void hideLoading() {
        Log.d(TAG, "hideLoading()");
        loader.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    // Show content available.
    public void showContentAvailable() {
        Log.d(TAG, "showContentAvailable()");
        // An indefinite snackbar stays on screen until its action is tapped or it is dismissed
        // some other way.
        Snackbar snackBar = Snackbar.make(view, getString(R.string.notifications_available), Snackbar.LENGTH_INDEFINITE);
        snackBar.setAction(getString(R.string.load), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping Load reloads the list through updateItems and then dismisses the
                // snackbar.
                updateItems();
                snackBar.dismiss();
            }
        });
        snackBar.setActionTextColor(getResources().getColor(R.color.white));
        snackBar.show();
    }
}
