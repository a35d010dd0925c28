package com.zenriro.sfcti.android.utils;

/**
 * A step of {@link CursorIdJoiner}: the key is only in the left cursor, only in the right one, or
 * in both.
 */
public enum CursorIdJoiner$Result {LEFT, RIGHT, BOTH}
