/*
 * Injects dependencies into an already constructed SettingsAppFragment. The instance holds one
 * Provider per fragment field; injectMembers requests a value from each and hands it to the
 * matching static setter, which assigns the field directly. SettingsAppFragment_Factory also calls
 * these static setters, so they serve two paths: filling a fragment built elsewhere and filling
 * one the factory just created. Because the setters write fields directly, those fields cannot be
 * private, and renaming one on the fragment requires changing its setter here.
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

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsAppFragment_MembersInjector implements MembersInjector<SettingsAppFragment> {
  /**
   * Providers are kept unresolved until injectMembers, so each injection pass asks every provider
   * again rather than reusing a value captured when this injector was built.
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
   * Only stores the providers; a null one is not rejected here and surfaces as a
   * NullPointerException at the first injectMembers call.
   */
  public SettingsAppFragment_MembersInjector(Provider<StorageManager> storageManagerProvider,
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

  /**
   * Returns the injector typed as MembersInjector<SettingsAppFragment>, so callers depend on the
   * interface rather than on this class. Arguments pass to the constructor in the same order.
   */
  public static MembersInjector<SettingsAppFragment> create(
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
    return new SettingsAppFragment_MembersInjector(storageManagerProvider, contentResolverProvider, storageRepositoryProvider, sharedRepositoryProvider, progressRepositoryProvider, locationManagerProvider, toastRepositoryProvider, bleRepositoryProvider, firebaseRepositoryProvider, thetaRepositoryProvider, urlRepositoryProvider);
  }

  @Override
  public void injectMembers(SettingsAppFragment instance) {
    // Calling injectMembers twice on one fragment overwrites every field with fresh provider
    // results. Fields are written one at a time, so if a provider throws midway, the fragment
    // keeps the values set before it and its earlier contents for the rest.
    injectStorageManager(instance, storageManagerProvider.get());
    injectContentResolver(instance, contentResolverProvider.get());
    injectStorageRepository(instance, storageRepositoryProvider.get());
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectProgressRepository(instance, progressRepositoryProvider.get());
    injectLocationManager(instance, locationManagerProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectBleRepository(instance, bleRepositoryProvider.get());
    injectFirebaseRepository(instance, firebaseRepositoryProvider.get());
    injectThetaRepository(instance, thetaRepositoryProvider.get());
    injectUrlRepository(instance, urlRepositoryProvider.get());
  }

  /**
   * Each static setter is a single field assignment with no null check, so passing null clears the
   * field. The instance itself must not be null, or the assignment throws NullPointerException.
   */
  public static void injectStorageManager(SettingsAppFragment instance,
      StorageManager storageManager) {
    instance.storageManager = storageManager;
  }

  public static void injectContentResolver(SettingsAppFragment instance,
      ContentResolver contentResolver) {
    instance.contentResolver = contentResolver;
  }

  public static void injectStorageRepository(SettingsAppFragment instance,
      StorageRepository storageRepository) {
    instance.storageRepository = storageRepository;
  }

  public static void injectSharedRepository(SettingsAppFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectProgressRepository(SettingsAppFragment instance,
      ProgressRepository progressRepository) {
    instance.progressRepository = progressRepository;
  }

  public static void injectLocationManager(SettingsAppFragment instance,
      LocationManager locationManager) {
    instance.locationManager = locationManager;
  }

  public static void injectToastRepository(SettingsAppFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  public static void injectBleRepository(SettingsAppFragment instance,
      BleRepository bleRepository) {
    instance.bleRepository = bleRepository;
  }

  public static void injectFirebaseRepository(SettingsAppFragment instance,
      FirebaseRepository firebaseRepository) {
    instance.firebaseRepository = firebaseRepository;
  }

  public static void injectThetaRepository(SettingsAppFragment instance,
      ThetaRepository thetaRepository) {
    instance.thetaRepository = thetaRepository;
  }

  /**
   * Last setter in injection order. The sequence in injectMembers runs from the storage manager to
   * this URL repository, and none of these setters depends on that order.
   */
  public static void injectUrlRepository(SettingsAppFragment instance,
      UrlRepository urlRepository) {
    instance.urlRepository = urlRepository;
  }
}
