package com.zenriro.sfcti.android.ui.fragment;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

/**
 * OK in the email editor saves the text exactly as typed, including empty. The row text view is
 * updated too.
 */
class SettingsFragment$8 implements DialogInterface.OnClickListener
{
  SettingsFragment$8( SettingsFragment fragment, TextView emailTextsTextView, EditText emailTextsEditText ) {
    this.fragment = fragment;
    this.emailTextsTextView = emailTextsTextView;
    this.emailTextsEditText = emailTextsEditText;
  }

  public void onClick( DialogInterface dialog, int which )
  {
    fragment.saveTemplate(emailTextsTextView, emailTextsEditText.getText().toString(), false);
  }

  final SettingsFragment fragment;
  final EditText emailTextsEditText;
  final TextView emailTextsTextView;
}
