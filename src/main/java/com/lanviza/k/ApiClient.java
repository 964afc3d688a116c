/*
 * Posts a MultipartBody to one of four paths under the endpoint, each on a new thread named
 * lanviza-api, and reports on that thread through the ApiCallback. A status below 400 gives
 * onSuccess with the response body; any other status or any exception gives onFailure, and
 * onComplete follows in every case. The path is appended as is, so the endpoint needs its trailing
 * '/'.
 */
package com.lanviza.k;

import com.lanviza.h.ApiCallback;
import com.lanviza.h.MultipartBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Client of the feedback server: multipart POSTs under its endpoint, each on a thread of its own.
 */
public class ApiClient {
    private final String endpoint;

    /**
     * @param endpoint the services URL, ending in '/'
     */
    public ApiClient(String endpoint) {
        this.endpoint = endpoint;
    }

    /** Feedback of a session; the body holds its sessionToken. */
    public void sendFeedback(MultipartBody body, ApiCallback callback) {
        post("feedback", body, callback);
    }

    /** Feedback with no session. */
    public void sendAnonymousFeedback(MultipartBody body, ApiCallback callback) {
        post("feedback/anonymous", body, callback);
    }

    /** A file upload. */
    public void uploadFile(MultipartBody body, ApiCallback callback) {
        post("files", body, callback);
    }

    /** An event of a session. */
    public void sendEvent(MultipartBody body, ApiCallback callback) {
        post("events", body, callback);
    }

    private void post(final String path, final MultipartBody body, final ApiCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + path).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", body.getContentType());
                    // Closing the stream ends the request body before the response is read.
                    try (OutputStream out = connection.getOutputStream()) {
                        body.writeTo(out);
                    }
                    int status = connection.getResponseCode();
                    // Any status below 400, including 3xx, counts as success.
                    boolean ok = status < 400;
                    // The error stream can be null; read turns that into an empty string.
                    String response = read(ok ? connection.getInputStream() : connection.getErrorStream());
                    if (ok) {
                        callback.onSuccess(response);
                    } else {
                        // The error carries the status, as in "HTTP 500", and the message is the
                        // server's error body.
                        callback.onFailure(new IOException("HTTP " + status), response);
                    }
                } catch (Exception ex) {
                    // Also catches exceptions thrown by the callback's own onSuccess or onFailure,
                    // which then reach onFailure.
                    callback.onFailure(ex, ex.getMessage());
                } finally {
                    // Runs after success or failure, even when onFailure itself throws.
                    callback.onComplete();
                }
            }
        }, "lanviza-api").start();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            stream.transferTo(bytes);
            // Decoded as UTF-8 whatever charset the server declared.
            return bytes.toString(StandardCharsets.UTF_8.name());
        }
    }
}
