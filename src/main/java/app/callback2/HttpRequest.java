/*
 * Runs one HTTP request on a shared cached thread pool and posts the response body to the main
 * looper, where the listener set with setCallback receives it. send encodes the parameters once as
 * a form string, then appends them to the URL for GET or writes them as the body for POST. Headers
 * with a null value are skipped, and the body of an error response is read like a success. Any
 * exception yields an empty string, so the listener cannot tell a failure from an empty body.
 */
package app.callback2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.net.http.params.KeyValue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends one HTTP request off the main thread and hands the response body to the listener on the
 * main thread. GET parameters go into the query string, POST parameters into a form body. A
 * request that fails without a response hands back an empty body.
 */
public class HttpRequest {

    /**
     * Shared by all requests; a cached pool creates threads as needed and reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final HttpMethod method;
    private final String url;
    private final List<KeyValue> headers;
    private final List<KeyValue> params;
    /**
     * Read on the main thread only when the response is delivered, so a listener set any time
     * before delivery still receives the body.
     */
    private ResponseListener callback;

    public HttpRequest(Context context, HttpMethod method, String url, List<KeyValue> headers, List<KeyValue> params) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.params = params;
    }

    public void setCallback(ResponseListener callback) {
        this.callback = callback;
    }

    public void execute() {
        // The Handler is bound to the main looper before the work starts, so the result is posted
        // there whatever pool thread runs send.
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final String body = send();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no listener set, the body is dropped.
                        if (callback != null) {
                            callback.onResponse(body);
                        }
                    }
                });
            }
        });
    }

    private String send() {
        HttpURLConnection connection = null;
        try {
            String query = encode(params);
            // Example: a url ending in /p?a=1 with the parameter b set to x y becomes
            // /p?a=1&b=x+y; with no parameters the url is used unchanged.
            String target = method == HttpMethod.GET && !query.isEmpty()
                    ? url + (url.contains("?") ? "&" : "?") + query : url;
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod(method.name());
            // 15 s to connect and 30 s between reads; a timeout throws, which is caught below and
            // returns an empty string.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (headers != null) {
                for (KeyValue header : headers) {
                    // Null-valued headers are skipped, so optional headers can be passed in
                    // unconditionally.
                    if (header.getValue() != null) {
                        connection.setRequestProperty(header.getName(), header.getValue());
                    }
                }
            }
            // For POST, the same encoded string becomes the body, and empty parameters give an
            // empty body.
            if (method == HttpMethod.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // For a status of 400 or more, getInputStream throws, so the error stream is read
            // instead; it can be null, which gives an empty string.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return in == null ? "" : read(in);
        } catch (Exception e) {
            // Every failure, whether a bad URL, a failed connection, a timeout or a failed read,
            // ends here with an empty body.
            e.printStackTrace();
            return "";
        } finally {
            // Disconnecting here releases the connection on every path, including after either
            // return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(List<KeyValue> pairs) throws Exception {
        StringBuilder builder = new StringBuilder();
        if (pairs != null) {
            for (KeyValue pair : pairs) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // A null value is encoded as empty, so it gives "k=". URLEncoder uses form
                // encoding, which turns a space into +.
                builder.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        }
        return builder.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        // The bytes are decoded as UTF-8 whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
