package com.zenriro.sfcti.android.utils;

import android.database.Cursor;

import java.util.Iterator;

/**
 * Like android.database.CursorJoiner, but for cursors sorted ascending on a numeric key. Each step
 * moves the cursors so that both point at the rows the returned result refers to.
 */
public class CursorIdJoiner implements Iterable<CursorIdJoiner$Result>, Iterator<CursorIdJoiner$Result> {

    private final Cursor left;
    private final Cursor right;
    private final CursorLongComparator comparator;
    /**
     * The last result, null before the first step.
     */
    private CursorIdJoiner$Result result;

    public CursorIdJoiner(Cursor left, Cursor right, CursorLongComparator comparator) {
        this.left = left;
        this.right = right;
        this.comparator = comparator;
        left.moveToFirst();
        right.moveToFirst();
    }

    @Override
    public Iterator<CursorIdJoiner$Result> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        if (result == null) {
            return !left.isAfterLast() || !right.isAfterLast();
        }
        switch (result) {
            case BOTH:
                return !left.isLast() || !right.isLast();
            case LEFT:
                return !left.isLast() || !right.isAfterLast();
            default:
                return !left.isAfterLast() || !right.isLast();
        }
    }

    @Override
    public CursorIdJoiner$Result next() {
        if (!hasNext()) {
            throw new IllegalStateException("next() called when hasNext() is false");
        }
        // The rows used by the last result are consumed first.
        if (result != null) {
            switch (result) {
                case BOTH:
                    left.moveToNext();
                    right.moveToNext();
                    break;
                case LEFT:
                    left.moveToNext();
                    break;
                default:
                    right.moveToNext();
                    break;
            }
        }
        boolean hasLeft = !left.isAfterLast();
        boolean hasRight = !right.isAfterLast();
        if (hasLeft && hasRight) {
            int c = comparator.compare();
            result = c < 0 ? CursorIdJoiner$Result.LEFT : c > 0 ? CursorIdJoiner$Result.RIGHT : CursorIdJoiner$Result.BOTH;
        } else {
            result = hasLeft ? CursorIdJoiner$Result.LEFT : CursorIdJoiner$Result.RIGHT;
        }
        return result;
    }
}
