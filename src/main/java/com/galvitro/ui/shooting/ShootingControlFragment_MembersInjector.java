/*
 * Fills the sharedRepository and toastRepository fields of a ShootingControlFragment through
 * Dagger's MembersInjector contract. The two providers are stored once, by the constructor or by
 * create, which only wraps them. Each injectMembers call asks every provider for a value and hands
 * it to the matching static setter, which writes the fragment field directly. The shared
 * repository is always assigned before the toast repository.
 */
package com.galvitro.ui.shooting;

import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShootingControlFragment_MembersInjector implements MembersInjector<ShootingControlFragment> {
  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  public ShootingControlFragment_MembersInjector(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
  }

  public static MembersInjector<ShootingControlFragment> create(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider) {
    return new ShootingControlFragment_MembersInjector(sharedRepositoryProvider, toastRepositoryProvider);
  }

  @Override
  public void injectMembers(ShootingControlFragment instance) {
    // Each call asks the provider again, so whether two fragments get the same repository object
    // depends on the provider's scope, not on this injector.
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
  }

  public static void injectSharedRepository(ShootingControlFragment instance,
      SharedRepository sharedRepository) {
    // Writes the field straight onto the fragment, so the field must be visible from this package;
    // the setter can also be called alone to set just this dependency.
    instance.sharedRepository = sharedRepository;
  }

  public static void injectToastRepository(ShootingControlFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }
}
