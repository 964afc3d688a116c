package com.lanviza.k;

/**
 * Makes feedback server clients.
 */
public class ApiClientFactory {
    public ApiClient create(String endpoint) {
        return new ApiClient(endpoint);
    }
}
