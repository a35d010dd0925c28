/*
 * Offers one static method that always throws an unchecked RuntimeException with a fixed message.
 */
package com.zenriro.sfcti.android.exception;

public class ObfuscatedThrower
{
    public static void throwError()
    {
        throw new RuntimeException("Eat my pants");
    }
}
