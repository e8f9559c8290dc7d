/*
 * Lists job codes for picking one, with a search box that filters the list as the user types.
 * onCreateView finds the views, attaches the text watcher and the search icon click, and sets up
 * the RecyclerView with an adapter built on this fragment's items list and selectedJobCodeRef.
 * updateContent runs the database queries on a background thread, expands each match with its
 * child job codes, and posts the result back to the main looper to refill the items list. A lock
 * flag lets only one refresh run at a time, and each refresh re-runs itself if the search text
 * changed while it was loading. onStart starts the first load, and the chosen job code is read
 * through getSelectedJobCodeRef.
 */
package ers.clock_pro.fragments;

import android.app.Service;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.R;
import ers.clock_pro.adapters.ClockJobCodeListAdapter;
import ers.clock_pro.common.ClockJobCodeItem;
import ers.clock_pro.common.ReferenceObject;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.JobCode;

import java.util.ArrayList;
import java.util.List;

public class ClockJobCodeFragment extends Fragment {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Created on the main looper in onCreateView, so background work can post list updates back to
     * the UI thread.
     */
    private Handler handler;

    //Views
    private TextView search;
    private ImageView searchI;
    private RecyclerView recyclerView;
    /**
     * Built once and kept across view recreation, so it stays tied to the same items list and
     * selection holder.
     */
    private ClockJobCodeListAdapter adapter;

    //Data
    private List<ClockJobCodeItem> items = new ArrayList<>();
    /**
     * Starts at 0; this one instance goes to the adapter constructor and is also returned by
     * getSelectedJobCodeRef, so both share one value holder.
     */
    private ReferenceObject selectedJobCodeRef = new ReferenceObject(0);
    // Skips a new refresh while one is still running
    private boolean lock = false;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        handler = new Handler(Looper.getMainLooper());

        View view = inflater.inflate(R.layout.fragment_clock_job_code, container, false);
        search = view.findViewById(R.id.clock_job_code_search);
        searchI = view.findViewById(R.id.clock_job_code_search_i);
        recyclerView = view.findViewById(R.id.clock_job_code_recyclerview);

        search.addTextChangedListener(getTextChangeListener());
        searchI.setOnClickListener(getSearchIClick());

        initRecyclerView();
        return view;
    }

    /**
     * Returns the shared holder itself, so callers can read its current value at any later time.
     */
    public ReferenceObject getSelectedJobCodeRef() {
        return selectedJobCodeRef;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start; with an empty search box this lists the main jobs.
        updateContent();
    }

    public TextWatcher getTextChangeListener() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a reload. An edit made while a reload is still running is
                // loaded once that reload ends.
                updateContent();
            }
        };
    }

    public void initRecyclerView() {
        Log.d(TAG, "initRecyclerView()");
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        // Only the first call creates the adapter; later calls reattach the existing one to the
        // new RecyclerView.
        if (adapter == null) {
            adapter = new ClockJobCodeListAdapter(getContext(), items, selectedJobCodeRef);
        }
        recyclerView.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                mLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Restores the scroll position the adapter tracks, so a recreated view opens where the
        // list was left.
        recyclerView.scrollToPosition(adapter.getScrollPosition());
    }

    public void updateContent() {
        Log.d(TAG, "updateContent()");
        // A call made during a running refresh is dropped here; the running refresh picks up the
        // newer text when it finishes.
        if (lock) {
            return;
        }

        lock = true;
        // Database queries run off the main thread. The items and the adapter refresh are posted
        // back to the main looper.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Kept so the posted refresh can tell whether the text changed during the query.
                final String searched = search.getText().toString();
                final List<ClockJobCodeItem> found = new ArrayList<>();
                List<JobCode> mainJobs;

                // Empty text lists the main jobs; otherwise the text is wrapped in % wildcards, so
                // "12" becomes the LIKE pattern "%12%".
                if (searched.equals("")) {
                    mainJobs = AppDatabase.getInstance(getContext()).jobCodeDao().getMainJobs();
                } else {
                    mainJobs = AppDatabase.getInstance(getContext()).jobCodeDao().getJobcodesSearch("%" + searched + "%");
                }

                // Each match is followed directly by its descendants, so children appear under
                // their parent in the list.
                for (JobCode jobCode : mainJobs) {
                    found.addAll(getJobCodesRecursiveSearch(jobCode, ""));
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The list is cleared and refilled in place, not replaced, because the
                        // adapter was constructed with this same instance.
                        items.clear();
                        items.addAll(found);
                        adapter.notifyDataSetChanged();
                        // The lock is released with the refresh; text typed meanwhile is loaded
                        // now.
                        lock = false;
                        // Starts one more refresh when the box no longer holds the text this one
                        // searched for.
                        if (!search.getText().toString().equals(searched)) {
                            updateContent();
                        }
                    }
                });
            }
        });
    }

    // Flattens a job code and all its child job codes; children are marked as sub items
    private List<ClockJobCodeItem> getJobCodesRecursiveSearch(JobCode mainJobCode, String prefix) {
        // Recursive depth-first walk with one child query per node. The top call passes "" and
        // every deeper call passes "* ", so any descendant at any depth is marked sub, and the
        // depth itself is not kept. For A with child B and grandchild C, the result is A, B (sub),
        // C (sub).
        List<ClockJobCodeItem> tempList = new ArrayList<>();
        ClockJobCodeItem tempItem = new ClockJobCodeItem();
        tempItem.setJobCode(mainJobCode);
        if (prefix.contains("*")) {
            tempItem.setSub(true);
        }
        tempList.add(tempItem);

        List<JobCode> children = AppDatabase.getInstance(getContext()).jobCodeDao().getJobCodesByParentJobcode(mainJobCode.getJobcode());
        // A leaf ends the recursion with just its own item.
        if (children.size() == 0) {
            return tempList;
        }

        for (JobCode jobCode : children) {
            tempList.addAll(getJobCodesRecursiveSearch(jobCode, "* "));
        }

        return tempList;
    }

    /**
     * Only hides the keyboard, because searching already happens on each text change.
     */
    public View.OnClickListener getSearchIClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        };
    }

    public void hideKeyboard() {
        Log.d(TAG, "hideKeyboard()");
        try {
            View view = getView();
            // getView is null before the view is created or after it is destroyed, and there is
            // then no window token to use.
            if (view == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
