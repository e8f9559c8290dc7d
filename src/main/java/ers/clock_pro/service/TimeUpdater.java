/*
 * Drives a one-second clock display. start spawns a single thread that formats the current time
 * and passes it to the callback, then sleeps. stop interrupts that thread and clears the field so
 * start can run again. The names of days and months come from the device's default locale. The
 * hour uses a 24-hour clock, and the day of the month has no leading zero.
 */
package ers.clock_pro.service;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Ticks once a second on a background thread while started and hands the device's current time to
 * the callback as "day,date,time".
 */
public class TimeUpdater {
    private final String TAG = "TimeUpdater";
    private final int THREAD_SLEEP_INTERVAL = 1000;

    /**
     * Used only from the worker thread, since SimpleDateFormat is not safe to share between
     * threads.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("EEEE,d MMMM yyyy,HH:mm:ss", Locale.getDefault());

    private TimeUpdateRunnable callback;
    private Thread thread;

    public void setCallback(TimeUpdateRunnable callback) {
        this.callback = callback;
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
                    if (callback != null) {
                        callback.timeUpdated(format.format(new Date()));
                    }
                    try {
                        // When it is interrupted, the sleep throws and the return ends the loop.
                        // The tick is one second after the callback ends, not on exact second
                        // boundaries.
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
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }
}
