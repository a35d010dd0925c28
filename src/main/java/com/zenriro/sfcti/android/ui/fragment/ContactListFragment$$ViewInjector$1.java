package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

class ContactListFragment$$ViewInjector$1 implements AdapterView.OnItemClickListener {
  final ContactListFragment$$ViewInjector injector;
  final ContactListFragment target;
  ContactListFragment$$ViewInjector$1(ContactListFragment$$ViewInjector injector, ContactListFragment target) {
    this.injector = injector;
    this.target = target;
  }

  /**
   * The position counts the header as 0; handleItemClick applies the offset.
   */
  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    target.handleItemClick(position);
  }
}
