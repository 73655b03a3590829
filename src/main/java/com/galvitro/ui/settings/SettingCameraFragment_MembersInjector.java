/*
 * Fills five fields of an existing SettingCameraFragment through Dagger's MembersInjector
 * contract: the shared, storage, toast and firebase repositories plus the Android LocationManager.
 * The constructor or create keeps one provider per field. injectMembers asks each provider in a
 * fixed order and passes the value to a static setter that writes the field directly.
 * SettingCameraFragment_Factory reuses these static setters after building the fragment, so a
 * change to a field's name or type made here serves both paths.
 */
package com.galvitro.ui.settings;

import android.location.LocationManager;

import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.StorageRepository;
import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingCameraFragment_MembersInjector implements MembersInjector<SettingCameraFragment> {
  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<StorageRepository> storageRepositoryProvider;

  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  public SettingCameraFragment_MembersInjector(
      Provider<SharedRepository> sharedRepositoryProvider,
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

  public static MembersInjector<SettingCameraFragment> create(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<StorageRepository> storageRepositoryProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    return new SettingCameraFragment_MembersInjector(sharedRepositoryProvider, storageRepositoryProvider, locationManagerProvider, toastRepositoryProvider, firebaseRepositoryProvider);
  }

  @Override
  public void injectMembers(SettingCameraFragment instance) {
    // Fields are set in declaration order. If one provider throws, the fields before it are
    // already assigned and the fields after it stay unset on the instance.
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectStorageRepository(instance, storageRepositoryProvider.get());
    injectLocationManager(instance, locationManagerProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectFirebaseRepository(instance, firebaseRepositoryProvider.get());
  }

  /**
   * Each setter is static and keeps no state, so it needs no injector instance and accepts a value
   * from any source.
   */
  public static void injectSharedRepository(SettingCameraFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectStorageRepository(SettingCameraFragment instance,
      StorageRepository storageRepository) {
    instance.storageRepository = storageRepository;
  }

  /**
   * The LocationManager is a platform service but is stored like any repository. The setter makes
   * no null check, so whatever the provider returns, null included, lands in the field.
   */
  public static void injectLocationManager(SettingCameraFragment instance,
      LocationManager locationManager) {
    instance.locationManager = locationManager;
  }

  public static void injectToastRepository(SettingCameraFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  public static void injectFirebaseRepository(SettingCameraFragment instance,
      FirebaseRepository firebaseRepository) {
    instance.firebaseRepository = firebaseRepository;
  }
}
