/*
 * Repeats a reachability probe on one background thread until it is stopped. Each round calls
 * ErsApi's connection with the stored employee api key, then sleeps ten seconds. The callbacks are
 * read at the moment each answer arrives, so setting them after start still takes effect. start
 * and stop are synchronized on the instance, and a running thread makes start do nothing, so two
 * loops are never started together.
 */
package ers.clock_pro.service;

import android.content.Context;
import android.util.Log;

import ers.clock_pro.common.CommonShared;
import ers.clock_pro.internet.ErsApi;
import ers.clock_pro.internet.ResponseHandler;

/**
 * While started, asks the server's connection endpoint every THREAD_SLEEP_INTERVAL milliseconds
 * and runs the online callback when it answers, the offline callback when it cannot be reached.
 * The callbacks run on a background thread.
 */
public class OnlineChecker {
    private final String TAG = "OnlineChecker";
    /**
     * Pause in milliseconds between the start of one probe and the next.
     */
    private final int THREAD_SLEEP_INTERVAL = 10000;

    private Context context;
    private Runnable onlineCallback;
    private Runnable offlineCallback;
    private Thread thread;

    public OnlineChecker(Context context) {
        this.context = context;
    }

    public void setOnlineCallback(Runnable onlineCallback) {
        this.onlineCallback = onlineCallback;
    }

    public void setOfflineCallback(Runnable offlineCallback) {
        this.offlineCallback = offlineCallback;
    }

    public synchronized void start() {
        Log.d(TAG, "start()");
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    // The api key is read again on every round, so a key changed while running is
                    // picked up on the next probe.
                    ErsApi.getInstance(context).connection(CommonShared.getEmployeeApiKey(context).getApiKey(), new ResponseHandler() {
                        @Override
                        public void handleResponse(String response) {
                            if (onlineCallback != null) onlineCallback.run();
                        }

                        @Override
                        public void handleError(Exception ex) {
                            Log.d(TAG, "Offline: " + ex.getMessage());
                            if (offlineCallback != null) offlineCallback.run();
                        }
                    });
                    try {
                        // Thread.sleep clears the interrupt flag when it throws. Returning is what
                        // ends the loop after stop.
                        Thread.sleep(THREAD_SLEEP_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        thread.start();
    }

    public synchronized void stop() {
        Log.d(TAG, "stop()");
        // Setting the field to null lets a later start create a fresh thread. The interrupted one
        // ends at its next sleep or loop check.
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }
}
