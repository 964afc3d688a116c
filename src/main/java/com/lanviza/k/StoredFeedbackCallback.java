/*
 * Bound to one stored feedback item's data and screenshot paths: deletes both files only when the
 * server's JSON reply has status "ok", and otherwise logs a warning and leaves them in place.
 * Transport failures are logged the same way; onComplete does nothing.
 */
package com.lanviza.k;

import android.util.Log;

import com.lanviza.Lanviza;
import com.lanviza.h.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Callback for stored feedback: deletes its data and screenshot files once the server has taken
 * them, and keeps them otherwise.
 */
public class StoredFeedbackCallback implements ApiCallback {
    private final String dataPath;
    private final String screenshotPath;

    public StoredFeedbackCallback(String dataPath, String screenshotPath) {
        this.dataPath = dataPath;
        this.screenshotPath = screenshotPath;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onSuccess(String response) {
        // A body that is not JSON gives null and a missing status gives an empty string; both
        // count as refused.
        if ("ok".equals(status(response))) {
            // Delete results are ignored; a file that cannot be removed stays.
            new File(dataPath).delete();
            // A missing screenshot file only makes delete return false.
            new File(screenshotPath).delete();
        } else {
            Log.w(Lanviza.LOG_TAG, "Feedback " + dataPath + " was refused: " + response);
        }
    }

    private static String status(String response) {
        try {
            return new JSONObject(response).optString("status");
        } catch (JSONException ex) {
            return null;
        }
    }

    @Override
    public void onFailure(Throwable error, String message) {
        Log.w(Lanviza.LOG_TAG, "Feedback " + dataPath + " was not sent: " + message, error);
    }
}
