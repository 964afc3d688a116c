package com.drabeza.app.dlna.dmc.server;

/**
 * A node of the phone's media content tree: the file behind a served item.
 */
public class ContentNode {
    private final String fullPath;

    public ContentNode(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getFullPath() {
        return fullPath;
    }
}
