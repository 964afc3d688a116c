package com.lanviza.m;

import android.util.Log;

import com.lanviza.RecorderSession;
import com.lanviza.Lanviza;
import com.lanviza.h.c;
import com.lanviza.h.f;
import com.lanviza.h_2;

import org.json.JSONObject;

/**
 * Sends the session's events to the feedback server.
 */
public class b {
    private final com.lanviza.a.a session;

    public b(com.lanviza.a.a session) {
        this.session = session;
    }

    public void a(h_2 event) {
        RecorderSession recorder = session.c();
        f body = new f();
        body.a("sessionToken", recorder.getSessionId());
        body.a("type", String.valueOf(event.a()));
        body.a("data", new JSONObject(event.b()).toString());
        recorder.getApiClient().g(body, new c() {
            @Override
            public void a() {
            }

            @Override
            public void a(String response) {
                Log.v(Lanviza.LOG_TAG, "Event sent: " + response);
            }

            @Override
            public void a(Throwable error, String message) {
                Log.w(Lanviza.LOG_TAG, "Event not sent: " + message, error);
            }
        });
    }
}
