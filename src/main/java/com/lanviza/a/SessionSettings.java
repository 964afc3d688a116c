package com.lanviza.a;

/**
 * Settings of a feedback session.
 */
public class SessionSettings {
    private final int maxPrompts;

    public SessionSettings(int maxPrompts) {
        this.maxPrompts = maxPrompts;
    }

    /** The most feedback prompts in one session. */
    public int getMaxPrompts() {
        return maxPrompts;
    }
}
