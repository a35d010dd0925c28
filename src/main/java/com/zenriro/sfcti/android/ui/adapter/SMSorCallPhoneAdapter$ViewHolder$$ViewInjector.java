/*
 * Binds the two labels of an SMS-or-call phone row, phone_type and phone_number, to the holder and
 * clears them in reset. Both views are required and cast to TextView, so a layout lacking either
 * id, or holding another view type there, fails during inject.
 */
package com.zenriro.sfcti.android.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.zenriro.sfcti.android.R;

public class SMSorCallPhoneAdapter$ViewHolder$$ViewInjector<T extends SMSorCallPhoneAdapter$ViewHolder> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.castView(finder.findRequiredView(source, R.id.phone_type, "field 'tvPhoneType'"), R.id.phone_type, "field 'tvPhoneType'");
    target.typeView = (TextView) view;
    view = finder.castView(finder.findRequiredView(source, R.id.phone_number, "field 'tvNumber'"), R.id.phone_number, "field 'tvNumber'");
    target.numberView = (TextView) view;
  }

  @Override public void reset(T target) {
    target.typeView = null;
    target.numberView = null;
  }
}
