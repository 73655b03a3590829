/*
 * Fills a BracketListFragment's sharedRepository field from a Provider. The constructor, or the
 * static create, keeps the provider; injectMembers pulls one SharedRepository per call and passes
 * it to the static setter.
 */
package com.galvitro.ui.shooting.bracket;

import com.galvitro.di.repository.SharedRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BracketListFragment_MembersInjector implements MembersInjector<BracketListFragment> {
  private final Provider<SharedRepository> sharedRepositoryProvider;

  public BracketListFragment_MembersInjector(Provider<SharedRepository> sharedRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
  }

  public static MembersInjector<BracketListFragment> create(
      Provider<SharedRepository> sharedRepositoryProvider) {
    return new BracketListFragment_MembersInjector(sharedRepositoryProvider);
  }

  @Override
  public void injectMembers(BracketListFragment instance) {
    // get() runs on every injection. Whether separate fragments receive the same repository
    // therefore depends on how the provider is scoped.
    injectSharedRepository(instance, sharedRepositoryProvider.get());
  }

  public static void injectSharedRepository(BracketListFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }
}
