package com.drabeza.util;

import android.util.Log;

/**
 * Debug logging, tagged with the caller's class name.
 */
public class LibreLogger {
    public static void d(Object who, String msg) {
        Class<?> type = who instanceof Class ? (Class<?>) who : who.getClass();
        Log.d(type.getSimpleName(), msg);
    }
}
