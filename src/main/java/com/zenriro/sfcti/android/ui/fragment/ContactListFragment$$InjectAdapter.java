/*
 * A Dagger binding that lets the object graph both create a ContactListFragment and fill its
 * loaderFactory field. attach must run first: it resolves the LoaderFactory binding through the
 * Linker. getDependencies then reports that binding as a members-injection dependency. get builds
 * a fragment with the no-argument constructor and passes it to injectMembers, which assigns the
 * field from the resolved binding.
 */
package com.zenriro.sfcti.android.ui.fragment;

import com.zenriro.sfcti.android.loader.LoaderFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A per-class injector used to inject {@link com.zenriro.sfcti.android.ui.fragment.ContactListFragment}.
 */
public final class ContactListFragment$$InjectAdapter extends Binding<ContactListFragment> implements MembersInjector<ContactListFragment>, Provider<ContactListFragment> {
  private Binding<LoaderFactory> loaderFactoryBinding;

  public ContactListFragment$$InjectAdapter() {
    // The members/ key is the one under which members injection of this class is requested, and
    // false marks the binding as not a singleton.
    super("com.zenriro.sfcti.android.ui.fragment.ContactListFragment", "members/com.zenriro.sfcti.android.ui.fragment.ContactListFragment", false, ContactListFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    loaderFactoryBinding = (Binding<LoaderFactory>) linker.requestBinding("com.zenriro.sfcti.android.loader.LoaderFactory", ContactListFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(loaderFactoryBinding);
  }

  @Override
  public ContactListFragment get() {
    ContactListFragment result = new ContactListFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ContactListFragment object) {
    // This needs attach to have run, because until then loaderFactoryBinding is null.
    object.loaderFactory = loaderFactoryBinding.get();
  }

}
