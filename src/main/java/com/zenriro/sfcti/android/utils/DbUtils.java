package com.zenriro.sfcti.android.utils;

import java.util.List;

/**
 * SQL selection helpers.
 */
public final class DbUtils {

    /**
     * Appends "column IN (?,?,...)" with one placeholder per id in [from, to) to the selection and
     * returns those ids as its arguments.
     */
    public static String[] appendInSelection(String column, StringBuilder selection, List<String> ids, int from, int to) {
        String[] args = new String[to - from];
        selection.append(column).append(" IN (");
        for (int i = from; i < to; i++) {
            selection.append(i == from ? "?" : ",?");
            args[i - from] = ids.get(i);
        }
        selection.append(')');
        return args;
    }
}
