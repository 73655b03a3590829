/*
 * Builds a SettingCameraFragment and fills five of its fields: the shared, storage, toast and
 * firebase repositories and a LocationManager. get() creates the fragment with its no-argument
 * constructor through newInstance. It then asks each stored provider for a value and hands it to
 * the matching static setter in SettingCameraFragment_MembersInjector, which keeps field
 * assignment in one place shared with member injection. create and the constructor only store the
 * providers, and nothing is resolved until get() is called.
 */
package com.galvitro.ui.settings;

import android.location.LocationManager;

import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.StorageRepository;
import com.galvitro.di.repository.ToastRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingCameraFragment_Factory implements Factory<SettingCameraFragment> {
  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<StorageRepository> storageRepositoryProvider;

  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  public SettingCameraFragment_Factory(Provider<SharedRepository> sharedRepositoryProvider,
      Provider<StorageRepository> storageRepositoryProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.storageRepositoryProvider = storageRepositoryProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
  }

  @Override
  public SettingCameraFragment get() {
    // Each call returns a new fragment and queries every provider again, so the providers alone
    // decide whether the values are shared between fragments or created anew.
    SettingCameraFragment instance = newInstance();
    SettingCameraFragment_MembersInjector.injectSharedRepository(instance, sharedRepositoryProvider.get());
    SettingCameraFragment_MembersInjector.injectStorageRepository(instance, storageRepositoryProvider.get());
    SettingCameraFragment_MembersInjector.injectLocationManager(instance, locationManagerProvider.get());
    SettingCameraFragment_MembersInjector.injectToastRepository(instance, toastRepositoryProvider.get());
    SettingCameraFragment_MembersInjector.injectFirebaseRepository(instance, firebaseRepositoryProvider.get());
    return instance;
  }

  public static SettingCameraFragment_Factory create(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<StorageRepository> storageRepositoryProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    return new SettingCameraFragment_Factory(sharedRepositoryProvider, storageRepositoryProvider, locationManagerProvider, toastRepositoryProvider, firebaseRepositoryProvider);
  }

  /**
   * This path calls the bare constructor without touching any provider, so a fragment returned
   * here has all five fields unset until something injects them.
   */
  public static SettingCameraFragment newInstance() {
    return new SettingCameraFragment();
  }
}
