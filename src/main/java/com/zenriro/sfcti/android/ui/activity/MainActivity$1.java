package com.zenriro.sfcti.android.ui.activity;

import android.support.v4.app.FragmentManager;

class MainActivity$1 implements FragmentManager.OnBackStackChangedListener {
   final MainActivity activity;

   MainActivity$1(MainActivity activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onBackStackChanged() {
      int stackEntries = this.activity.getSupportFragmentManager().getBackStackEntryCount();
      // The drawer indicator shows only when the back stack is empty. Any pushed fragment switches
      // home to up.
      this.activity.drawerToggle.setDrawerIndicatorEnabled(stackEntries == 0);
   }
}
