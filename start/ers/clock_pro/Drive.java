package ers.clock_pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the app under Robolectric as a user would, for the start runner and the tests: lets the
 * main looper run while the app's worker threads answer, opens the activities the app starts and
 * writes pictures of screens.
 */
public class Drive {
    private static final long TIMEOUT = 30000;
    private static int shots = 0;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Runs the main looper, moving its clock on with real time, until the condition holds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start an activity of the class and opens it. */
    public static <T extends Activity> T next(Class<T> activityClass) {
        final Intent[] started = new Intent[1];
        until(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(activityClass.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, started[0]).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Pauses, stops and destroys the activities next() opened, newest first, ending their loops. */
    public static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // A test may have paused or finished the activity itself.
            }
        }
        opened.clear();
    }

    /** Fills the login screen and taps Login. */
    public static void login(LoginActivity login, String server, String account, String username, String password) {
        until(() -> ((EditText) login.findViewById(R.id.login_server)).length() > 0);
        ((EditText) login.findViewById(R.id.login_server)).setText(server);
        ((EditText) login.findViewById(R.id.login_account_number)).setText(account);
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** Waits for the shell to show the fragment of the class, loaded and resumed. */
    public static <T extends Fragment> T fragment(ApplicationActivity application, Class<T> fragmentClass) {
        final Fragment[] shown = new Fragment[1];
        until(() -> {
            shown[0] = application.getSupportFragmentManager().findFragmentById(R.id.main_content_container);
            return fragmentClass.isInstance(shown[0]) && shown[0].isResumed()
                    && application.findViewById(R.id.main_content_loader).getVisibility() != View.VISIBLE;
        });
        return fragmentClass.cast(shown[0]);
    }

    /** Writes a picture of the activity's window to target/screens/NN-name.png. */
    public static void shot(Activity activity, String name) throws Exception {
        until(() -> true);
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shots, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
