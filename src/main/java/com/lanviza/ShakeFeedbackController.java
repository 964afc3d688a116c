/*
 * Turns device shakes into a feedback prompt. startListening registers a ShakeDetector on the
 * default accelerometer; each shake calls onShake, which, under a lock, checks the session, the
 * prompt limit, the resumed Activity and any open dialog or feedback screen, then builds a
 * feedback bundle in FeedbackBundles if none is pending and shows a Yes/No dialog. Yes opens
 * ProvideFeedbackActivity with the bundle id, or an ACTION_VIEW intent on the configured feedback
 * URL with session details as query parameters; No or cancel removes the bundle. The fields
 * dialog, bundleId and shakeCount carry state between shakes, clicks and the hide and retry calls.
 */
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

import com.lanviza.a.ActivityTracker;
import com.lanviza.a.FeedbackSession;
import com.lanviza.activities.ProvideFeedbackActivity;
import com.lanviza.d.Screenshot;
import com.lanviza.k.ApiClient;
import com.lanviza.p.AppInfo;
import com.lanviza.p.DialogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class ShakeFeedbackController {
    private static final String NO_INTERNET_MESSAGE = "There is no internet connection.";
    private static final String CONNECTION_ERROR_MESSAGE =
            "Could not connect. Please check your internet connection and restart the app.";
    private FeedbackOptions feedbackOptions;
    private ActivityTracker activityTracker;
    /**
     * Stays null when ProvideFeedbackActivity is missing from the manifest, which makes onShake
     * return at once.
     */
    private FeedbackSession session;

    /**
     * Detects shakes from accelerometer events.
     */
    private ShakeDetector shakeDetector;
    private final SensorManager sensorManager;
    /**
     * Seconds since session start, computed when a bundle is created and reused by later prompts
     * for the same bundle.
     */
    private float elapsedSeconds;

    /**
     * Current open dialog to the user.
     */
    private AlertDialog dialog;

    /**
     * Feedback bundle ID.
     */
    private Integer bundleId;
    /**
     * Prompts shown so far; onShake stops at the settings' maximum, and hideDialog gives one back.
     */
    private int shakeCount = 0;
    /**
     * Serializes onShake; the click, cancel, hide and retry handlers do not take it.
     */
    private final Object lock = new Object();

    /**
     * CTOR.
     */
    public ShakeFeedbackController(ActivityTracker activityTracker, FeedbackSession session,
                                   Context context, SensorManager sensorManager) {

        this.activityTracker = activityTracker;

        this.sensorManager = sensorManager;

        // Without that activity, neither the detector nor the session is stored, leaving both
        // null.
        if (!AppInfo.hasActivity(context, ProvideFeedbackActivity.class)) {
            // No ProvideFeedbackActivity is defined in manifest, don't enable feedback collection
            Log.w(Lanviza.LOG_TAG,
                    "ProvideFeedbackActivity is not listed in your Manifest, Feedback will not be available. Please add <activity android:name=\"com.lanviza.activities.ProvideFeedbackActivity\"/>");
        } else {

            // create shake listener
            shakeDetector = new ShakeDetector();
            // shakeListener is already set here because field initializers run before the
            // constructor body.
            shakeDetector.setOnShakeListener(shakeListener);

            // keep session around
            this.session = session;
        }
    }

    /*
      Positive button listener, opens the feedback screen
     */
    private class SendFeedbackListener implements DialogInterface.OnClickListener {
        /**
         * Captured when the dialog is built, so a click opens the bundle that prompt was for even
         * if the field changes later.
         */
        private final int bundleId;
        private final float elapsed;

        public SendFeedbackListener(int bundleId, float elapsed) {
            this.bundleId = bundleId;
            this.elapsed = elapsed;
        }

        @Override
        public void onClick(DialogInterface di, int whichButton) {
            // Clearing the field lets onShake show a new prompt later.
            DialogUtils.dismiss(dialog);
            dialog = null;
            openProvideFeedback(bundleId, elapsed);
        }
    }


    /*
      Get called once device shakes
     */
    private ShakeDetector.OnShakeListener shakeListener = new ShakeDetector.OnShakeListener() {
        @Override
        public void onShake() {
            ShakeFeedbackController.this.onShake();
        }
    };

    /*
      Prompts the user for feedback, up to the allowed number of shakes
     */
    private void onShake() {
        synchronized (lock) {
            // Without ProvideFeedbackActivity in the manifest there is no session to prompt for.
            if (session == null) {
                return;
            }
            int maxShakes = session.getSettings().getMaxPrompts();
            // With a maximum of 2, the third qualifying shake returns here and no dialog appears.
            if (shakeCount >= maxShakes) {
                return;
            }

            Activity activity = activityTracker.getResumedActivity();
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

            if (ProvideFeedbackActivity.isOpen) {
                return;
            }

            // Counted only after every check passes, so ignored shakes do not use up prompts.
            shakeCount++;

            // A bundle is built only when none is pending, so a retried prompt reuses the earlier
            // bundle and elapsed time.
            if (bundleId == null) {

                // Milliseconds to seconds as a float, e.g. 90500 ms gives 90.5.
                elapsedSeconds = (System.currentTimeMillis() - session.getStartTime()) / 1000.f;

                // create a feedback bundle first
                HashMap<String, Object> feedbackData = new HashMap<String, Object>(7);
                feedbackData.put(FeedbackConstants.KEY_SESSION_TOKEN, session.getRecorder().getSessionId());
                feedbackData.put(FeedbackConstants.KEY_ELAPSED, elapsedSeconds);
                feedbackData.put(FeedbackConstants.KEY_FEEDBACK_OPTIONS, feedbackOptions);
                feedbackData.put(FeedbackConstants.KEY_API_CLIENT, new ApiClient(session.getEndpoint()));
                feedbackData.put(FeedbackConstants.KEY_SCREEN_NAME, session.getScreenName());
                // The screenshot is taken now, at prompt time, from the session.
                feedbackData.put(FeedbackConstants.KEY_SCREENSHOT,
                        Screenshot.of(session).getBitmap());

                feedbackData.put(FeedbackConstants.KEY_DEVICE_MODEL, session.getDeviceModel());
                feedbackData.put(FeedbackConstants.KEY_LOCALE, session.getLocale().toString());
                feedbackData.put(FeedbackConstants.KEY_OS_VERSION, session.getOsVersion());
                feedbackData.put(FeedbackConstants.KEY_MANUFACTURER, session.getManufacturer());
                feedbackData.put(FeedbackConstants.KEY_VERSION_NAME, session.getVersionName());
                feedbackData.put(FeedbackConstants.KEY_VERSION_CODE, session.getVersionCode());
                feedbackData.put(FeedbackConstants.KEY_PACKAGE_NAME, session.getPackageName());
                feedbackData.put(FeedbackConstants.KEY_SCREEN_SIZE, session.getScreenSize());
                feedbackData.put(FeedbackConstants.KEY_SDK_VERSION, session.getSdkVersion());

                // The returned id identifies this data until No, cancel or openProvideFeedback
                // clears the field.
                bundleId = FeedbackBundles.getInstance().add(feedbackData);
            }

            Log.d(Lanviza.LOG_TAG, FeedbackConstants.PROMPT_LOG_TEXT + ", bundleId: " + bundleId);

            // prompt user
            AlertDialog.Builder builder = DialogUtils.newBuilder(activity);
            builder.setTitle(FeedbackConstants.PROMPT_TITLE);
            builder.setMessage(FeedbackConstants.PROMPT_MESSAGE);
            // Back presses and outside touches do not close the dialog, so the user ends it
            // through Yes or No.
            builder.setCancelable(false);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setOnCancelListener(cancelListener);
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
            // Removing the bundle and clearing the id makes the next shake collect fresh data;
            // shakeCount is not reduced.
            FeedbackBundles.getInstance().remove(bundleId);
            bundleId = null;
        }
    };


    /** The listener that is called when the dialog is cancelled. */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface di) {

            // allow popup to be shown again
            dialog = null;
            // Same clean-up as No, minus the dismiss, since a cancelled dialog is already closing.
            FeedbackBundles.getInstance().remove(bundleId);
            bundleId = null;
        }
    };

    /**
     * Handles a shake as if the device was shaken
     */
    public void triggerShake() {
        // Goes through the same listener, so every onShake check and the prompt limit still apply.
        shakeListener.onShake();
    }

    /**
     * Hide the dialog
     */
    public void hideDialog() {
        // Returning one count lets a later shake show another prompt, up to the limit. dialog
        // stays non-null, so onShake keeps returning early until retryShake clears it.
        if (dialog != null) {
            shakeCount--;
            DialogUtils.dismiss(dialog);
        }
    }

    /**
     * Retry shake
     */
    public void retryShake() {
        // Acts only while a dialog is recorded; onShake then rebuilds the prompt, reusing a
        // pending bundleId.
        if (dialog != null) {
            dialog = null;
            onShake();
        }
    }

    /**
     * Opens ProvideFeedbackActivity and user can provide feedback
     */
    private void openProvideFeedback(int bundleId2, float elapsed) {
        Activity activity = activityTracker.getResumedActivity();

        // With no resumed Activity the id is kept, so nothing is opened or reset.
        if (activity == null) {
            Log.w(Lanviza.LOG_TAG, "openProvideFeedback failed, can't find Activity");
            return;
        }

        Log.d(Lanviza.LOG_TAG, "openPF " + bundleId2);

        Intent intent;
        // Without a feedback URL the built-in screen gets the bundle id; with one, a VIEW intent
        // opens the URL and the bundle id is not passed.
        if (feedbackOptions == null || feedbackOptions.getFeedbackUrl() == null) {
            intent = new Intent(activity, ProvideFeedbackActivity.class);
            intent.putExtra(FeedbackConstants.EXTRA_BUNDLE_ID, bundleId2);
        } else {
            Uri uri = buildFeedbackUri(activity, feedbackOptions.getFeedbackUrl(), elapsed);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        activity.startActivity(intent);

        // reset the id for the next feedback
        bundleId = null;
    }

    private Uri buildFeedbackUri(Context context, String url, float timestamp) {
        String sessionUrl = null;

        // If UTF-8 encoding fails, sessionUrl stays null and addParam leaves it out.
        try {
            sessionUrl = URLEncoder.encode(session.getRecorder().getSessionUrl(), "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }

        Uri.Builder builder = Uri.parse(url).buildUpon();

        addParam(builder, "sessionUrl", sessionUrl);
        // Elapsed seconds as text, e.g. 90.5 gives "90.5".
        addParam(builder, "timestamp", String.valueOf(timestamp));
        addParam(builder, "user", session.getUser());
        addParam(builder, "platform", "android");
        addParam(builder, "packageName", AppInfo.getPackageName(context));
        addParam(builder, "versionName", AppInfo.getVersionName(context));
        addParam(builder, "versionCode", String.valueOf(AppInfo.getVersionCode(context)));
        addParam(builder, "screenName", session.getScreenName());

        return builder.build();
    }

    /**
     * Null values are skipped, so absent details produce no empty parameter.
     */
    private Uri.Builder addParam(Uri.Builder builder, String name, String value) {
        if (value != null) {
            builder.appendQueryParameter(name, value);
        }
        return builder;
    }

    /**
     * Pair with stopListening, which removes the same detector from the same accelerometer.
     */
    public void startListening() {
        sensorManager.registerListener(shakeDetector,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stopListening() {
        sensorManager.unregisterListener(shakeDetector,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * With null, or with options whose feedback URL is null, openProvideFeedback uses
     * ProvideFeedbackActivity; the value is also stored in each bundle built afterwards.
     */
    public void setFeedbackOptions(FeedbackOptions feedbackOptions) {
        this.feedbackOptions = feedbackOptions;
    }
}
