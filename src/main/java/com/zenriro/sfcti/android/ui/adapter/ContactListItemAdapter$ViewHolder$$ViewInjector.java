/*
 * Binds a contact row's name, account and type-badge text views into a
 * ContactListItemAdapter$ViewHolder, and nulls them on reset. All three ids are required in the
 * layout passed to inject.
 */
package com.zenriro.sfcti.android.ui.adapter;

import butterknife.ButterKnife;

import com.zenriro.sfcti.android.R;

public class ContactListItemAdapter$ViewHolder$$ViewInjector<T extends ContactListItemAdapter$ViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.name = finder.castView(finder.findRequiredView(source, R.id.contact_name, "field 'tvName'"), R.id.contact_name, "field 'tvName'");
        target.account = finder.castView(finder.findRequiredView(source, R.id.account, "field 'tvAccount'"), R.id.account, "field 'tvAccount'");
        target.badge = finder.castView(finder.findRequiredView(source, R.id.contact_type_badge, "field 'tvBadge'"), R.id.contact_type_badge, "field 'tvBadge'");
    }

    /**
     * Drops the three view references set by inject.
     */
    @Override public void reset(T target) {
        target.name = null;
        target.account = null;
        target.badge = null;
    }
}
