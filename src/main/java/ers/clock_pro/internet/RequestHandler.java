/*
 * Sends HTTP POST requests off the calling thread and reports the outcome to a ResponseHandler.
 * doPost encodes the map as an application/x-www-form-urlencoded string, and doMultiPartFormPost
 * builds a multipart body in memory from the map plus one file read through a content resolver.
 * Both pass the finished bytes to post, which sends them and returns the answer's text. Any
 * exception from building or sending the body ends up in the same catch, which logs it and routes
 * it to handleError.
 */
package ers.clock_pro.internet;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Posts form data. Each request runs on a worker thread of its own, and the ResponseHandler is
 * called on that thread exactly once: handleResponse with the body of a 2xx answer, handleError
 * for a failed connection or any other status. Fields are sent as UTF-8; a null value as "".
 */
public class RequestHandler {
	private static final String TAG = "RequestHandler";
	/**
	 * Milliseconds; the connect and read timeouts each get this 30-second limit separately.
	 */
	private static final int TIMEOUT = 30000;

	public static void doPost(final String url, final Map<String, String> params, final ResponseHandler responseHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder body = new StringBuilder();
					// Fields go out in the map's own iteration order, and an empty map sends an
					// empty body.
					for (Map.Entry<String, String> param : params.entrySet()) {
						if (body.length() > 0) {
							body.append('&');
						}
						// URLEncoder turns spaces into '+' and escapes '&' and '=', so {"a": "x
						// y", "b": null} becomes "a=x+y&b=".
						body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(valueOf(param.getValue()), "UTF-8"));
					}
					String response = post(url, "application/x-www-form-urlencoded; charset=UTF-8",
							body.toString().getBytes(StandardCharsets.UTF_8));
					responseHandler.handleResponse(response);
				} catch (Exception e) {
					Log.e(TAG, "doPost() " + url + ": " + e.getMessage());
					responseHandler.handleError(e);
				}
			}
		}).start();
	}

	/**
	 * Posts the fields as multipart/form-data with the content at uri as the part "file", read
	 * through the context's content resolver.
	 */
	public static void doMultiPartFormPost(final String url, final Map<String, String> params, final Uri uri,
			final ResponseHandler responseHandler, final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A random UUID makes it very unlikely that the boundary appears inside a
					// field or the file. Each part opens with "--" plus the boundary.
					String boundary = "----" + UUID.randomUUID().toString();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					for (Map.Entry<String, String> param : params.entrySet()) {
						// Field names and values are written raw as UTF-8, without escaping, and a
						// null value becomes an empty part.
						write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
								+ "\"\r\n\r\n" + valueOf(param.getValue()) + "\r\n");
					}
					// The resolver's MIME type is used for the file part, and
					// application/octet-stream stands in when it returns null.
					String type = context.getContentResolver().getType(uri);
					String name = uri.getLastPathSegment() == null ? "file" : uri.getLastPathSegment();
					write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
							+ "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
					// The whole file is copied into memory before sending, because post needs the
					// full length up front. A resolver that returns null for the stream counts as
					// a failure.
					try (InputStream in = context.getContentResolver().openInputStream(uri)) {
						if (in == null) {
							throw new IOException("Cannot read " + uri);
						}
						copy(in, body);
					}
					// The closing delimiter is the boundary with a trailing "--", after the CRLF
					// that ends the file bytes.
					write(body, "\r\n--" + boundary + "--\r\n");
					String response = post(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
					responseHandler.handleResponse(response);
				} catch (Exception e) {
					Log.e(TAG, "doMultiPartFormPost() " + url + ": " + e.getMessage());
					responseHandler.handleError(e);
				}
			}
		}).start();
	}

	/**
	 * Maps a null field value to "", so both encoders never print "null".
	 */
	private static String valueOf(String value) {
		return value == null ? "" : value;
	}

	private static void write(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		out.write(bytes, 0, bytes.length);
	}

	/**
	 * Copies in 8 KB chunks until read returns -1. It closes neither stream.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Sends the body and returns the answer as text; a status outside 2xx throws.
	 */
	private static String post(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			// Content-Length is fixed to body.length, so the request streams without extra
			// buffering, and exactly that many bytes must be written.
			connection.setFixedLengthStreamingMode(body.length);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
			// Reading the status completes the request, so any status must be checked before the
			// response stream is opened.
			int status = connection.getResponseCode();
			// Only 200 to 299 count as success. For example, 204 returns an empty string and 404
			// throws.
			if (status < 200 || status > 299) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				copy(in, response);
			}
			// The answer is decoded as UTF-8 whatever charset the server declares.
			return new String(response.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			// Runs on success and on failure alike, so the connection is released even when the
			// status check throws.
			connection.disconnect();
		}
	}
}
