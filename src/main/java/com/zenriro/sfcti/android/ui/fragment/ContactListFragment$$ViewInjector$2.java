package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife.Finder;

class ContactListFragment$$ViewInjector$2 implements AdapterView.OnItemLongClickListener {
  final ContactListFragment$$ViewInjector injector;
  final ContactListFragment target;
  final Finder finder;
  ContactListFragment$$ViewInjector$2(ContactListFragment$$ViewInjector injector, ContactListFragment target, Finder finder) {
    this.injector = injector;
    this.target = target;
    this.finder = finder;
  }

  @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    // castParam casts the AdapterView to ListView and names both methods in the error if that
    // fails. The returned boolean decides whether the long click is consumed.
    return target.handleItemLongClick(position, (ListView) finder.castParam(parent, "onItemLongClick", 0, "onContactListItemLongClick", 1));
  }
}
