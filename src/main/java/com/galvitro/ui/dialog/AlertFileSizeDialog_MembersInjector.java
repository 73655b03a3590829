/*
 * Sets the sharedRepository field of an AlertFileSizeDialog from a Provider. injectMembers pulls
 * one value per call and passes it to the static setter, which can also be called directly with a
 * value already at hand.
 */
package com.galvitro.ui.dialog;

import com.galvitro.di.repository.SharedRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AlertFileSizeDialog_MembersInjector implements MembersInjector<AlertFileSizeDialog> {
  private final Provider<SharedRepository> sharedRepositoryProvider;

  public AlertFileSizeDialog_MembersInjector(
      Provider<SharedRepository> sharedRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
  }

  public static MembersInjector<AlertFileSizeDialog> create(
      Provider<SharedRepository> sharedRepositoryProvider) {
    return new AlertFileSizeDialog_MembersInjector(sharedRepositoryProvider);
  }

  @Override
  public void injectMembers(AlertFileSizeDialog instance) {
    injectSharedRepository(instance, sharedRepositoryProvider.get());
  }

  public static void injectSharedRepository(AlertFileSizeDialog instance,
      SharedRepository sharedRepository) {
    // Plain field write with no null check, which requires the field to be visible from this
    // package. Injecting twice replaces the earlier value.
    instance.sharedRepository = sharedRepository;
  }
}
