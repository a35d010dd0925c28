/*
 * Declares an empty checked exception type that callers must catch or declare.
 */
package com.zenriro.sfcti.android.exception;

public class InvalidDeviceIdException extends Exception
{
}
