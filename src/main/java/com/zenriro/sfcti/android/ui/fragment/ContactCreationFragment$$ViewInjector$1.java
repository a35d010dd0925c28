package com.zenriro.sfcti.android.ui.fragment;

import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.ButterKnife;

/**
 * Forwards every switch change to changeContactType. The isChecked argument is not passed on; the
 * switch's own state is read instead. The button is cast to Switch first.
 */
class ContactCreationFragment$$ViewInjector$1 implements CompoundButton.OnCheckedChangeListener {
    final ContactCreationFragment$$ViewInjector injector;
    final ContactCreationFragment target;
    final ButterKnife.Finder finder;

    ContactCreationFragment$$ViewInjector$1(ContactCreationFragment$$ViewInjector injector, ContactCreationFragment contactcreationfragment, ButterKnife.Finder finder) {
        super();
        this.injector = injector;
        target = contactcreationfragment;
        this.finder = finder;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.changeContactType((Switch)finder.castParam(button, "onCheckedChanged", 0, "changeContactType", 0));
    }
}
