/*
 * Binds the contact-delete text view for the edit-contact fragment. inject runs the parent binding
 * first, then stores the required view in tvContactDelete and routes its clicks to deleteContact.
 * reset clears the parent bindings and then this field.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

import com.zenriro.sfcti.android.R;

public class ContactEditFragment$$ViewInjector<T extends ContactEditFragment> extends ContactCreationFragment$$ViewInjector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    super.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.contact_delete_textview, "field 'tvContactDelete' and method 'deleteContact'");
    target.tvContactDelete = finder.castView(view, R.id.contact_delete_textview, "field 'tvContactDelete'");
    // The debouncing listener ignores quick repeat taps, so a burst of clicks calls deleteContact
    // only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.deleteContact();
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);
    target.tvContactDelete = null;
  }
}
