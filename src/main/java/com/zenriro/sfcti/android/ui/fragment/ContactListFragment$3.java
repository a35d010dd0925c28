package com.zenriro.sfcti.android.ui.fragment;

import android.widget.SearchView;

class ContactListFragment$3 implements SearchView.OnQueryTextListener {
  final ContactListFragment fragment;
  ContactListFragment$3(ContactListFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Submitting only logs; filtering already follows each text change.
   */
  @Override public boolean onQueryTextSubmit(String s) {
    ContactListFragment.logger.debug(
      "onQueryTextSubmit {}", s);
    return false; // handled? do not use default action, false otherwise
  }

  @Override public boolean onQueryTextChange(String s) {
    ContactListFragment.logger.debug(
      "onQueryTextChange {}", s);
    // While the search view is collapsed, text changes leave the filter as it is. The loader is
    // still restarted with the current filter.
    if (fragment.searchMenuItem.isActionViewExpanded()) {
      // Only update the query filter while the search view is expanded
      fragment.filter = s;
    }
    fragment.getLoaderManager().restartLoader(
      18, null,
      fragment);
    return false; // handled? do not use default action, false otherwise
  }
}
