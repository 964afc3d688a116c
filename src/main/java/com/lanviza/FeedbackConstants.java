package com.lanviza;

/**
 * Texts of the feedback prompt and the keys of a feedback bundle.
 */
public class FeedbackConstants {
    /** Prompt title. */
    public static final String PROMPT_TITLE = "Send feedback?";
    /** Prompt message. */
    public static final String PROMPT_MESSAGE = "You shook the device. Would you like to tell us about this screen?";
    /** Log text when the prompt shows. */
    public static final String PROMPT_LOG_TEXT = "Prompting for feedback";
    /** Intent extra that carries the bundle id. */
    public static final String EXTRA_BUNDLE_ID = "com.lanviza.bundleId";

    public static final String KEY_SESSION_TOKEN = "sessionToken";
    public static final String KEY_ELAPSED = "elapsed";
    public static final String KEY_FEEDBACK_OPTIONS = "feedbackOptions";
    public static final String KEY_API_CLIENT = "apiClient";
    public static final String KEY_SCREEN_NAME = "screenName";
    public static final String KEY_SCREENSHOT = "screenshot";
    public static final String KEY_DEVICE_MODEL = "deviceModel";
    public static final String KEY_LOCALE = "locale";
    public static final String KEY_OS_VERSION = "osVersion";
    public static final String KEY_MANUFACTURER = "manufacturer";
    public static final String KEY_VERSION_NAME = "versionName";
    public static final String KEY_VERSION_CODE = "versionCode";
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_SCREEN_SIZE = "screenSize";
    public static final String KEY_SDK_VERSION = "sdkVersion";
    /** The text the user typed. */
    public static final String KEY_TEXT = "text";
}
