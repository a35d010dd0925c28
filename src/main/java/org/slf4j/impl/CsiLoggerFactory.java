package org.slf4j.impl;

import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.ILoggerFactory;

/**
 * Returns {@link CsiLogger} instances.
 * <p>
 * A {@link CsiLogger} instance is created the first time
 * it is referenced. That instance is kept in {@link #loggerMap} hashmap for
 * future references.
 */
public class CsiLoggerFactory implements ILoggerFactory {

    /**
     * Matches the Android Log tag length limit of 23 characters.
     */
    static final int TAG_MAX_LENGTH = 23;

    private final ConcurrentMap<String, CsiLogger> loggerMap = new ConcurrentHashMap<>();

    /**
     * Return an appropriate {@link CsiLogger} instance by name.
     */
    public CsiLogger getLogger(String name) {
        // ConcurrentHashMap rejects a null key, so a null name throws NullPointerException here.
        CsiLogger slf4jLogger = loggerMap.get(name);
        if (slf4jLogger == null) {
            CsiLogger newInstance = new CsiLogger(name);
            // Two threads may both build an instance, but putIfAbsent keeps only the first one
            // stored and both callers return it. Each name therefore maps to a single logger.
            slf4jLogger = loggerMap.putIfAbsent(name, newInstance);
            return slf4jLogger == null ? newInstance : slf4jLogger;
        }
        return slf4jLogger;
    }

    /**
     * Shortens a name longer than {@value #TAG_MAX_LENGTH} characters:
     * every dot-separated part except the last is reduced to its first
     * character followed by '*', and if the result is still too long it
     * is cut and ends with '*'.
     */
    private final String forceValidName(String name) {
        // A null name, or one of at most 23 characters, is returned unchanged. For example,
        // "com.example.foo.BarService" (26) becomes "c*.e*.f*.BarService" (19).
        if (name != null && name.length() > TAG_MAX_LENGTH) {

            StringTokenizer st = new StringTokenizer(name, ".");
            if (st.hasMoreTokens()) {
                StringBuilder sb = new StringBuilder();
                do {
                    String token = st.nextToken();
                    if (token.length() == 1) {
                        // one letter token ? Append it without dropping anything
                        sb.append(token).append('.');

                    } else {
                        if (st.hasMoreTokens()) {
                            // not last token ? Append the first char and drop the remaining
                            // ends with a '*' to indicate we're not really full name
                            sb.append(token.charAt(0)).append("*.");

                        } else {
                            // last token ? append all of it
                            sb.append(token);
                        }
                    }
                } while (st.hasMoreTokens());
                name = sb.toString();
            }

            // still above 23 characters ?
            if (name.length() > TAG_MAX_LENGTH) {
                // Keeps 22 characters plus '*', giving exactly 23.
                name = name.substring(0, TAG_MAX_LENGTH - 1) + '*';
            }
        }

        return name;
    }
}
