/*
 * Builds SettingsAppFragment objects for Dagger. It creates a bare fragment with the no-argument
 * constructor and then fills eleven fields, pulling one value from each held Provider. The field
 * writes go through the static setters of SettingsAppFragment_MembersInjector, so both classes
 * must agree on field names and types, and the fragment's fields must be visible within this
 * package. create and the constructor only store providers: no dependency is requested until get
 * runs, and each get call asks every provider again.
 */
package com.galvitro.ui.main;

import android.content.ContentResolver;
import android.location.LocationManager;
import android.os.storage.StorageManager;

import com.galvitro.di.repository.BleRepository;
import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.ProgressRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.StorageRepository;
import com.galvitro.di.repository.ThetaRepository;
import com.galvitro.di.repository.ToastRepository;
import com.galvitro.di.repository.UrlRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsAppFragment_Factory implements Factory<SettingsAppFragment> {
  /**
   * Each Provider field is set once in the constructor and read only in get. The factory holds
   * providers rather than values so dependencies are resolved for each fragment it builds.
   */
  private final Provider<StorageManager> storageManagerProvider;

  private final Provider<ContentResolver> contentResolverProvider;

  private final Provider<StorageRepository> storageRepositoryProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<ProgressRepository> progressRepositoryProvider;

  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<BleRepository> bleRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  private final Provider<ThetaRepository> thetaRepositoryProvider;

  private final Provider<UrlRepository> urlRepositoryProvider;

  /**
   * Stores the eleven providers without calling them. A null provider is not rejected here and
   * only fails, with a NullPointerException, when get dereferences it.
   */
  public SettingsAppFragment_Factory(Provider<StorageManager> storageManagerProvider,
      Provider<ContentResolver> contentResolverProvider,
      Provider<StorageRepository> storageRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<BleRepository> bleRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider) {
    this.storageManagerProvider = storageManagerProvider;
    this.contentResolverProvider = contentResolverProvider;
    this.storageRepositoryProvider = storageRepositoryProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.progressRepositoryProvider = progressRepositoryProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.bleRepositoryProvider = bleRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
    this.thetaRepositoryProvider = thetaRepositoryProvider;
    this.urlRepositoryProvider = urlRepositoryProvider;
  }

  @Override
  public SettingsAppFragment get() {
    // newInstance always uses new, so a separate fragment is made on every call; its fields stay
    // unset until the following lines run.
    SettingsAppFragment instance = newInstance();
    // Injection order matches injectMembers in SettingsAppFragment_MembersInjector, from the
    // storage manager to the URL repository. Each field receives whatever its provider returns,
    // null included, since nothing is checked before assignment.
    SettingsAppFragment_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    SettingsAppFragment_MembersInjector.injectContentResolver(instance, contentResolverProvider.get());
    SettingsAppFragment_MembersInjector.injectStorageRepository(instance, storageRepositoryProvider.get());
    SettingsAppFragment_MembersInjector.injectSharedRepository(instance, sharedRepositoryProvider.get());
    SettingsAppFragment_MembersInjector.injectProgressRepository(instance, progressRepositoryProvider.get());
    SettingsAppFragment_MembersInjector.injectLocationManager(instance, locationManagerProvider.get());
    SettingsAppFragment_MembersInjector.injectToastRepository(instance, toastRepositoryProvider.get());
    SettingsAppFragment_MembersInjector.injectBleRepository(instance, bleRepositoryProvider.get());
    SettingsAppFragment_MembersInjector.injectFirebaseRepository(instance, firebaseRepositoryProvider.get());
    SettingsAppFragment_MembersInjector.injectThetaRepository(instance, thetaRepositoryProvider.get());
    SettingsAppFragment_MembersInjector.injectUrlRepository(instance, urlRepositoryProvider.get());
    // The fragment is returned only after all eleven fields are written. If a provider throws, the
    // exception propagates and the partly filled instance is never handed out.
    return instance;
  }

  /**
   * Forwards its arguments in the same order to the constructor. Each parameter has a distinct
   * Provider type, so a reordering mistake fails to compile rather than cross-wiring fields.
   */
  public static SettingsAppFragment_Factory create(
      Provider<StorageManager> storageManagerProvider,
      Provider<ContentResolver> contentResolverProvider,
      Provider<StorageRepository> storageRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<BleRepository> bleRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider) {
    return new SettingsAppFragment_Factory(storageManagerProvider, contentResolverProvider, storageRepositoryProvider, sharedRepositoryProvider, progressRepositoryProvider, locationManagerProvider, toastRepositoryProvider, bleRepositoryProvider, firebaseRepositoryProvider, thetaRepositoryProvider, urlRepositoryProvider);
  }

  /**
   * Plain construction with no injection; a caller using this directly must set the fields itself,
   * for example through the injector's static setters.
   */
  public static SettingsAppFragment newInstance() {
    return new SettingsAppFragment();
  }
}
