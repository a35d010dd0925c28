package com.zenriro.sfcti.android.ui.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Routes a click on the contacts drawer item to contactMenuItemClick. The base class debounces
 * rapid repeats.
 */
class MainActivity$$ViewInjector$1 extends DebouncingOnClickListener {
   final MainActivity$$ViewInjector injector;
   final MainActivity activity;

   MainActivity$$ViewInjector$1(MainActivity$$ViewInjector injector, MainActivity activity) {
      super();
      this.injector = injector;
      this.activity = activity;
   }

   @Override
   public void doClick(View view) {
      this.activity.contactMenuItemClick();
   }
}
