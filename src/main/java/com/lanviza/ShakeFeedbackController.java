package com.lanviza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.util.Log;

import com.lanviza.a.b;
import com.lanviza.activities.ProvideFeedbackActivity;
import com.lanviza.p.AppInfo;
import com.lanviza.p.DialogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Shows a feedback prompt on shake, with at most one dialog open and no more prompts than the
 * session limit allows.
 */
public class ShakeFeedbackController {
    private static final String NO_INTERNET_MESSAGE = "There is no internet connection.";
    private static final String CONNECTION_ERROR_MESSAGE =
            "Could not connect. Please check your internet connection and restart the app.";
    private FeedbackOptions feedbackOptions;
    private b activityTracker;
    private com.lanviza.a.a session;

    /**
     * Detects shakes from accelerometer events.
     */
    private q shakeDetector;
    private final SensorManager sensorManager;
    private float elapsedSeconds;

    /**
     * Current open dialog to the user.
     */
    private AlertDialog dialog;

    /**
     * Feedback bundle ID.
     */
    private Integer bundleId;
    private int shakeCount = 0;
    private final Object lock = new Object();

    /**
     * CTOR.
     */
    public ShakeFeedbackController(b activityTracker, com.lanviza.a.a session, Context context,
                                   SensorManager sensorManager) {

        this.activityTracker = activityTracker;

        this.sensorManager = sensorManager;

        // shakeDetector and session are set only when this check passes; otherwise both stay null.
        if (!AppInfo.hasActivity(context, ProvideFeedbackActivity.class)) {
            // No ProvideFeedbackActivity is defined in manifest, don't enable feedback collection
            Log.w(Lanviza.LOG_TAG,
                    "ProvideFeedbackActivity is not listed in your Manifest, Feedback will not be available. Please add <activity android:name=\"com.lanviza.activities.ProvideFeedbackActivity\"/>");
        } else {

            // create shake listener
            shakeDetector = new q();
            shakeDetector.a(shakeListener);

            // keep session around
            this.session = session;
        }
    }

    /*
      Positive button listener, opens the feedback screen
     */
    private class SendFeedbackListener implements DialogInterface.OnClickListener {
        private final int bundleId;
        private final float elapsed;

        public SendFeedbackListener(int bundleId, float elapsed) {
            this.bundleId = bundleId;
            this.elapsed = elapsed;
        }

        @Override
        public void onClick(DialogInterface di, int whichButton) {
            DialogUtils.dismiss(dialog);
            dialog = null;
            openProvideFeedback(bundleId, elapsed);
        }
    }


    /*
      Get called once device shakes
     */
    private q.a shakeListener = new q.a() {
        @Override
        public void a() {
            ShakeFeedbackController.this.onShake();
        }
    };

    /*
      Prompts the user for feedback, up to the allowed number of shakes
     */
    private void onShake() {
        // Shakes from the sensor and from triggerShake are handled one at a time.
        synchronized (lock) {
            // Without ProvideFeedbackActivity in the manifest there is no session to prompt for.
            if (session == null) {
                return;
            }
            int maxShakes = session.s().B();
            if (shakeCount >= maxShakes) {
                return;
            }

            Activity activity = activityTracker.a();
            if (activity == null) {
                Log.w(Lanviza.LOG_TAG, "onShake failed, can't find Activity");
                return;
            }

            /*
             * If the dialog is already opened, return.
             */
            if (dialog != null) {
                return;
            }

            if (ProvideFeedbackActivity.f) {
                return;
            }

            // Counted only after every early return, so ignored shakes do not use up the limit.
            shakeCount++;

            // The bundle id is kept until No, cancel or opening feedback clears it. A retried
            // prompt therefore reuses it along with its elapsed time.
            if (bundleId == null) {

                // The millisecond difference divided by 1000, so 90500 gives 90.5.
                elapsedSeconds = (System.currentTimeMillis() - session.g()) / 1000.f;

                // create a feedback bundle first
                HashMap<String, Object> feedbackData = new HashMap<String, Object>(7);
                feedbackData.put(r.K, session.c().getSessionId());
                feedbackData.put(r.I, elapsedSeconds);
                feedbackData.put(r.J, feedbackOptions);
                feedbackData.put(r.P, new com.lanviza.k.ApiClient(session.k()));
                feedbackData.put(r.M, session.j());
                feedbackData.put(r.N,
                        com.lanviza.d.q.a(session).a());

                feedbackData.put(r.Q, session.l());
                feedbackData.put(r.W, session.e().toString());
                feedbackData.put(r.V, session.r());
                feedbackData.put(r.R, session.n());
                feedbackData.put(r.S, session.o());
                feedbackData.put(r.T, session.p());
                feedbackData.put(r.U, session.q());
                feedbackData.put(r.X, session.m());
                feedbackData.put(r.Y, session.d());

                bundleId = b_2.a().a(feedbackData);
            }

            Log.d(Lanviza.LOG_TAG, r.Z + ", bundleId: " + bundleId);

            // prompt user
            AlertDialog.Builder builder = DialogUtils.newBuilder(activity);
            builder.setTitle(r.G);
            builder.setMessage(r.H);
            // Back and outside touches do not close the prompt; the user answers Yes or No.
            builder.setCancelable(false);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setOnCancelListener(cancelListener);
            // The id and elapsed value are captured now, so later changes to the fields do not
            // affect this button.
            builder.setPositiveButton("Yes", new SendFeedbackListener(bundleId, elapsedSeconds));
            builder.setNegativeButton("No", negativeListener);
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * No button listener
     */
    private DialogInterface.OnClickListener negativeListener
            = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface di, int whichButton) {
            // stop the popup
            DialogUtils.dismiss(dialog);
            dialog = null;
            // Clearing both fields makes the next shake build a fresh bundle.
            b_2.a().b(bundleId);
            bundleId = null;
        }
    };


