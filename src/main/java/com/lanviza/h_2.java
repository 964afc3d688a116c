package com.lanviza;

import java.util.Map;

/**
 * An event of the session: its type and data.
 */
public class h_2 {
    private final int type;
    private final Map<String, Object> data;

    public h_2(int type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }

    public int a() {
        return type;
    }

    public Map<String, Object> b() {
        return data;
    }
}
