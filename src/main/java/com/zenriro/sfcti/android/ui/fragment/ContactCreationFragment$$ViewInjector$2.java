package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * A click on the name arrow toggles the extra name fields. The debouncing base class drops rapid
 * repeat clicks.
 */
class ContactCreationFragment$$ViewInjector$2 extends DebouncingOnClickListener {
    final ContactCreationFragment$$ViewInjector injector;
    final ContactCreationFragment target;

    ContactCreationFragment$$ViewInjector$2(ContactCreationFragment$$ViewInjector injector, ContactCreationFragment contactcreationfragment) {
        super();
        this.injector = injector;
        target = contactcreationfragment;
    }

    @Override
    public void doClick(View view) {
        target.expandOrCollapseContactNameData();
    }
}
