package com.lanviza.k;

/**
 * Makes feedback server clients.
 */
public class e {
    public d a(String endpoint) {
        return new d(endpoint);
    }
}
