package com.zenriro.sfcti.android.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zenriro.sfcti.android.loader.LoaderFactory.Groups;
import com.zenriro.sfcti.android.ui.custom.ContactListMultiSelectSpinner.OnRadioGroupCheckedChangeListener;

/**
 * Reloads the contact list and stores the selected groups when the spinner selection changes.
 */
class ContactListFragment$1 implements OnRadioGroupCheckedChangeListener {
  final ContactListFragment fragment;
  final Activity activity;
  ContactListFragment$1(ContactListFragment fragment, Activity activity) {
    this.fragment = fragment;
    this.activity = activity;
  }

  /**
   * Groups are assigned before reloadContacts so the restarted loader sees the new selection. The
   * ordinals saved here are read back in onCreate, where 0 means All and 1 means Mines; apply
   * writes asynchronously.
   */
  @Override public void onGroupsChanged(Groups contacts, Groups leads) {
    ContactListFragment.logger.debug("onRadioGroupCheckedChange: {} {}", contacts,leads);
    fragment.contactGroups = contacts;
    fragment.leadGroups = leads;
    fragment.reloadContacts();
    SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
    editor.putInt(ContactListFragment.contactTypePrefKey, contacts.ordinal());
    editor.putInt(ContactListFragment.leadTypePrefKey, leads.ordinal());
    editor.apply();
  }
}
