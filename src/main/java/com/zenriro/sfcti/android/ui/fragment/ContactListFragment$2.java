package com.zenriro.sfcti.android.ui.fragment;

import android.view.MenuItem;

class ContactListFragment$2 implements MenuItem.OnActionExpandListener {
  final ContactListFragment fragment;
  ContactListFragment$2(ContactListFragment fragment) {
    this.fragment = fragment;
  }

  @Override public boolean onMenuItemActionExpand(MenuItem item) {
    return true;
  }

  /**
   * Closing the search clears the filter and reloads the full list; returning true lets the
   * collapse proceed.
   */
  @Override public boolean onMenuItemActionCollapse(MenuItem item) {
    ContactListFragment.logger.debug(
      "onCreateOptionsMenu collapsing searchview menu");
    fragment.filter = "";
    fragment.getLoaderManager().restartLoader(
      18, null,
      fragment);
    return true;
  }
}
