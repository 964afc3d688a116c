package com.lanviza.d;

import android.graphics.Bitmap;

import com.lanviza.a.FeedbackSession;

/**
 * Takes the screenshot for a feedback bundle from the session's recorder.
 */
public class Screenshot {
    private final FeedbackSession session;

    private Screenshot(FeedbackSession session) {
        this.session = session;
    }

    public static Screenshot of(FeedbackSession session) {
        return new Screenshot(session);
    }

    /** The recorder's frame or screenshot, or null when it has neither. */
    public Bitmap getBitmap() {
        return session.getRecorder().getBitmap();
    }
}
