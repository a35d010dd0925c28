/*
 * Adapts SLF4J's Logger interface to Android logcat, and also to Crashlytics once Fabric is
 * initialized; markers are ignored through the base class. Each level's methods build the final
 * text in one of three ways: plain, formatted through SLF4J's MessageFormatter, or followed by a
 * newline and the throwable's stack trace. They then hand that text, with the matching
 * android.util.Log priority, to the private log method, which is where all output happens. The
 * is*Enabled checks ask Log.isLoggable, using the logger's own name as the tag.
 */
package org.slf4j.impl;

import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

public class CsiLogger extends MarkerIgnoringBase {
    private static final long serialVersionUID = -1227274521521287937L;

    /**
     * Package-private, so instances come from the package's factory. The name is stored in the
     * field inherited from the SLF4J base class and reused as the message prefix and the
     * Crashlytics tag.
     */
    CsiLogger(String name) {
        this.name = name;
    }

    public boolean isTraceEnabled() {
        return android.util.Log.isLoggable(this.name, android.util.Log.VERBOSE);
    }

    public void trace(String msg) {
        this.log(android.util.Log.VERBOSE, msg);
    }

    public void trace(String format, Object arg) {
        // A null second argument reuses the two-argument formatter. For example, "id={}" with arg
        // 7 yields "id=7".
        this.log(android.util.Log.VERBOSE, format(format, arg, null));
    }

    public void trace(String format, Object arg1, Object arg2) {
        this.log(android.util.Log.VERBOSE, format(format, arg1, arg2));
    }

    /**
     * Any number of arguments goes through arrayFormat instead, matching placeholders to array
     * elements in order.
     */
    public void trace(String format, Object... argArray) {
        this.log(android.util.Log.VERBOSE, format(format, argArray));
    }

    /**
     * The throwable's stack trace is appended to the message. It reaches Log as part of the text,
     * not as a separate Throwable argument.
     */
    public void trace(String msg, Throwable t) {
        this.log(android.util.Log.VERBOSE, msg + '\n' + android.util.Log.getStackTraceString(t));
    }

    public boolean isDebugEnabled() {
        return android.util.Log.isLoggable(this.name, android.util.Log.DEBUG);
    }

    public void debug(String msg) {
        this.log(android.util.Log.DEBUG, msg);
    }

    public void debug(String format, Object arg) {
        this.log(android.util.Log.DEBUG, format(format, arg, null));
    }

    public void debug(String format, Object arg1, Object arg2) {
        this.log(android.util.Log.DEBUG, format(format, arg1, arg2));
    }

    public void debug(String format, Object... argArray) {
        this.log(android.util.Log.DEBUG, format(format, argArray));
    }

    public void debug(String msg, Throwable t) {
        this.log(android.util.Log.DEBUG, msg + '\n' + android.util.Log.getStackTraceString(t));
    }

    public boolean isInfoEnabled() {
        return android.util.Log.isLoggable(this.name, android.util.Log.INFO);
    }

    public void info(String msg) {
        this.log(android.util.Log.INFO, msg);
    }

    public void info(String format, Object arg) {
        this.log(android.util.Log.INFO, format(format, arg, null));
    }

    public void info(String format, Object arg1, Object arg2) {
        this.log(android.util.Log.INFO, format(format, arg1, arg2));
    }

    public void info(String format, Object... argArray) {
        this.log(android.util.Log.INFO, format(format, argArray));
    }

    public void info(String msg, Throwable t) {
        this.log(android.util.Log.INFO, msg + '\n' + android.util.Log.getStackTraceString(t));
    }

    public boolean isWarnEnabled() {
        return android.util.Log.isLoggable(this.name, android.util.Log.WARN);
    }

    public void warn(String msg) {
        this.log(android.util.Log.WARN, msg);
    }

    public void warn(String format, Object arg) {
        this.log(android.util.Log.WARN, format(format, arg, null));
    }

    public void warn(String format, Object arg1, Object arg2) {
        this.log(android.util.Log.WARN, format(format, arg1, arg2));
    }

    public void warn(String format, Object... argArray) {
        this.log(android.util.Log.WARN, format(format, argArray));
    }

    public void warn(String msg, Throwable t) {
        this.log(android.util.Log.WARN, msg + '\n' + android.util.Log.getStackTraceString(t));
    }

    public boolean isErrorEnabled() {
        return android.util.Log.isLoggable(this.name, android.util.Log.ERROR);
    }

    public void error(String msg) {
        this.log(android.util.Log.ERROR, msg);
    }

    public void error(String format, Object arg) {
        this.log(android.util.Log.ERROR, format(format, arg, null));
    }

    public void error(String format, Object arg1, Object arg2) {
        this.log(android.util.Log.ERROR, format(format, arg1, arg2));
    }

    public void error(String format, Object... argArray) {
        this.log(android.util.Log.ERROR, format(format, argArray));
    }

    public void error(String msg, Throwable t) {
        this.log(android.util.Log.ERROR, msg + '\n' + android.util.Log.getStackTraceString(t));
    }

    /**
     * Only the formatted text is kept from the FormattingTuple; the other parts of the tuple are
     * not used.
     */
    private String format(String format, Object arg, Object arg2) {
        return MessageFormatter.format(format, arg, arg2).getMessage();
    }

    private String format(String format, Object[] argArray) {
        return MessageFormatter.arrayFormat(format, argArray).getMessage();
    }

    /**
     * The switch maps the five SLF4J levels to the matching Log call. All of them use the fixed
     * tag "sfcti" and prefix the logger name. For example, name "a.B" and msg "hi" become "a.B:
     * hi" at that tag.
     */
    private void log(int priority, String msg) {
        switch (priority) {
            case android.util.Log.ERROR:
                android.util.Log.e("sfcti", this.name + ": " + msg);
                break;
            case android.util.Log.WARN:
                android.util.Log.w("sfcti", this.name + ": " + msg);
                break;
            case android.util.Log.INFO:
                android.util.Log.i("sfcti", this.name + ": " + msg);
                break;
            case android.util.Log.DEBUG:
                android.util.Log.d("sfcti", this.name + ": " + msg);
                break;
            case android.util.Log.VERBOSE:
                android.util.Log.v("sfcti", this.name + ": " + msg);
                break;
            default:
                // Catches any other priority value and reports it through Log.wtf; the public
                // methods here pass only the five handled values.
                android.util.Log.wtf("sfcti", this.name + ": " + msg);
                break;
        }

        // The Crashlytics call runs only after Fabric is initialized. It receives the same
        // priority but the bare message, with the logger name passed as its tag rather than as a
        // prefix.
        if (io.fabric.sdk.android.Fabric.isInitialized()) {
            com.crashlytics.android.Crashlytics.log(priority, this.name, msg);
        }
    }
}
