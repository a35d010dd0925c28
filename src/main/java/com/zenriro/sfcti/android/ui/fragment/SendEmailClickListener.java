/*
 * Click listener for the email field. It casts the clicked view to TextView through the
 * ButterKnife finder, which reports a wrong type using the given method and parameter names, and
 * passes it to sendEmail. Its debouncing base suppresses rapid repeat clicks.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

class SendEmailClickListener extends DebouncingOnClickListener {

  private final ContactDetailFragment target;
  private final ButterKnife.Finder finder;

  SendEmailClickListener(ContactDetailFragment target, ButterKnife.Finder finder)
  {
    super();
    this.target = target;
    this.finder = finder;
  }

  @Override
  public void doClick(View view)
  {
    target.sendEmail((TextView)finder.castParam(view, "doClick", 0, "sendEmail", 0));
  }
}
