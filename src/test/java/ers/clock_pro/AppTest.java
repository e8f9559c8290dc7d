package ers.clock_pro;

import android.app.Application;
import android.widget.TextView;
import android.widget.Toast;

import ers.clock_pro.common.CommonShared;
import ers.clock_pro.db.Worker;
import ers.clock_pro.fragments.HomeFragment;
import ers.clock_pro.host.FingerprintReaderStandIn;
import ers.clock_pro.host.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the job tests: a freshly seeded stand-in server per test, and after it the app's
 * screens closed (ending their reader, clock and online loops), the caches and the database reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application context = RuntimeEnvironment.getApplication();
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void closeApp() throws Exception {
        Drive.closeAll();
        FingerprintReaderStandIn.unplug();
        server.stop();
        CommonShared.clearAll();
        Worker.reset(context);
    }

    /** Logs in as thandi, with the seeded setting changed as given, and returns the home screen's shell. */
    protected ApplicationActivity home(String... setting) throws Exception {
        if (setting.length > 0) {
            server.setting(setting);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        Drive.login(Drive.next(LoginActivity.class), server.url(), "10001", "thandi", "clock123");
        Drive.next(DownloadActivity.class);
        ApplicationActivity application = Drive.next(ApplicationActivity.class);
        Drive.fragment(application, HomeFragment.class);
        return application;
    }

    /** The text of the latest toast, "" before any. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    /** A fresh api_key of the seeded manager, for asking the server directly. */
    protected String apiKey() throws Exception {
        return new JSONObject(server.post("login.php", "account_number", "10001", "username", "thandi",
                "password", "clock123")).getString("api_key");
    }
}
