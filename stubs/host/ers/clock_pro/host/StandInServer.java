// Starts the stand-in for the app's server (stubs/server/server.py) on a free local port with its
// own state file, for the tests and the start runner, and stops and restarts it.
package ers.clock_pro.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
    private Process process;
    private final int port;
    private final File db;

    private StandInServer(Process process, int port, File db) {
        this.process = process;
        this.port = port;
        this.db = db;
    }

    /** Starts a freshly seeded server and returns once it listens. */
    public static StandInServer start() throws IOException {
        File db = File.createTempFile("stand-in-server", ".db");
        db.delete();
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        return new StandInServer(launch(port, db, "--reseed"), port, db);
    }

    /** Starts the stopped server again on its port, with the state it had when it stopped. */
    public void restart() throws IOException {
        process = launch(port, db);
    }

    private static Process launch(int port, File db, String... options) throws IOException {
        ProcessBuilder builder = new ProcessBuilder("python3", "stubs/server/server.py",
                "--port", String.valueOf(port), "--db", db.getPath());
        builder.command().addAll(Arrays.asList(options));
        builder.redirectErrorStream(true);
        Process process = builder.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = out.readLine()) != null && !line.contains("listening on")) {
            System.out.println("[server] " + line);
        }
        if (line == null) {
            throw new IOException("The stand-in server did not start");
        }
        // Keeps draining its log so the server never blocks on a full pipe.
        Thread drain = new Thread(() -> {
            try {
                String l;
                while ((l = out.readLine()) != null) {
                    System.out.println("[server] " + l);
                }
            } catch (IOException ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        return process;
    }

    /** The base URL the app stores as its server. */
    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** Posts form fields (name, value, name, value...) to an endpoint under /mobile/v4_1/ and returns the answer. */
    public String post(String endpoint, String... fields) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url() + "/mobile/v4_1/" + endpoint).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    /**
     * Changes the seeded account's setting before the app logs in, with update_setting fields as
     * the settings screen sends them (name, value, ...; flags as "1"/"0").
     */
    public void setting(String... fields) throws Exception {
        String apiKey = new JSONObject(post("login.php", "account_number", "10001", "username", "thandi",
                "password", "clock123")).getString("api_key");
        String[] all = new String[fields.length + 4];
        all[0] = "api_key";
        all[1] = apiKey;
        all[2] = "mobile_application_setting_id";
        all[3] = "11";
        System.arraycopy(fields, 0, all, 4, fields.length);
        post("update_setting.php", all);
    }

    /** Runs the SQL (values as bound parameters) on the server's state; the rows found, blobs left out. */
    public JSONArray query(String sql, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("python3", "-c",
                "import sqlite3, json, sys\n"
                + "c = sqlite3.connect(sys.argv[1], isolation_level=None); c.row_factory = sqlite3.Row\n"
                + "print(json.dumps([{k: r[k] for k in r.keys() if not isinstance(r[k], bytes)}"
                + " for r in c.execute(sys.argv[2], sys.argv[3:])]))",
                db.getPath(), sql));
        command.addAll(Arrays.asList(args));
        Process python = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (Scanner in = new Scanner(python.getInputStream(), "UTF-8")) {
            String out = in.useDelimiter("\\A").hasNext() ? in.next() : "";
            if (python.waitFor() != 0) {
                throw new IOException(out);
            }
            return new JSONArray(out);
        }
    }

    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
