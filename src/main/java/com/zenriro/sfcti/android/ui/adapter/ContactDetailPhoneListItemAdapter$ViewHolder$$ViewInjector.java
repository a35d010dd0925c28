/*
 * Binds the label and number text views of a contact's phone row into a
 * ContactDetailPhoneListItemAdapter$ViewHolder, and nulls them on reset. Both ids must exist in
 * the inflated layout for inject to succeed.
 */
package com.zenriro.sfcti.android.ui.adapter;

import butterknife.ButterKnife;

import com.zenriro.sfcti.android.R;

public class ContactDetailPhoneListItemAdapter$ViewHolder$$ViewInjector<T extends ContactDetailPhoneListItemAdapter$ViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.phoneLabel = finder.castView(finder.findRequiredView(source, R.id.contact_phone_Label, "field 'tvPhoneLabel'"), R.id.contact_phone_Label, "field 'tvPhoneLabel'");
        target.phone = finder.castView(finder.findRequiredView(source, R.id.contact_phone, "field 'tvPhone'"), R.id.contact_phone, "field 'tvPhone'");
    }

    /**
     * Releases both view references that inject set.
     */
    @Override public void reset(T target) {
        target.phoneLabel = null;
        target.phone = null;
    }
}
