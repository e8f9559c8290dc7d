/*
 * Lists employees with the direction of their last clock, filtered by the search box, and keeps a
 * map of checked employees shared by the list adapter and the host. updateContent reads the search
 * text, queries the database on a background thread, and posts the new rows to the main thread,
 * where the list shared with the adapter is refilled in place. A lock allows one load at a time,
 * and text typed during a load triggers one more load when it finishes. onStart and every text
 * edit start a load.
 */
package ers.clock_pro.fragments;

import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.R;
import ers.clock_pro.adapters.ClockEmployeeListAdapter;
import ers.clock_pro.common.ClockEmployeeItem;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Clock;
import ers.clock_pro.db.Employee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClockEmployeeFragment extends Fragment
{
    private final String TAG = this.getClass().getSimpleName();

    //------------------ MEMBERS
    private Handler handler;
    private EditText search;
    private ImageView searchI;
    private RecyclerView recyclerView;
    private ClockEmployeeListAdapter adapter;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<ClockEmployeeItem> items = new ArrayList<>();
    /**
     * The same map is handed to the adapter and returned by getCheckedEmployees; this fragment
     * never clears it, so entries stay across searches.
     */
    private Map<Integer, Boolean> checkedEmployees = new HashMap<>();
    /**
     * True while a load runs; calls made meanwhile return at once and rely on the text check at
     * the end of the load.
     */
    private boolean lock = false;

    //--------------------- GETTERS AND SETTERS
    public Map<Integer, Boolean> getCheckedEmployees()
    {
        return checkedEmployees;
    }

    //----------------------- ON CREATE VIEW
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        handler = new Handler(Looper.getMainLooper());

        //--- LAYOUT INFLATED
        View view = inflater.inflate(R.layout.fragment_clock_employee, container, false);

        //--- MEMBER : SEARCH
        search = view.findViewById(R.id.clock_employee_search);

        //--- MEMBER : RECYCLER VIEW
        recyclerView = view.findViewById(R.id.clock_employee_recycler_view);

        //--- MEMBER : SEARCH ICON
        searchI = view.findViewById(R.id.clock_employee_search_i);

        //--- TEXT CHANGE LISTENER
        search.addTextChangedListener(getTextChangeListener());

        //--- CLICK LISTENER
        searchI.setOnClickListener(getSearchIClick());

        //--- INIT RECYCLER VIEW
        initRecyclerView();

        return view;
    }

    @Override
    public void onStart()
    {
        // Reloads each time the fragment starts, so the list matches the database at that moment.
        super.onStart();

        //--- UPDATE RECYCLER VIEW
        updateContent();
    }

    //----------------------- TEXT CHANGE LISTENER
    public TextWatcher getTextChangeListener()
    {
        return new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Every edit starts a load; the lock collapses a burst of typing into at most one
                // follow-up load.
                updateContent();
            }
        };
    }

    //-------------------- CONFIGURE RECYCLER VIEW
    public void initRecyclerView()
    {
        // The adapter is built once and reused if the view is recreated, so it keeps pointing at
        // items and checkedEmployees; the divider goes onto the freshly inflated RecyclerView.
        Log.d(TAG, "initRecyclerView()");
        //--- NEW LINEAR LAYOUT MANAGER
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        //--- SET LAYOUT MANAGER
        recyclerView.setLayoutManager(layoutManager);

        //--- ADAPTER
        if(adapter == null)
            adapter = new ClockEmployeeListAdapter(getContext(), items, checkedEmployees);

        //--- ADD ADAPTER TO RECYCLER VIEW
        recyclerView.setAdapter(adapter);

        //--- ADD ITEM DECORATIONS
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    //-------------------- UPDATE CONTENT
    public void updateContent()
    {
        Log.d(TAG, "updateContent()");
        //--- LOCK
        if(lock) return;
        lock = true;

        //--- ASYNC TASK
        AsyncTask.execute(new Runnable() {
            @Override
            public void run()
            {
                //---- SEARCHED TEXT AND FOUND ITEMS
                final String searched = search.getText().toString();
                // Empty text loads every employee; otherwise the text is wrapped in percent signs
                // for the DAO search, so "ab" is passed as "%ab%".
                final List<ClockEmployeeItem> found = new ArrayList<>();

                //---- EMPLOYEES
                List<Employee> employees = searched
                        .equals("") ? AppDatabase.getInstance(getContext())
                        .employeeDao().getAll() : AppDatabase.getInstance(getContext())
                        .employeeDao().getEmployeesSearch("%" + searched + "%");

                //--- FOR EACH EMPLOYEES
                for(Employee e : employees)
                {
                    //---- LAST CLOCK, DEFAULT IS 0
                    int lastClockDirection = 0;
                    // One extra query per employee, by remote id; with no clock on record the
                    // direction stays 0.
                    Clock clock = AppDatabase.getInstance(getContext())
                            .clockDao().getLastClockForEmployee(e.getRemoteId());
                    if(clock != null)
                        lastClockDirection = clock.getDirection();

                    //---- CLOCK EMPLOYEE ITEM
                    ClockEmployeeItem item = new ClockEmployeeItem();
                    item.setEmployee(e);
                    item.setLastClockDirection(lastClockDirection);
                    found.add(item);
                }
                //--- NOTIFY DATA CHANGED ON MAIN THREAD
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The items and the RecyclerView are changed on the main thread.
                        items.clear();
                        items.addAll(found);
                        adapter.notifyDataSetChanged();

                        //--- UNLOCK, AND LOAD AGAIN FOR TEXT TYPED MEANWHILE
                        lock = false;
                        // Example: typing "a" starts a load for "a"; typing "b" meanwhile is
                        // dropped by the lock; when the load ends the box reads "ab", which
                        // differs from "a", so one more load runs.
                        if(!search.getText().toString().equals(searched))
                            updateContent();
                    }
                });
            }
        });
    }

    //----------------------- SEARCH ICON CLICK
    public View.OnClickListener getSearchIClick()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                hideKeyboard();
            }
        };
    }

    //--------------------- HIDE KEY BOARD
    public void hideKeyboard()
    {
        Log.d(TAG, "hideKeyboard()");
        try
        {
            //--- GET VIEW
            View view = getView();
            // Without a view there is no window token, so the keyboard is left as it is.
            if(view == null) return;

            //--- GET INPUT METHOD MANAGER
            InputMethodManager inputMethodManager = (InputMethodManager)
                    (getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);

            //--- HIDE SOFT INPUT FROM WINDOW
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
