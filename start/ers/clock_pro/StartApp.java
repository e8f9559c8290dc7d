package ers.clock_pro;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import ers.clock_pro.fragments.HomeFragment;
import ers.clock_pro.host.CameraStandIn;
import ers.clock_pro.host.FingerprintReaderStandIn;
import ers.clock_pro.host.GpsStandIn;
import ers.clock_pro.host.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the stand-in server and the app from its launcher under
 * Robolectric, with the reader, camera and GPS stand-ins, and writes a picture of each screen it
 * reaches to target/screens/. Given login.account, login.username and login.password it logs in
 * and goes on to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            CameraStandIn.install();
            FingerprintReaderStandIn.plugIn(app);
            GpsStandIn.fix(app, Double.parseDouble(System.getProperty("gps.lat", "-33.9249")),
                    Double.parseDouble(System.getProperty("gps.lng", "18.4241")));

            Robolectric.buildActivity(MainActivity.class).setup();
            LoginActivity login = Drive.next(LoginActivity.class);
            Drive.until(() -> ((EditText) login.findViewById(R.id.login_server)).length() > 0);
            ((EditText) login.findViewById(R.id.login_server)).setText(server.url());
            Drive.shot(login, "login");

            String account = System.getProperty("login.account");
            if (account == null) {
                return;
            }
            Drive.login(login, server.url(), account, System.getProperty("login.username", ""),
                    System.getProperty("login.password", ""));
            Drive.shot(Drive.next(DownloadActivity.class), "download");
            ApplicationActivity application = Drive.next(ApplicationActivity.class);
            Drive.fragment(application, HomeFragment.class);
            Drive.until(() -> ((TextView) application.findViewById(R.id.time_label)).length() > 0);
            Drive.shot(application, "home");
        } finally {
            server.stop();
        }
    }
}
