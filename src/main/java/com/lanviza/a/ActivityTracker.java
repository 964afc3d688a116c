/*
 * Registers itself for lifecycle callbacks when built and keeps the last resumed Activity,
 * clearing it when that same Activity pauses, so getResumedActivity gives null between a pause and
 * the next resume.
 */
package com.lanviza.a;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks the Activity the user sees.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private Activity resumed;

    public ActivityTracker(Application application) {
        // Only Activities resumed after this constructor runs are ever seen.
        application.registerActivityLifecycleCallbacks(this);
    }

    /** The resumed Activity, or null when none is. */
    public Activity getResumedActivity() {
        return resumed;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears only when the pausing Activity is the stored one, so a pause of another Activity
        // arriving late does not drop the current one.
        if (resumed == activity) {
            resumed = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
