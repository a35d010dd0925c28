package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * A click on the phone-list arrow toggles the extra phone fields. Rapid repeat clicks are dropped
 * by the debouncing base class.
 */
class ContactCreationFragment$$ViewInjector$3 extends DebouncingOnClickListener {
    final ContactCreationFragment$$ViewInjector injector;
    final ContactCreationFragment target;

    ContactCreationFragment$$ViewInjector$3(ContactCreationFragment$$ViewInjector injector, ContactCreationFragment contactcreationfragment) {
        super();
        this.injector = injector;
        target = contactcreationfragment;
    }

    @Override
    public void doClick(View view) {
        target.expandOrCollapsePhoneList();
    }
}
