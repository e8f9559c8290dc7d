/*
 * Covers login and sign-out from a fresh launch: the login form prefilled with the default server,
 * a successful login that fills the local database, sign-out clearing all but the server address,
 * a wrong password, and a refused download. The last test also checks that a newly signed-in
 * employee without a server picture sees the placeholder image, not the previous employee's
 * picture. Tests check both the screens and the Room database through Worker.run.
 */
package ers.clock_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.Worker;
import ers.clock_pro.fragments.HomeFragment;
import ers.clock_pro.internet.ErsApi;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {
    private LoginActivity openLogin() {
        // On the empty database the launcher activity goes on to the login screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        return Drive.next(LoginActivity.class);
    }

    @Test
    public void launcherOnAnEmptyDatabaseOpensLoginWithTheDefaultServer() throws Exception {
        LoginActivity login = openLogin();
        // The server field is filled asynchronously, so the test waits for any text before
        // comparing it.
        Drive.until(() -> ((TextView) login.findViewById(R.id.login_server)).length() > 0);
        assertEquals(ErsApi.DEFAULT_URL, ((TextView) login.findViewById(R.id.login_server)).getText().toString());
    }

    @Test
    public void loginReachesTheHomeScreenAndSignOutKeepsOnlyTheServer() throws Exception {
        ApplicationActivity application = home();
        assertEquals("Thandi Mokoena", ((TextView) application.findViewById(R.id.employee_fullname)).getText().toString());

        AppDatabase db = AppDatabase.getInstance(context);
        Worker.run(() -> {
            // After login the local database holds the signed-in employee's key, the server's
            // setting record and more than one employee.
            assertEquals(101, db.employeeApiKeyDao().getEmployeeApiKey().getEmployeeId());
            assertEquals(11, db.settingDao().getSetting().getRemoteId());
            assertTrue(db.employeeDao().getAll().size() > 1);
        });

        ((NavigationView) application.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sign_out, 0);
        Drive.next(LoginActivity.class);
        Worker.run(() -> {
            assertNull(db.employeeApiKeyDao().getEmployeeApiKey());
            assertNull(db.settingDao().getSetting());
            assertEquals(0, db.employeeDao().getAll().size());
            // Sign-out empties the key, settings and employees but keeps the server address for
            // the next login.
            assertEquals(server.url(), db.databaseUrlDao().getDatabaseUrl().getUrl());
        });
    }

    @Test
    public void wrongPasswordStaysOnLoginWithTheServersMessage() throws Exception {
        LoginActivity login = openLogin();
        TextView message = login.findViewById(R.id.login_msg);
        // An empty password is refused before any request, with the required-fields message.
        Drive.login(login, server.url(), "10001", "thandi", "");
        Drive.until(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.required_fields), message.getText().toString());

        Drive.login(login, server.url(), "10001", "thandi", "wrong");
        Drive.until(() -> message.getText().toString().equals("Wrong account number, username or password"));
        // A refused login stores no key and leaves the login screen open.
        Worker.run(() -> assertNull(AppDatabase.getInstance(context).employeeApiKeyDao().getEmployeeApiKey()));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void refusedDownloadSignsOutAndTheNextEmployeeSeesNoOldPicture() throws Exception {
        ImageView picture = home().findViewById(R.id.profile_image);
        // Waits until the downloaded picture has replaced the placeholder drawable.
        Drive.until(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.ic_crop_free_white_48dp);

        // Her key is no longer valid: the next start's download ends on the error screen.
        server.query("DELETE FROM api_key");
        Robolectric.buildActivity(MainActivity.class).setup();
        Drive.next(DownloadActivity.class);
        Drive.next(ErrorActivity.class);
        final boolean[] signedOut = new boolean[1];
        // Tasks on AsyncTask's serial executor run in order, so once this flag is set, work queued
        // earlier on it, such as the sign-out, has finished.
        AsyncTask.execute(() -> signedOut[0] = true);
        Drive.until(() -> signedOut[0]);

        // Pieter has no picture on the server.
        Robolectric.buildActivity(MainActivity.class).setup();
        Drive.login(Drive.next(LoginActivity.class), server.url(), "10001", "pieter", "clock456");
        Drive.next(DownloadActivity.class);
        ApplicationActivity application = Drive.next(ApplicationActivity.class);
        Drive.fragment(application, HomeFragment.class);
        ImageView shown = application.findViewById(R.id.profile_image);
        // The placeholder shows again, so the previous employee's picture did not carry over.
        assertEquals(R.drawable.ic_crop_free_white_48dp, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }
}
