package com.lanviza;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The feedback bundles waiting for the user, by id.
 */
public class FeedbackBundles {
    private static final FeedbackBundles INSTANCE = new FeedbackBundles();

    private final ConcurrentHashMap<Integer, HashMap<String, Object>> bundles = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger();

    public static FeedbackBundles getInstance() {
        return INSTANCE;
    }

    /** Keeps a bundle and returns its new id. */
    public Integer add(HashMap<String, Object> bundle) {
        Integer id = nextId.incrementAndGet();
        bundles.put(id, bundle);
        return id;
    }

    /** Drops a bundle. */
    public void remove(Integer id) {
        if (id != null) {
            bundles.remove(id);
        }
    }

    /** The bundle with that id, or null. */
    public HashMap<String, Object> get(Integer id) {
        return bundles.get(id);
    }
}
