/*
 * Sets the sharedRepository field of a ShootingExecutionFragment. The constructor, or create which
 * only wraps it, stores a single provider. Each injectMembers call takes a value from that
 * provider and passes it to the static injectSharedRepository, which assigns the field directly.
 * That field must therefore be visible from within this package.
 */
package com.galvitro.ui.shooting;

import com.galvitro.di.repository.SharedRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShootingExecutionFragment_MembersInjector implements MembersInjector<ShootingExecutionFragment> {
  private final Provider<SharedRepository> sharedRepositoryProvider;

  public ShootingExecutionFragment_MembersInjector(
      Provider<SharedRepository> sharedRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
  }

  public static MembersInjector<ShootingExecutionFragment> create(
      Provider<SharedRepository> sharedRepositoryProvider) {
    return new ShootingExecutionFragment_MembersInjector(sharedRepositoryProvider);
  }

  @Override
  public void injectMembers(ShootingExecutionFragment instance) {
    injectSharedRepository(instance, sharedRepositoryProvider.get());
  }

  public static void injectSharedRepository(ShootingExecutionFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }
}
