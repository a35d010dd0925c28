package com.zenriro.sfcti.android.ui.fragment;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

/**
 * OK in the SMS editor saves the text exactly as typed, including empty. The row text view is
 * updated too.
 */
class SettingsFragment$5 implements DialogInterface.OnClickListener
{
  SettingsFragment$5( SettingsFragment fragment, TextView smsTextsTextView, EditText smsTextsEditText ) {
    this.fragment = fragment;
    this.smsTextsTextView = smsTextsTextView;
    this.smsTextsEditText = smsTextsEditText;
  }

  public void onClick( DialogInterface dialog, int which )
  {
    fragment.saveTemplate(smsTextsTextView, smsTextsEditText.getText().toString(), true);
  }

  final SettingsFragment fragment;
  final EditText smsTextsEditText;
  final TextView smsTextsTextView;
}
