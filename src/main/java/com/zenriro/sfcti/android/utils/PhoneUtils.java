package com.zenriro.sfcti.android.utils;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

/**
 * Phone number checks and comparison.
 */
public final class PhoneUtils {

    /**
     * Strips formatting: "+1 (555) 123-4567" gives "+15551234567". Letters become keypad digits.
     */
    public static String normalizeNumber(String number) {
        return PhoneNumberUtils.normalizeNumber(number);
    }

    /**
     * Compares like PhoneNumberUtils.compare: formatting is ignored and, unless the device is set
     * up for strict comparison, the numbers match when their trailing digits agree.
     */
    public static boolean numbersMatch(Context context, String a, String b) {
        return PhoneNumberUtils.compare(context, a, b);
    }

    /**
     * True if the number holds at least one of digits, '+', '*' and '#', and otherwise only the
     * formatting characters space, '-', '.', '/', '(' and ')'.
     */
    public static boolean isDialable(String number) {
        if (number == null) {
            return false;
        }
        boolean dialable = false;
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if ("0123456789+*#".indexOf(c) >= 0) {
                dialable = true;
            } else if (" -./()".indexOf(c) < 0) {
                return false;
            }
        }
        return dialable;
    }

    /**
     * True for a dialable number. The call log's negative placeholders for unknown, private and
     * pay phone numbers ("-1", "-2", "-3") are not valid.
     */
    public static boolean isValidNumber(String number) {
        return number != null && !number.startsWith("-") && isDialable(number);
    }
}
