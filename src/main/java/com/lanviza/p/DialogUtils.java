package com.lanviza.p;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.lanviza.Lanviza;

/**
 * Dialog helpers.
 */
public class DialogUtils {

    /** Dismisses a dialog if it shows; a window that is gone already is no error. */
    public static void dismiss(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ex) {
                Log.w(Lanviza.LOG_TAG, "Dialog was gone already", ex);
            }
        }
    }

    public static AlertDialog.Builder newBuilder(Activity activity) {
        return new AlertDialog.Builder(activity);
    }
}
