package com.lanviza.a;

/**
 * Settings of a feedback session.
 */
public class c {
    private final int maxPrompts;

    public c(int maxPrompts) {
        this.maxPrompts = maxPrompts;
    }

    /** The most feedback prompts in one session. */
    public int B() {
        return maxPrompts;
    }
}
