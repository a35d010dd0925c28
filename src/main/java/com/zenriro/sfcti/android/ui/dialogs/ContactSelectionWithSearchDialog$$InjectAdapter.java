/*
 * Dagger binding for ContactSelectionWithSearchDialog that supplies its LoaderFactory. attach
 * resolves the LoaderFactory binding through the linker, and getDependencies reports it as a
 * members-injection dependency. get and injectMembers then copy an instance into the dialog's
 * loaderFactory field. attach must run before get or injectMembers, because the binding field
 * stays null until then.
 */
package com.zenriro.sfcti.android.ui.dialogs;

import com.zenriro.sfcti.android.loader.LoaderFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates {@link ContactSelectionWithSearchDialog} instances and injects their fields.
 */
public final class ContactSelectionWithSearchDialog$$InjectAdapter extends Binding<ContactSelectionWithSearchDialog>
    implements Provider<ContactSelectionWithSearchDialog>, MembersInjector<ContactSelectionWithSearchDialog> {
  private Binding<LoaderFactory> loaderFactory;

  public ContactSelectionWithSearchDialog$$InjectAdapter() {
    // Registers under both the provider key and the members/ key; false marks the binding as not a
    // singleton.
    super("com.zenriro.sfcti.android.ui.dialogs.ContactSelectionWithSearchDialog", "members/com.zenriro.sfcti.android.ui.dialogs.ContactSelectionWithSearchDialog", false, ContactSelectionWithSearchDialog.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    loaderFactory = (Binding<LoaderFactory>) linker.requestBinding("com.zenriro.sfcti.android.loader.LoaderFactory", ContactSelectionWithSearchDialog.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(loaderFactory);
  }

  @Override public ContactSelectionWithSearchDialog get() {
    // Uses the public no-argument constructor, then fills the injected field.
    ContactSelectionWithSearchDialog result = new ContactSelectionWithSearchDialog();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ContactSelectionWithSearchDialog object) {
    // Each call asks the binding for an instance, so whether dialogs share one LoaderFactory
    // depends on how that type is bound.
    object.loaderFactory = loaderFactory.get();
  }
}
