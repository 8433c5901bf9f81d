/*
 * Each post call starts a new thread that may redirect the URL, writes the body as UTF-8 JSON and
 * reads the whole response. The response text, or the IOException, is posted back to the main
 * looper as onSuccess or onFailure.
 */
package com.fenvabex.network.http;

import android.os.Handler;
import android.os.Looper;

import com.fenvabex.network.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts requests to the game's servers on a thread of their own and answers on the main thread.
 * The system property {@value #SERVER_SETTING} (for example http://127.0.0.1:8765), where it is
 * set, sends every request to its scheme, host and port, with the URL's own path.
 */
public class HttpUtils {
    public static final String SERVER_SETTING = "fenvabex.server";
    private static final int TIMEOUT_MS = 10_000;
    private static final HttpUtils INSTANCE = new HttpUtils();

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    public void post(String tag, String url, HttpRequest request, StringCallback callback) {
        // The Handler is bound to the main looper, so the callback runs on the main thread
        // whichever thread calls post.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Only IOException is caught. The MalformedURLException that route throws for a bad
            // URL is an IOException, so a bad URL also ends in onFailure.
            try {
                String response = post(route(url), request.body);
                main.post(() -> callback.onSuccess(response));
            } catch (IOException e) {
                main.post(() -> callback.onFailure(e));
            }
        }, "http-post " + tag).start();
    }

    private static URL route(String url) throws IOException {
        URL target = new URL(url);
        String server = System.getProperty(SERVER_SETTING);
        if (server == null || server.isEmpty()) {
            return target;
        }
        URL base = new URL(server);
        return new URL(base.getProtocol(), base.getHost(), base.getPort(), target.getFile());
    }

    private static String post(URL url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any status outside 200–299 becomes an IOException; for example, 404 gives "HTTP 404
            // from ..." and reaches onFailure.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                in.transferTo(text);
                return text.toString(StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on success and on every failure path, so the connection is always released.
            connection.disconnect();
        }
    }
}
