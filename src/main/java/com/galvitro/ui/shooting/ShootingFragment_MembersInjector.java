/*
 * Fills four fields of a ShootingFragment: the shared, toast, progress and Firebase repositories.
 * The constructor stores one provider for each, and create does nothing but call that constructor.
 * Each injectMembers call requests one value from every provider, in that fixed order, and routes
 * it through the matching static setter. Each setter writes a package-visible field of the
 * fragment directly, so any one dependency can also be set on its own.
 */
package com.galvitro.ui.shooting;

import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.ProgressRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShootingFragment_MembersInjector implements MembersInjector<ShootingFragment> {
  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<ProgressRepository> progressRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  public ShootingFragment_MembersInjector(Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.progressRepositoryProvider = progressRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
  }

  public static MembersInjector<ShootingFragment> create(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    return new ShootingFragment_MembersInjector(sharedRepositoryProvider, toastRepositoryProvider, progressRepositoryProvider, firebaseRepositoryProvider);
  }

  @Override
  public void injectMembers(ShootingFragment instance) {
    // If a provider throws partway through, the fields before it are already assigned and the
    // fields after it stay untouched, leaving the fragment partly injected.
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectProgressRepository(instance, progressRepositoryProvider.get());
    injectFirebaseRepository(instance, firebaseRepositoryProvider.get());
  }

  public static void injectSharedRepository(ShootingFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectToastRepository(ShootingFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  public static void injectProgressRepository(ShootingFragment instance,
      ProgressRepository progressRepository) {
    instance.progressRepository = progressRepository;
  }

  public static void injectFirebaseRepository(ShootingFragment instance,
      FirebaseRepository firebaseRepository) {
    instance.firebaseRepository = firebaseRepository;
  }
}
