package com.zenriro.sfcti.android.utils;

/**
 * Null-safe text checks.
 */
public final class TextUtils {

    /**
     * True for null or a zero-length text.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * True for null, a zero-length text or one made only of whitespace.
     */
    public static boolean isBlank(CharSequence text) {
        if (text != null) {
            for (int i = 0, length = text.length(); i < length; i++) {
                if (!Character.isWhitespace(text.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True if both are null or both are equal.
     */
    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Same as {@link #areEqual(String, String)}.
     */
    public static boolean isEqual(String a, String b) {
        return areEqual(a, b);
    }
}
