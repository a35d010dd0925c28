package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.zenriro.sfcti.android.R;

public class ContactListFragment$$ViewInjector<T extends ContactListFragment> implements Injector<T> {
  @Override public void inject(Finder finder, T target, Object source) {
    View view;
    // Fails with this description when the layout has no contacts_list view. Both list listeners
    // are bound here rather than in the fragment.
    view = finder.findRequiredView(source, R.id.contacts_list, "field 'contactsView', method 'onContactListItemClick', and method 'onContactListItemLongClick'");
    target.contactsView = finder.castView(view, R.id.contacts_list, "field 'contactsView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new ContactListFragment$$ViewInjector$1(this, target));
    ((AdapterView<?>) view).setOnItemLongClickListener(
      new ContactListFragment$$ViewInjector$2(this, target, finder));
  }

  /**
   * Only the field is cleared; the listeners stay attached to the view.
   */
  @Override public void reset(T target) {
    target.contactsView = null;
  }
}
