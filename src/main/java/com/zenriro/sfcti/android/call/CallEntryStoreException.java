/*
 * Checked failure of the call entry store, usually wrapping the underlying IOException.
 */
package com.zenriro.sfcti.android.call;

public class CallEntryStoreException extends Exception {

    public CallEntryStoreException() {

    }

    public CallEntryStoreException(Throwable throwable) {
        super(throwable);
    }
}
