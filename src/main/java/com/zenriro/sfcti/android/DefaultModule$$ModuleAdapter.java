package com.zenriro.sfcti.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

/**
 * Dagger adapter for {@link DefaultModule}. Injectable types are keys, so TaskGridFragment is
 * listed here by name.
 */
public final class DefaultModule$$ModuleAdapter extends ModuleAdapter<DefaultModule> {
  private static final String[] INJECTS = {
      "members/com.zenriro.sfcti.android.ui.fragment.ContactListFragment",
      "members/com.zenriro.sfcti.android.ui.dialogs.ContactSelectionWithSearchDialog",
      "members/com.zenriro.sfcti.android.ui.fragment.TaskGridFragment"};

  public DefaultModule$$ModuleAdapter() {
    // Not overriding, no includes, complete and not a library: the @Module defaults.
    super(DefaultModule.class, INJECTS, new Class<?>[0], false, new Class<?>[0], true, false);
  }

  /**
   * The keys are fully qualified type names and must equal the keys LoaderFactory requests.
   * Neither binding is a singleton (false), so the database is read from the application on
   * every request.
   */
  @Override
  public void getBindings(BindingsGroup bindings, final DefaultModule module) {
    bindings.contributeProvidesBinding("android.content.Context",
        new ProvidesBinding<Context>("android.content.Context", false, "com.zenriro.sfcti.android.DefaultModule", "provideContext") {
          @Override
          public Context get() {
            return module.provideContext();
          }
        });
    bindings.contributeProvidesBinding("android.database.sqlite.SQLiteDatabase",
        new ProvidesBinding<SQLiteDatabase>("android.database.sqlite.SQLiteDatabase", false, "com.zenriro.sfcti.android.DefaultModule", "provideDatabase") {
          @Override
          public SQLiteDatabase get() {
            return module.provideDatabase();
          }
        });
  }
}
