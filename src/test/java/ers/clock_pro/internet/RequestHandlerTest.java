/*
 * Exercises RequestHandler.doPost against a local HTTP server. /echo decodes the form body into
 * received and answers with a success JSON, while /fail answers 500 with no body. Recorder counts
 * callbacks and notes the thread they ran on, so each test checks both what was sent and that
 * exactly one of handleResponse or handleError ran.
 */
package ers.clock_pro.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestHandlerTest {
    private HttpServer server;
    private final Map<String, String> received = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; url() reads back which one it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // The \A delimiter makes the whole request body a single token.
            String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            for (String pair : body.split("&")) {
                // The -1 limit keeps an empty value, so jobcode= splits into two parts and kv[1]
                // is an empty string rather than out of range.
                String[] kv = pair.split("=", -1);
                received.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            byte[] answer = "{\"success\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(answer); }
        });
        server.createContext("/fail", exchange -> {
            // A length of -1 tells the server that no body follows.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static class Recorder implements ResponseHandler {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicInteger calls = new AtomicInteger();
        final AtomicReference<String> response = new AtomicReference<>();
        final AtomicReference<Exception> error = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();

        @Override public void handleResponse(String r) { thread.set(Thread.currentThread()); response.set(r); calls.incrementAndGet(); done.countDown(); }
        @Override public void handleError(Exception e) { thread.set(Thread.currentThread()); error.set(e); calls.incrementAndGet(); done.countDown(); }

        void await() throws InterruptedException {
            // After the first callback, the pause gives a second, wrong callback time to arrive
            // and raise the count above 1.
            assertTrue(done.await(20, TimeUnit.SECONDS));
            Thread.sleep(200);
            assertEquals(1, calls.get());
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void postsUtf8FieldsWithNullAsEmptyOnAWorkerThread() throws Exception {
        Map<String, String> params = new HashMap<>();
        // URLDecoder reads a plus as a space, and a raw equals sign would split the pair at the
        // wrong place. This value therefore arrives unchanged only if doPost percent-encodes both.
        params.put("api_key", "k+y/=");
        params.put("comment", "Grüße & more");
        // A null value must arrive as an empty field, not be dropped or sent as text.
        params.put("jobcode", null);
        Recorder recorder = new Recorder();
        RequestHandler.doPost(url("/echo"), params, recorder);
        recorder.await();

        assertEquals("{\"success\":true}", recorder.response.get());
        assertNull(recorder.error.get());
        assertEquals("k+y/=", received.get("api_key"));
        assertEquals("Grüße & more", received.get("comment"));
        assertEquals("", received.get("jobcode"));
        // The callback ran on a thread other than the test thread.
        assertTrue(recorder.thread.get() != Thread.currentThread());
    }

    @Test
    public void serverErrorReachesHandleErrorOnce() throws Exception {
        Recorder recorder = new Recorder();
        RequestHandler.doPost(url("/fail"), new HashMap<>(), recorder);
        recorder.await();
        assertNull(recorder.response.get());
        assertTrue(recorder.error.get() != null);
    }

    @Test
    public void refusedConnectionReachesHandleErrorOnce() throws Exception {
        int port;
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) { port = socket.getLocalPort(); }
        Recorder recorder = new Recorder();
        RequestHandler.doPost("http://127.0.0.1:" + port + "/x", new HashMap<>(), recorder);
        recorder.await();
        assertNull(recorder.response.get());
        assertTrue(recorder.error.get() != null);
    }
}
