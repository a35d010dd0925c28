package com.zenriro.sfcti.android.utils;

import java.io.Closeable;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stream helpers.
 */
public final class IoUtils {

    private static final Logger logger = LoggerFactory.getLogger(IoUtils.class.getSimpleName());

    /**
     * Closes the stream if it is not null; a failure is only logged.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                logger.debug("closeQuietly {}", e.toString());
            }
        }
    }
}
