/*
 * Shows every function key stored in the database as a list, with a reference object shared by the
 * adapter and the host through getFunctionKeyRef. updateContent loads the keys on a background
 * thread and posts them to the main thread, where the list shared with the adapter is refilled in
 * place; it runs on each onStart. The lock drops calls while a load runs and is cleared on the
 * worker thread right after the update is posted, before the main thread applies it.
 */
package ers.clock_pro.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ers.clock_pro.R;
import ers.clock_pro.adapters.ClockFunctionKeyAdapter;
import ers.clock_pro.common.FunctionKeyItem;
import ers.clock_pro.common.ReferenceObject;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.FunctionKey;

import java.util.ArrayList;
import java.util.List;

public class ClockFunctionKeyFragment extends Fragment
{
    private final String TAG = this.getClass().getSimpleName();

    //---------------- MEMBERS
    private Handler handler;
    private RecyclerView recyclerView;
    private ClockFunctionKeyAdapter adapter;
    /**
     * Shared with the adapter by reference, so it is refilled in place and each new adapter sees
     * the current keys.
     */
    private List<FunctionKeyItem> items = new ArrayList<>();
    /**
     * Starts at 0; the same object goes to every adapter and to the host, so all of them hold one
     * instance.
     */
    private ReferenceObject functionKeyRef = new ReferenceObject(0);
    private boolean lock = false;

    //------------------ GETTER AND SETTERS
    public ReferenceObject getFunctionKeyRef()
    {
        return functionKeyRef;
    }

    //------------------ ON CREATE VIEW
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        handler = new Handler(Looper.getMainLooper());

        //--- LAYOUT INFLATED
        View view = inflater.inflate(R.layout.fragment_clock_function_key, container, false);

        //---- RECYCLER VIEW
        recyclerView = view.findViewById(R.id.function_key_recycler_view);

        //--- INIT RECYCLER VIEW
        initRecyclerView();

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        //--- UPDATE RECYCLER VIEW
        updateContent();
    }

    //----------------------- INIT RECYCLER VIEW
    public void initRecyclerView()
    {
        // A new adapter is made on each call, reusing items and functionKeyRef, so a recreated
        // view keeps the loaded keys and the shared reference.
        Log.d(TAG, "initRecyclerView()");
        //--- LAYOUT MANAGER
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        //--- SET LAYOUT MANAGER
        recyclerView.setLayoutManager(layoutManager);

        //--- ADAPTER
        adapter = new ClockFunctionKeyAdapter(getContext(), items, functionKeyRef);

        //--- ADD ADAPTER TO RECYCLER VIEW
        recyclerView.setAdapter(adapter);
    }

    //-------------------- UPDATE CONTENT
    public void updateContent()
    {
        Log.d(TAG, "updateContent()");
        //--- LOCK
        if(lock) return;
        lock = true;

        //--- ASYNC TASK
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                //---- FOUND ITEMS
                final List<FunctionKeyItem> found = new ArrayList<>();

                //---- FUNCTION KEYS
                List<FunctionKey> functionKeys = AppDatabase.getInstance(getContext())
                        .functionKeyDao().getAll();

                //--- FOR EACH FUNCTION KEY
                for(FunctionKey functionKey : functionKeys)
                {
                    // One list item wraps each stored key, in the order getAll returns them.
                    FunctionKeyItem functionKeyItem = new FunctionKeyItem(functionKey);
                    found.add(functionKeyItem);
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
                    }
                });

                //--- UNLOCK
                lock = false;
            }
        });
    }
}
