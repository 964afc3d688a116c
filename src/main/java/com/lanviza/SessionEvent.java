package com.lanviza;

import java.util.Map;

/**
 * An event of the session: its type and data.
 */
public class SessionEvent {
    private final int type;
    private final Map<String, Object> data;

    public SessionEvent(int type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
