/*
 * Binds MainActivity's drawer views to its fields and routes taps on the four drawer menu rows to
 * the activity's click methods. inject looks up each view by resource id through the Finder, casts
 * it to the field's type and assigns it, then attaches a listener to each menu row. reset nulls
 * the same eight fields, so the activity holds no views after unbinding. Each listener class keeps
 * a reference to the activity and forwards its click to a single activity method.
 */
package com.zenriro.sfcti.android.ui.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;
import butterknife.internal.DebouncingOnClickListener;

import com.zenriro.sfcti.android.R;

public class MainActivity$$ViewInjector<T extends MainActivity> implements Injector<T> {
   public MainActivity$$ViewInjector() {
   }

   @Override
   public void inject(final Finder finder, final T target, Object source) {
      // findRequiredView fails instead of returning null when the id is absent from the layout,
      // and the quoted text names the field in that failure message; castView then converts the
      // view to the field's declared type.
      target.drawerLayout = finder.castView(finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'"), R.id.drawer_layout, "field 'drawerLayout'");
      target.drawerContainer = finder.castView(finder.findRequiredView(source, R.id.drawer, "field 'mDrawerContainer'"), R.id.drawer, "field 'mDrawerContainer'");
      target.headerName = finder.castView(finder.findRequiredView(source, R.id.drawer_header_name, "field 'tvDrawerHeaderName'"), R.id.drawer_header_name, "field 'tvDrawerHeaderName'");
      target.headerEmail = finder.castView(finder.findRequiredView(source, R.id.drawer_header_email, "field 'tvDrawerHeaderEmail'"), R.id.drawer_header_email, "field 'tvDrawerHeaderEmail'");
      // The same looked-up view is both stored in the field and given the click listener, so the
      // view is looked up only once per row.
      View view = finder.findRequiredView(source, R.id.contacts_menu_item, "field 'llContactMenuItem' and method 'contactMenuItemClick'");
      target.contactsMenuItem = finder.castView(view, R.id.contacts_menu_item, "field 'llContactMenuItem'");
      // Passing target here is what lets the static listener class reach the activity's
      // package-visible click method without holding an implicit outer reference.
      view.setOnClickListener(new ContactsMenuItemClick(this, target));
      view = finder.findRequiredView(source, R.id.tasks_menu_item, "field 'llTasksMenuItem' and method 'taskMenuItemClick'");
      target.tasksMenuItem = finder.castView(view, R.id.tasks_menu_item, "field 'llTasksMenuItem'");
      view.setOnClickListener(new TasksMenuItemClick(this, target));
      view = finder.findRequiredView(source, R.id.history_menu_item, "field 'llHistoryMenuItem' and method 'historyMenuItemClick'");
      target.historyMenuItem = finder.castView(view, R.id.history_menu_item, "field 'llHistoryMenuItem'");
      view.setOnClickListener(new HistoryMenuItemClick(this, target));
      view = finder.findRequiredView(source, R.id.settings_menu_item, "field 'llSettingsMenuItem' and method 'settingsMenuItemClick'");
      target.settingsMenuItem = finder.castView(view, R.id.settings_menu_item, "field 'llSettingsMenuItem'");
      view.setOnClickListener(new SettingsMenuItemClick(this, target));
   }

   /**
    * Nulls exactly the fields inject assigns; the listeners already set on the views are left in
    * place.
    */
   public void reset(T target) {
      target.drawerLayout = null;
      target.drawerContainer = null;
      target.headerName = null;
      target.headerEmail = null;
      target.contactsMenuItem = null;
      target.tasksMenuItem = null;
      target.historyMenuItem = null;
      target.settingsMenuItem = null;
   }

   /**
    * Extending DebouncingOnClickListener means rapid repeat taps are suppressed before doClick
    * runs, so one quick double tap does not switch fragments twice.
    */
   private static class ContactsMenuItemClick extends DebouncingOnClickListener {
      final MainActivity$$ViewInjector injector;
      final MainActivity activity;

      ContactsMenuItemClick(MainActivity$$ViewInjector injector, MainActivity activity) {
         super();
         this.injector = injector;
         this.activity = activity;
      }

      @Override
      public void doClick(View view) {
         // The clicked view is ignored; the activity decides what to do from its own selected
         // position.
         this.activity.contactMenuItemClick();
      }
   }

   private static class TasksMenuItemClick extends DebouncingOnClickListener {
      final MainActivity$$ViewInjector injector;
      final MainActivity activity;

      TasksMenuItemClick(MainActivity$$ViewInjector injector, MainActivity activity) {
         super();
         this.injector = injector;
         this.activity = activity;
      }

      @Override
      public void doClick(View view) {
         this.activity.taskMenuItemClick();
      }
   }

   private static class HistoryMenuItemClick extends DebouncingOnClickListener {
      final MainActivity$$ViewInjector injector;
      final MainActivity activity;

      HistoryMenuItemClick(MainActivity$$ViewInjector injector, MainActivity activity) {
         super();
         this.injector = injector;
         this.activity = activity;
      }

      @Override
      public void doClick(View view) {
         this.activity.historyMenuItemClick();
      }
   }

   private static class SettingsMenuItemClick extends DebouncingOnClickListener {
      final MainActivity$$ViewInjector injector;
      final MainActivity activity;

      SettingsMenuItemClick(MainActivity$$ViewInjector injector, MainActivity activity) {
         super();
         this.injector = injector;
         this.activity = activity;
      }

      @Override
      public void doClick(View view) {
         this.activity.settingsMenuItemClick();
      }
   }
}