    /** The listener that is called when the dialog is cancelled. */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface di) {

            // allow popup to be shown again
            dialog = null;
            b_2.a().b(bundleId);
            bundleId = null;
        }
    };

    /**
     * Handles a shake as if the device was shaken
     */
    public void triggerShake() {
        shakeListener.a();
    }

    /**
     * Hide the dialog
     */
    public void hideDialog() {
        // Gives back the shake this prompt used. dialog stays set, so later shakes are ignored
        // until retryShake runs.
        if (dialog != null) {
            shakeCount--;
            DialogUtils.dismiss(dialog);
        }
    }

    /**
     * Retry shake
     */
    public void retryShake() {
        // Clearing dialog first lets onShake pass its open-dialog check and prompt again with the
        // same bundleId.
        if (dialog != null) {
            dialog = null;
            onShake();
        }
    }

    /**
     * Opens ProvideFeedbackActivity and user can provide feedback
     */
    private void openProvideFeedback(int bundleId2, float elapsed) {
        Activity activity = activityTracker.a();

        if (activity == null) {
            Log.w(Lanviza.LOG_TAG, "openProvideFeedback failed, can't find Activity");
            return;
        }

        Log.d(Lanviza.LOG_TAG, "openPF " + bundleId2);

        Intent intent;
        // When feedbackOptions is null or d() returns null, the built-in screen gets the bundle
        // id. Otherwise the URL is viewed and the id is not passed. Either way bundleId is cleared
        // afterwards.
        if (feedbackOptions == null || feedbackOptions.d() == null) {
            intent = new Intent(activity, ProvideFeedbackActivity.class);
            intent.putExtra(r.O, bundleId2);
        } else {
            Uri uri = buildFeedbackUri(activity, feedbackOptions.d(), elapsed);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        activity.startActivity(intent);

        // reset the id for the next feedback
        bundleId = null;
    }

    private Uri buildFeedbackUri(Context context, String url, float timestamp) {
        String sessionUrl = null;

        try {
            // If encoding fails, sessionUrl stays null and addParam leaves it out.
            sessionUrl = URLEncoder.encode(session.c().getSessionUrl(), "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }

        Uri.Builder builder = Uri.parse(url).buildUpon();

        addParam(builder, "sessionUrl", sessionUrl);
        addParam(builder, "timestamp", String.valueOf(timestamp));
        addParam(builder, "user", session.i());
        addParam(builder, "platform", "android");
        addParam(builder, "packageName", AppInfo.getPackageName(context));
        addParam(builder, "versionName", AppInfo.getVersionName(context));
        addParam(builder, "versionCode", String.valueOf(AppInfo.getVersionCode(context)));
        addParam(builder, "screenName", session.j());

        return builder.build();
    }

    /**
     * Null values are skipped rather than appended as text.
     */
    private Uri.Builder addParam(Uri.Builder builder, String name, String value) {
        if (value != null) {
            builder.appendQueryParameter(name, value);
        }
        return builder;
    }

    public void startListening() {
        // Only the accelerometer is used. stopListening must pass the same detector to unregister.
        sensorManager.registerListener(shakeDetector,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stopListening() {
        sensorManager.unregisterListener(shakeDetector,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
    }

    public void setFeedbackOptions(FeedbackOptions feedbackOptions) {
        this.feedbackOptions = feedbackOptions;
    }
}
