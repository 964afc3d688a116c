package com.drabeza.app.dlna.dmc.server;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The phone's media content tree: the items its media server serves, by object id.
 */
public class ContentTree {
    private static final ConcurrentHashMap<String, ContentNode> NODES = new ConcurrentHashMap<>();

    /** Called by the phone's media server for each item it serves. */
    public static void addNode(String id, ContentNode node) {
        NODES.put(id, node);
    }

    /** The node for an id, or null when the tree has none. */
    public static ContentNode getNode(String id) {
        return NODES.get(id);
    }
}
