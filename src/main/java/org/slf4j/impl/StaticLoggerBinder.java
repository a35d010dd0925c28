package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

/**
 * Found by slf4j-api at start-up; makes {@link CsiLoggerFactory} the logger factory.
 */
public class StaticLoggerBinder implements LoggerFactoryBinder {

    private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

    /**
     * The slf4j API version this binding is compiled for. Not final, so the compiler does not
     * inline it into slf4j-api.
     */
    public static String REQUESTED_API_VERSION = "1.6.99";

    private final ILoggerFactory loggerFactory = new CsiLoggerFactory();

    private StaticLoggerBinder() {
    }

    public static StaticLoggerBinder getSingleton() {
        return SINGLETON;
    }

    public ILoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    public String getLoggerFactoryClassStr() {
        return CsiLoggerFactory.class.getName();
    }
}
