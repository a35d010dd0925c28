package com.zenriro.sfcti.android.api.http;

import java.io.IOException;

/**
 * Thrown when the HTTP client is closed and
 * processing cannot be finished.
 *
 */
public class HttpClosedException extends IOException {
    /**
     * Extends IOException, so handlers for IOException also catch it.
     */
    public HttpClosedException() {
    }

    public HttpClosedException(String message) {
        super(message);
    }
}
