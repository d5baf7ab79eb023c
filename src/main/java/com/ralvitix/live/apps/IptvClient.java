/*
 * Wraps one blocking HTTP GET. getResponse hands fetch to a one-off worker thread and waits on its
 * Future, so the caller gets either the body or an IOException. The service URL is fixed at
 * construction, and the customer code is added as a query parameter.
 */
package com.ralvitix.live.apps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Client of the configuration service: it fetches a customer's configuration JSON.
 */
public class IptvClient {
    private final String serviceUrl;

    public IptvClient(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    /**
     * Returns the configuration JSON of the customer code, or throws when the service refuses the
     * code or can't be reached. It may be called on the main thread: the request runs on a worker
     * thread that this waits for.
     */
    public String getResponse(String customer) throws IOException {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<String> response = executor.submit(() -> fetch(customer));
        // Shutting down right after submit still runs the task, and lets the worker thread end
        // once fetch returns.
        executor.shutdown();
        try {
            return response.get();
        } catch (ExecutionException e) {
            // Unwraps the worker's failure so callers see the original IOException; anything else,
            // such as a runtime exception, is wrapped in one.
            throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private String fetch(String customer) throws IOException {
        // The code is URL-encoded as UTF-8, so a space becomes +.
        HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl + "?customer=" + URLEncoder.encode(customer, "UTF-8")).openConnection();
        // Connecting and each read give up after 15 seconds.
        connection.setConnectTimeout(15_000);
        connection.setReadTimeout(15_000);
        try {
            // Any status but 200, including other 2xx codes, throws.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Configuration service answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                return out.toString("UTF-8");
            }
        } finally {
            // Runs on success and on failure, after the stream has closed.
            connection.disconnect();
        }
    }
}
