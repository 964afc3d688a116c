/*
 * Holds one feedback session's recorder, settings, endpoint and user, and answers questions about
 * the app and device on demand: the screen name from the ActivityTracker's resumed Activity,
 * device fields from Build, version and package from AppInfo, and screen size from display
 * metrics. These are read at each call, not cached; only the start time is fixed, taken when the
 * object is built. The user starts as RecorderSession.ANONYMOUS_ID until setUser replaces it.
 */
package com.lanviza.a;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.lanviza.RecorderSession;
import com.lanviza.p.AppInfo;

import java.util.Locale;

/**
 * A feedback session: its recorder, server endpoint, user, and what it knows of the app and the
 * device.
 */
public class FeedbackSession {
    private final Context context;
    private final ActivityTracker activityTracker;
    private final String endpoint;
    private final SessionSettings settings;
    private final RecorderSession recorder = new RecorderSession();
    /**
     * Wall-clock milliseconds at construction, fixed for the session's lifetime.
     */
    private final long startTime = System.currentTimeMillis();
    private String user = RecorderSession.ANONYMOUS_ID;

    /**
     * @param endpoint the feedback server's services URL, such as http://host:port/services/
     */
    public FeedbackSession(Context context, ActivityTracker activityTracker, String endpoint, int maxPrompts) {
        this.context = context;
        this.activityTracker = activityTracker;
        this.endpoint = endpoint;
        // maxPrompts is passed through unchecked; SessionSettings only stores it.
        this.settings = new SessionSettings(maxPrompts);
    }

    public SessionSettings getSettings() {
        return settings;
    }

    /** Start time in milliseconds. */
    public long getStartTime() {
        return startTime;
    }

    public RecorderSession getRecorder() {
        return recorder;
    }

    public String getEndpoint() {
        return endpoint;
    }

    /** The name of the screen the user is on, or null. */
    public String getScreenName() {
        Activity activity = activityTracker.getResumedActivity();
        // Null when no Activity is resumed; otherwise the simple class name, such as MainActivity
        // for a class com.example.MainActivity.
        return activity == null ? null : activity.getClass().getSimpleName();
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getVersionName() {
        return AppInfo.getVersionName(context);
    }

    public String getVersionCode() {
        // Turned to text so every device and app field here reads as a string.
        return String.valueOf(AppInfo.getVersionCode(context));
    }

    public String getPackageName() {
        return AppInfo.getPackageName(context);
    }

    /** Screen size in pixels, as "widthxheight". */
    public String getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A display 1080 pixels wide and 2340 high gives "1080x2340".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public String getSdkVersion() {
        // SDK_INT as decimal text, so 33 gives "33".
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
