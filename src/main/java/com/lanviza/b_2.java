package com.lanviza;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The feedback bundles waiting for the user, by id.
 */
public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    private final ConcurrentHashMap<Integer, HashMap<String, Object>> bundles = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger();

    public static b_2 a() {
        return INSTANCE;
    }

    /** Keeps a bundle and returns its new id. */
    public Integer a(HashMap<String, Object> bundle) {
        Integer id = nextId.incrementAndGet();
        bundles.put(id, bundle);
        return id;
    }

    /** Drops a bundle. */
    public void b(Integer id) {
        if (id != null) {
            bundles.remove(id);
        }
    }

    /** The bundle with that id, or null. */
    public HashMap<String, Object> c(Integer id) {
        return bundles.get(id);
    }
}
