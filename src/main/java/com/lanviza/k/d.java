package com.lanviza.k;

import com.lanviza.h.c;
import com.lanviza.h.f;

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
public class d {
    private final String endpoint;

    /**
     * @param endpoint the services URL, ending in '/'
     */
    public d(String endpoint) {
        this.endpoint = endpoint;
    }

    /** Feedback of a session; the body holds its sessionToken. */
    public void h(f body, c callback) {
        post("feedback", body, callback);
    }

    /** Feedback with no session. */
    public void i(f body, c callback) {
        post("feedback/anonymous", body, callback);
    }

    /** A file upload. */
    public void f(f body, c callback) {
        post("files", body, callback);
    }

    /** An event of a session. */
    public void g(f body, c callback) {
        post("events", body, callback);
    }

    private void post(final String path, final f body, final c callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + path).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", body.b());
                    try (OutputStream out = connection.getOutputStream()) {
                        body.c(out);
                    }
                    int status = connection.getResponseCode();
                    boolean ok = status < 400;
                    String response = read(ok ? connection.getInputStream() : connection.getErrorStream());
                    if (ok) {
                        callback.a(response);
                    } else {
                        callback.a(new IOException("HTTP " + status), response);
                    }
                } catch (Exception ex) {
                    callback.a(ex, ex.getMessage());
                } finally {
                    callback.a();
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
            return bytes.toString(StandardCharsets.UTF_8.name());
        }
    }
}
