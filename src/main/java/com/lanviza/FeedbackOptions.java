package com.lanviza;

/**
 * The app's feedback settings.
 */
public class FeedbackOptions {
    private final String feedbackUrl;

    /**
     * @param feedbackUrl a page of the app's that takes feedback, or null for the built-in screen
     */
    public FeedbackOptions(String feedbackUrl) {
        this.feedbackUrl = feedbackUrl;
    }

    public String getFeedbackUrl() {
        return feedbackUrl;
    }
}
