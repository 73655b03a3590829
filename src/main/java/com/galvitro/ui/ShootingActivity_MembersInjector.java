/*
 * Supplies a ShootingActivity with five repositories (shared, toast, Ble, Firebase and storage),
 * each from a Provider stored at construction. injectMembers calls each provider in that fixed
 * order and passes the result to the matching static setter. The setters are public, so code that
 * already holds instances can fill single fields without a Provider. The injector keeps no state
 * beyond the five providers, so one instance can serve many activities.
 */
package com.galvitro.ui;

import com.galvitro.di.repository.BleRepository;
import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.StorageRepository;
import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShootingActivity_MembersInjector implements MembersInjector<ShootingActivity> {
  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<BleRepository> bleRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  private final Provider<StorageRepository> storageRepositoryProvider;

  /**
   * Only stores the five provider references. No get() is called here, so building the injector
   * creates no repositories.
   */
  public ShootingActivity_MembersInjector(Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<BleRepository> bleRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<StorageRepository> storageRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.bleRepositoryProvider = bleRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
    this.storageRepositoryProvider = storageRepositoryProvider;
  }

  public static MembersInjector<ShootingActivity> create(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<BleRepository> bleRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<StorageRepository> storageRepositoryProvider) {
    // Static shortcut for the constructor, taking the providers in the same order.
    return new ShootingActivity_MembersInjector(sharedRepositoryProvider, toastRepositoryProvider, bleRepositoryProvider, firebaseRepositoryProvider, storageRepositoryProvider);
  }

  @Override
  public void injectMembers(ShootingActivity instance) {
    // Fields are written one at a time in this order. If a later provider's get() throws, the
    // fields set before it stay assigned and the remaining ones are left unchanged.
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectBleRepository(instance, bleRepositoryProvider.get());
    injectFirebaseRepository(instance, firebaseRepositoryProvider.get());
    injectStorageRepository(instance, storageRepositoryProvider.get());
  }

  public static void injectSharedRepository(ShootingActivity instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectToastRepository(ShootingActivity instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  public static void injectBleRepository(ShootingActivity instance,
      BleRepository bleRepository) {
    // Like the other setters, this is a plain assignment with no null check, so passing null
    // stores null.
    instance.bleRepository = bleRepository;
  }

  public static void injectFirebaseRepository(ShootingActivity instance,
      FirebaseRepository firebaseRepository) {
    instance.firebaseRepository = firebaseRepository;
  }

  public static void injectStorageRepository(ShootingActivity instance,
      StorageRepository storageRepository) {
    instance.storageRepository = storageRepository;
  }
}
