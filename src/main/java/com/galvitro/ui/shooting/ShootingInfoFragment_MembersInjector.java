/*
 * Sets the sharedRepository field of a ShootingInfoFragment. A single provider is held from
 * construction. On each injectMembers call it yields a value, and the static
 * injectSharedRepository writes that value straight into the fragment's package-visible field.
 */
package com.galvitro.ui.shooting;

import com.galvitro.di.repository.SharedRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShootingInfoFragment_MembersInjector implements MembersInjector<ShootingInfoFragment> {
  private final Provider<SharedRepository> sharedRepositoryProvider;

  public ShootingInfoFragment_MembersInjector(
      Provider<SharedRepository> sharedRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
  }

  public static MembersInjector<ShootingInfoFragment> create(
      Provider<SharedRepository> sharedRepositoryProvider) {
    return new ShootingInfoFragment_MembersInjector(sharedRepositoryProvider);
  }

  @Override
  public void injectMembers(ShootingInfoFragment instance) {
    injectSharedRepository(instance, sharedRepositoryProvider.get());
  }

  public static void injectSharedRepository(ShootingInfoFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }
}
