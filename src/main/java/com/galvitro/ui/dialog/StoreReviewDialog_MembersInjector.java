/*
 * Fills the sharedRepository field of a StoreReviewDialog. injectMembers resolves the provider
 * once per call and passes the result to the static setter. Callers holding a SharedRepository can
 * use that setter directly.
 */
package com.galvitro.ui.dialog;

import com.galvitro.di.repository.SharedRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StoreReviewDialog_MembersInjector implements MembersInjector<StoreReviewDialog> {
  private final Provider<SharedRepository> sharedRepositoryProvider;

  public StoreReviewDialog_MembersInjector(
      Provider<SharedRepository> sharedRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
  }

  public static MembersInjector<StoreReviewDialog> create(
      Provider<SharedRepository> sharedRepositoryProvider) {
    return new StoreReviewDialog_MembersInjector(sharedRepositoryProvider);
  }

  @Override
  public void injectMembers(StoreReviewDialog instance) {
    injectSharedRepository(instance, sharedRepositoryProvider.get());
  }

  public static void injectSharedRepository(StoreReviewDialog instance,
      SharedRepository sharedRepository) {
    // Assigns without checks, so the field needs package visibility. A second injection overwrites
    // the first.
    instance.sharedRepository = sharedRepository;
  }
}
