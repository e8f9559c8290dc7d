package ers.clock_pro.db;

import android.content.Context;

/**
 * Test support: Room throws on the main thread, which is the Robolectric test thread, so database
 * work runs on a worker thread; reset drops the AppDatabase singleton and its file between tests.
 */
public class Worker {
    public interface Job {
        void run() throws Exception;
    }

    public static void run(Job job) throws Exception {
        final Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        thread.start();
        thread.join();
        if (failure[0] instanceof Error) throw (Error) failure[0];
        if (failure[0] != null) throw (Exception) failure[0];
    }

    public static void reset(Context context) {
        if (AppDatabase.appDatabase != null) {
            AppDatabase.appDatabase.close();
            AppDatabase.appDatabase = null;
        }
        context.deleteDatabase(AppDatabase.DB_NAME);
    }
}
