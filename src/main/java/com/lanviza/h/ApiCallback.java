package com.lanviza.h;

/**
 * Hears how a call to the feedback server ended: onSuccess(response) or onFailure(error,
 * message), then always onComplete().
 */
public interface ApiCallback {
    void onComplete();

    void onSuccess(String response);

    void onFailure(Throwable error, String message);
}
