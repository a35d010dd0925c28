package com.zenriro.sfcti.android.utils;

import android.database.Cursor;

/**
 * Compares the numeric keys of the current rows of two cursors.
 */
public class CursorLongComparator {

    private final Cursor left;
    private final Cursor right;
    private final int leftIndex;
    private final int rightIndex;

    public CursorLongComparator(Cursor left, Cursor right, String leftColumn, String rightColumn) {
        this.left = left;
        this.right = right;
        this.leftIndex = left.getColumnIndexOrThrow(leftColumn);
        this.rightIndex = right.getColumnIndexOrThrow(rightColumn);
    }

    /**
     * Negative, zero or positive as the left key is less than, equal to or greater than the right.
     */
    public int compare() {
        return Long.compare(left.getLong(leftIndex), right.getLong(rightIndex));
    }
}
