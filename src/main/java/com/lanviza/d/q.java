package com.lanviza.d;

import android.graphics.Bitmap;

import com.lanviza.a.a;

/**
 * Takes the screenshot for a feedback bundle from the session's recorder.
 */
public class q {
    private final a session;

    private q(a session) {
        this.session = session;
    }

    public static q a(a session) {
        return new q(session);
    }

    /** The recorder's frame or screenshot, or null when it has neither. */
    public Bitmap a() {
        return session.c().getBitmap();
    }
}
