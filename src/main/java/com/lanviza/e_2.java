package com.lanviza;

/**
 * Log tag of the feedback SDK.
 */
public class e_2 {
    public static final String a = "LanviZa";
}
