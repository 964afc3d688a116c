package com.lanviza.p;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the names that start with a prefix.
 */
public class k implements FilenameFilter {
    private final String prefix;

    public k(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith(prefix);
    }
}
