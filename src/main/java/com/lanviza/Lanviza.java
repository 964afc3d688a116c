package com.lanviza;

/**
 * Log tag of the feedback SDK.
 */
public class Lanviza {
    public static final String LOG_TAG = "LanviZa";
}
