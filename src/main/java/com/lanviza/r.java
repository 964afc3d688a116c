package com.lanviza;

/**
 * Texts of the feedback prompt and the keys of a feedback bundle.
 */
public class r {
    /** Prompt title. */
    public static final String G = "Send feedback?";
    /** Prompt message. */
    public static final String H = "You shook the device. Would you like to tell us about this screen?";
    /** Log text when the prompt shows. */
    public static final String Z = "Prompting for feedback";
    /** Intent extra that carries the bundle id. */
    public static final String O = "com.lanviza.bundleId";

    public static final String K = "sessionToken";
    public static final String I = "elapsed";
    public static final String J = "feedbackOptions";
    public static final String P = "apiClient";
    public static final String M = "screenName";
    public static final String N = "screenshot";
    public static final String Q = "deviceModel";
    public static final String W = "locale";
    public static final String V = "osVersion";
    public static final String R = "manufacturer";
    public static final String S = "versionName";
    public static final String T = "versionCode";
    public static final String U = "packageName";
    public static final String X = "screenSize";
    public static final String Y = "sdkVersion";
    /** The text the user typed. */
    public static final String L = "text";
}
