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
public class a {
    private final Context context;
    private final b activityTracker;
    private final String endpoint;
    private final c settings;
    private final RecorderSession recorder = new RecorderSession();
    private final long startTime = System.currentTimeMillis();
    private String user = RecorderSession.ANONYMOUS_ID;

    /**
     * @param endpoint the feedback server's services URL, such as http://host:port/services/
     */
    public a(Context context, b activityTracker, String endpoint, int maxPrompts) {
        this.context = context;
        this.activityTracker = activityTracker;
        this.endpoint = endpoint;
        this.settings = new c(maxPrompts);
    }

    public c s() {
        return settings;
    }

    /** Start time in milliseconds. */
    public long g() {
        return startTime;
    }

    public RecorderSession c() {
        return recorder;
    }

    public String k() {
        return endpoint;
    }

    /** The name of the screen the user is on, or null. */
    public String j() {
        Activity activity = activityTracker.a();
        return activity == null ? null : activity.getClass().getSimpleName();
    }

    public String i() {
        return user;
    }

    public void i(String user) {
        this.user = user;
    }

    public String l() {
        return Build.MODEL;
    }

    public Locale e() {
        return Locale.getDefault();
    }

    public String r() {
        return Build.VERSION.RELEASE;
    }

    public String n() {
        return Build.MANUFACTURER;
    }

    public String o() {
        return AppInfo.getVersionName(context);
    }

    public String p() {
        return String.valueOf(AppInfo.getVersionCode(context));
    }

    public String q() {
        return AppInfo.getPackageName(context);
    }

    /** Screen size in pixels, as "widthxheight". */
    public String m() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public String d() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
