/*
 * A binder handed to bound clients, carrying a reference to the NotifyService that created it.
 */
package com.zenriro.sfcti.android.service;

import android.os.Binder;

public class NotifyService$ServiceBinder extends Binder {
    final NotifyService service;

    public NotifyService$ServiceBinder(NotifyService service) {
        super();
        this.service = service;
    }
}
