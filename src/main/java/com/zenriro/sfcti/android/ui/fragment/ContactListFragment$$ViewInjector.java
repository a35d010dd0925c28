/*
 * Butter Knife view binder for ContactListFragment. inject finds the contacts_list view in the
 * given source and stores it as contactsView. It routes item clicks to the fragment's
 * handleItemClick and long clicks to handleItemLongClick through two small listener classes. Each
 * listener keeps a reference to the fragment, so events reach it for as long as the list view
 * keeps the listeners registered. reset only clears the view field.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.zenriro.sfcti.android.R;

public class ContactListFragment$$ViewInjector<T extends ContactListFragment> implements Injector<T> {
  @Override public void inject(Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with this description if the layout has no contacts_list, so the
    // field and both listeners all depend on that one view.
    view = finder.findRequiredView(source, R.id.contacts_list, "field 'contactsView', method 'onContactListItemClick', and method 'onContactListItemLongClick'");
    target.contactsView = finder.castView(view, R.id.contacts_list, "field 'contactsView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new ContactItemClick(this, target));
    ((AdapterView<?>) view).setOnItemLongClickListener(
      new ContactItemLongClick(this, target, finder));
  }

  @Override public void reset(T target) {
    // Only the field is cleared; the listeners installed by inject stay attached to the list view.
    target.contactsView = null;
  }

  private static class ContactItemClick implements AdapterView.OnItemClickListener {
    final ContactListFragment$$ViewInjector injector;
    final ContactListFragment target;
    ContactItemClick(ContactListFragment$$ViewInjector injector, ContactListFragment target) {
      this.injector = injector;
      this.target = target;
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The raw list position is passed on, so row 0 is the list header, not the first contact.
      target.handleItemClick(position);
    }
  }

  private static class ContactItemLongClick implements AdapterView.OnItemLongClickListener {
    final ContactListFragment$$ViewInjector injector;
    final ContactListFragment target;
    final Finder finder;
    ContactItemLongClick(ContactListFragment$$ViewInjector injector, ContactListFragment target, Finder finder) {
      this.injector = injector;
      this.target = target;
      this.finder = finder;
    }

    @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      // castParam turns the parent AdapterView into the ListView parameter of the fragment's
      // method, with the listener and method named for its error message. The fragment's boolean
      // result becomes this listener's answer to whether the long click was consumed.
      return target.handleItemLongClick(position, (ListView) finder.castParam(parent, "onItemLongClick", 0, "onContactListItemLongClick", 1));
    }
  }
}
