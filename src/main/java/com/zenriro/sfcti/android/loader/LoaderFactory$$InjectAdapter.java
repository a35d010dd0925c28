/*
 * Lets Dagger build LoaderFactory. attach resolves the database and Context bindings from the
 * linker, and getDependencies reports both as member-injection needs. get creates the factory with
 * its no-argument constructor and fills both fields through injectMembers. attach must run before
 * get or injectMembers, since the binding fields are null until then.
 */
package com.zenriro.sfcti.android.loader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates and injects LoaderFactory
 */
public final class LoaderFactory$$InjectAdapter extends Binding<LoaderFactory> implements MembersInjector<LoaderFactory>, Provider<LoaderFactory> {
  private Binding<SQLiteDatabase> databaseBinding;
  private Binding<Context> contextBinding;

  public LoaderFactory$$InjectAdapter() {
    // The value true marks the binding as a singleton, in line with the class's annotation.
    super("com.zenriro.sfcti.android.loader.LoaderFactory", "members/com.zenriro.sfcti.android.loader.LoaderFactory", true, LoaderFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    databaseBinding = (Binding<SQLiteDatabase>) linker.requestBinding("android.database.sqlite.SQLiteDatabase", LoaderFactory.class, getClass().getClassLoader());
    contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", LoaderFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go into the members set and none into the first set, because the factory's constructor
    // takes no arguments.
    injectMembersBindings.add(databaseBinding);
    injectMembersBindings.add(contextBinding);
  }

  @Override
  public LoaderFactory get() {
    LoaderFactory result = new LoaderFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LoaderFactory object) {
    object.db = databaseBinding.get();
    object.context = contextBinding.get();
  }
}
