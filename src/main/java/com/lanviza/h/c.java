package com.lanviza.h;

/**
 * Hears how a call to the feedback server ended: a(response) or a(error, message), then always
 * a().
 */
public interface c {
    void a();

    void a(String response);

    void a(Throwable error, String message);
}
