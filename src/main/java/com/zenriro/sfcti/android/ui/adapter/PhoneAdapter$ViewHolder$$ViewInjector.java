/*
 * Binds a phone row's type label, number label and SMS icon to the holder by id, and clears them
 * in reset. Each view is required, so a missing id fails inject, and the casts fail if phone_type
 * or phone_number is not a TextView or ivSendSms is not an ImageView.
 */
package com.zenriro.sfcti.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.zenriro.sfcti.android.R;

public class PhoneAdapter$ViewHolder$$ViewInjector<T extends PhoneAdapter$ViewHolder> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.castView(finder.findRequiredView(source, R.id.phone_type, "field 'tvPhoneType'"), R.id.phone_type, "field 'tvPhoneType'");
    target.typeView = (TextView) view;
    view = finder.castView(finder.findRequiredView(source, R.id.phone_number, "field 'tvNumber'"), R.id.phone_number, "field 'tvNumber'");
    target.numberView = (TextView) view;
    view = finder.castView(finder.findRequiredView(source, R.id.ivSendSms, "field 'ivSendSms'"), R.id.ivSendSms, "field 'ivSendSms'");
    target.sendSmsView = (ImageView) view;
  }

  @Override public void reset(T target) {
    target.typeView = null;
    target.numberView = null;
    target.sendSmsView = null;
  }
}
