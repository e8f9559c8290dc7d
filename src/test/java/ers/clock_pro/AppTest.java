package ers.clock_pro;

import android.app.Application;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import ers.clock_pro.common.CommonShared;
import ers.clock_pro.db.AppDatabase;
import ers.clock_pro.db.DatabaseUrl;
import ers.clock_pro.db.Worker;
import ers.clock_pro.fragments.HomeFragment;
import ers.clock_pro.host.FingerprintReaderStandIn;
import ers.clock_pro.host.StandInServer;
import ers.clock_pro.internet.ErsApi;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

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
    /** The endpoint whose next answer the relay holds back until release opens; null holds none. */
    protected final AtomicReference<String> hold = new AtomicReference<>();
    protected final CountDownLatch release = new CountDownLatch(1);
    private HttpServer relay;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void closeApp() throws Exception {
        release.countDown();
        if (relay != null) {
            relay.stop(0);
        }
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

    /**
     * Points the logged-in app at a relay that passes each request on to the stand-in server and
     * holds back the next answer from the endpoint in hold until release opens.
     */
    protected void relay() throws Exception {
        relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.setExecutor(Executors.newCachedThreadPool());
        relay.createContext("/", exchange -> {
            HttpURLConnection up = (HttpURLConnection) new URL(server.url() + exchange.getRequestURI()).openConnection();
            up.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
            up.setDoOutput(true);
            try (OutputStream out = up.getOutputStream()) {
                out.write(exchange.getRequestBody().readAllBytes());
            }
            byte[] answer = up.getInputStream().readAllBytes();
            String held = hold.get();
            if (held != null && exchange.getRequestURI().getPath().endsWith("/" + held) && hold.compareAndSet(held, null)) {
                try {
                    release.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            exchange.sendResponseHeaders(up.getResponseCode(), answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        relay.start();
        DatabaseUrl url = new DatabaseUrl();
        url.setUrl("http://127.0.0.1:" + relay.getAddress().getPort());
        Thread store = new Thread(() -> {
            AppDatabase.getInstance(context).databaseUrlDao().deleteAll();
            AppDatabase.getInstance(context).databaseUrlDao().insertAll(url);
            ErsApi.resetInstance(context);
        });
        store.start();
        store.join();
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
