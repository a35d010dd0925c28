package com.zenriro.sfcti.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenriro.sfcti.android.SfCTIApplication;

/**
 * Drawer open and close listener. Both events rebuild the options menu, and opening also hides the
 * keyboard and logs analytics.
 */
class MainActivity$2 extends ActionBarDrawerToggle {
   final MainActivity activity;

   MainActivity$2(MainActivity activity, Activity hostActivity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
      super(hostActivity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
      this.activity = activity;
   }

   @Override
   public void onDrawerClosed(View view) {
      super.onDrawerClosed(view);
      this.activity.supportInvalidateOptionsMenu();
   }

   @Override
   public void onDrawerOpened(View drawerView) {
      super.onDrawerOpened(drawerView);
      // Hides the keyboard so it does not stay over the open drawer.
      InputMethodManager imm = (InputMethodManager)this.activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(this.activity.findViewById(android.R.id.content).getWindowToken(), 0);
      this.activity.supportInvalidateOptionsMenu();
      SfCTIApplication.trackEventToAnalytics("main", "nav", this.activity.getApplicationContext());
   }
}
