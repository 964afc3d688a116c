package com.lanviza.p;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the names that start with a prefix.
 */
public class PrefixFilter implements FilenameFilter {
    private final String prefix;

    public PrefixFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith(prefix);
    }
}
