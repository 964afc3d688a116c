/*
 * Sends one SessionEvent to the server as a multipart form holding the recorder's session id, the
 * event type and the event data as a JSON string. The request goes through the recorder's API
 * client, and the callbacks only write log entries.
 */
package com.lanviza.m;

import android.util.Log;

import com.lanviza.RecorderSession;
import com.lanviza.Lanviza;
import com.lanviza.SessionEvent;
import com.lanviza.a.FeedbackSession;
import com.lanviza.h.ApiCallback;
import com.lanviza.h.MultipartBody;

import org.json.JSONObject;

/**
 * Sends the session's events to the feedback server.
 */
public class EventSender {
    private final FeedbackSession session;

    public EventSender(FeedbackSession session) {
        this.session = session;
    }

    /**
     * The recorder is looked up on every call rather than kept at construction, so each event uses
     * the recorder's current session id and API client.
     */
    public void send(SessionEvent event) {
        RecorderSession recorder = session.getRecorder();
        MultipartBody body = new MultipartBody();
        body.add("sessionToken", recorder.getSessionId());
        body.add("type", String.valueOf(event.getType()));
        // The event data is wrapped in a JSONObject and sent in its string form as a single form
        // field.
        body.add("data", new JSONObject(event.getData()).toString());
        recorder.getApiClient().sendEvent(body, new ApiCallback() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(String response) {
                Log.v(Lanviza.LOG_TAG, "Event sent: " + response);
            }

            // A failed send is only logged as a warning; the event is neither retried nor kept.
            @Override
            public void onFailure(Throwable error, String message) {
                Log.w(Lanviza.LOG_TAG, "Event not sent: " + message, error);
            }
        });
    }
}
