package com.lanviza.p;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.lanviza.Lanviza;

/**
 * Dialog helpers.
 */
public class d {

    /** Dismisses a dialog if it shows; a window that is gone already is no error. */
    public static void a(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ex) {
                Log.w(Lanviza.LOG_TAG, "Dialog was gone already", ex);
            }
        }
    }

    public static AlertDialog.Builder a(Activity activity) {
        return new AlertDialog.Builder(activity);
    }
}
