/*
 * Runs a background loop that sends locally saved clocks to the server until each one is accepted.
 * start launches one worker thread, guarded by isRunning. Every ten seconds that thread loads the
 * clocks not yet marked processed and passes each to ErsApi.clock, marking a clock processed only
 * when the reply has success true. The lock flag stops a new pass while replies from the last pass
 * are still due. It is set before the query and cleared either right away when the list is empty
 * or by the callback that brings the reply count up to the number of clocks sent.
 */
package ers.clock_pro.service;

import android.content.Context;
import android.util.Log;

import ers.clock_pro.common.CommonShared;
import ers.clock_pro.common.ReferenceObject;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Clock;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;

import org.json.JSONObject;

import java.util.List;

public class ClockProcessor {
    private final String TAG = "ClockProcessor";
    /**
     * Shared by the caller of start and stop, the worker thread and the API callbacks.
     */
    private boolean isRunning = false;
    private boolean lock = false;

    /**
     * Pause in milliseconds before each pass, so the first pass runs ten seconds after start.
     */
    private final int THREAD_SLEEP_INTERVAL = 10000;

    private Context context;
    private AppDatabase db;
    private ErsApi api;

    public ClockProcessor(Context context) {
        this.context = context;
        this.db = AppDatabase.getInstance(this.context);
        this.api = ErsApi.getInstance(this.context);
    }

    public void start() {
        Log.d(TAG, "start()");
        // Prevents a second worker thread when start is called while one is already looping.
        if (!isRunning){
            isRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isRunning){
                        try {
                            // An interrupted sleep is only logged, and the loop goes straight on
                            // to the pass.
                            Thread.sleep(THREAD_SLEEP_INTERVAL);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                        if (!lock) {
                            // Process all the clocks that were saved locally but not yet processed
                            final ReferenceObject counter = new ReferenceObject(0);
                            lock = true;
                            final List<Clock> clocks = db.clockDao().getUnprocessedClocks();
                            if (clocks.size() > 0) {
                                for(Clock clock : clocks){
                                    // The employee API key is looked up again for each clock.
                                    // Replies come back through the handler, possibly after this
                                    // loop has already moved on to later clocks.
                                    api.clock(CommonShared.getEmployeeApiKey(context).getApiKey(), clock, new ResponseHandler() {
                                        @Override
                                        public void handleResponse(String response) {
                                            // A clock is marked processed only after the server
                                            // accepts it. Otherwise it stays unprocessed and is
                                            // picked up again in a later pass.
                                            try {
                                                // A reply that is not JSON, or that lacks "success",
                                                // throws. The exception is logged, the clock stays
                                                // unprocessed, and the counter below still advances.
                                                if (new JSONObject(response).getBoolean("success")) {
                                                    db.clockDao().updateProcessed(clock.getLocalId());
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // The counter counts answers, so the last one to
                                            // arrive releases the lock.
                                            synchronized (counter) {
                                                counter.setValue(((int) counter.getValue()) + 1);
                                                if (((int)counter.getValue()) == clocks.size()){
                                                    lock = false;
                                                }
                                            }
                                        }

                                        @Override
                                        public void handleError(Exception ex) {
                                            ex.printStackTrace();
                                            synchronized (counter) {
                                                // Errors count too: with three clocks, two successes
                                                // and one failure still bring the counter to 3 and
                                                // release the lock.
                                                counter.setValue(((int) counter.getValue()) + 1);
                                                if (((int)counter.getValue()) == clocks.size()){
                                                    lock = false;
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                // With nothing to send, no callback will run, so the lock is
                                // released here directly.
                                lock = false;
                            }
                        }
                    }
                }
            }).start();
        }
    }

    public void stop() {
        Log.d(TAG, "stop()");
        // Does not interrupt the thread. The worker finishes its current sleep, runs at most one
        // more pass if it is unlocked, and exits at the next loop check.
        isRunning = false;
    }
}
