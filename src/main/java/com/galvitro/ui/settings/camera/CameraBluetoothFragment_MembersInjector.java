/*
 * Fills seven fields of a CameraBluetoothFragment from Dagger providers: six repositories plus the
 * platform LocationManager. The constructor or create stores one provider per field. injectMembers
 * then fetches a value from each provider and routes it through a matching static setter, which
 * assigns the fragment's field directly. The setters are public and static, so a field can also be
 * set from a value that is already at hand, without any provider.
 */
package com.galvitro.ui.settings.camera;

import android.location.LocationManager;

import com.galvitro.di.repository.BleRepository;
import com.galvitro.di.repository.LocationRepository;
import com.galvitro.di.repository.ProgressRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ToastRepository;
import com.galvitro.di.repository.UrlRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CameraBluetoothFragment_MembersInjector implements MembersInjector<CameraBluetoothFragment> {
  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<ProgressRepository> progressRepositoryProvider;

  private final Provider<BleRepository> bleRepositoryProvider;

  private final Provider<LocationRepository> locationRepositoryProvider;

  private final Provider<UrlRepository> urlRepositoryProvider;

  /**
   * Each provider is kept, not invoked, so no dependency is built until injectMembers runs.
   */
  public CameraBluetoothFragment_MembersInjector(Provider<SharedRepository> sharedRepositoryProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<BleRepository> bleRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.progressRepositoryProvider = progressRepositoryProvider;
    this.bleRepositoryProvider = bleRepositoryProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
    this.urlRepositoryProvider = urlRepositoryProvider;
  }

  /**
   * Same as calling the constructor, with the same argument order; callers need not reference the
   * constructor directly.
   */
  public static MembersInjector<CameraBluetoothFragment> create(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<BleRepository> bleRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider) {
    return new CameraBluetoothFragment_MembersInjector(sharedRepositoryProvider, locationManagerProvider, toastRepositoryProvider, progressRepositoryProvider, bleRepositoryProvider, locationRepositoryProvider, urlRepositoryProvider);
  }

  /**
   * Fetches values in declaration order, shared repository first and URL repository last. If one
   * provider throws, the fields before it are already assigned and the later ones stay as they
   * were. Each call fetches anew, so reinjecting the same fragment may replace fields with
   * different objects, depending on provider scope.
   */
  @Override
  public void injectMembers(CameraBluetoothFragment instance) {
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectLocationManager(instance, locationManagerProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectProgressRepository(instance, progressRepositoryProvider.get());
    injectBleRepository(instance, bleRepositoryProvider.get());
    injectLocationRepository(instance, locationRepositoryProvider.get());
    injectUrlRepository(instance, urlRepositoryProvider.get());
  }

  /**
   * Each setter below assigns without a null check, so a null from a provider or caller lands in
   * the field. The target fields must be visible in this package.
   */
  public static void injectSharedRepository(CameraBluetoothFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  /**
   * LocationManager is an Android system service rather than an app repository, but it is injected
   * the same way as the others.
   */
  public static void injectLocationManager(CameraBluetoothFragment instance,
      LocationManager locationManager) {
    instance.locationManager = locationManager;
  }

  public static void injectToastRepository(CameraBluetoothFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  public static void injectProgressRepository(CameraBluetoothFragment instance,
      ProgressRepository progressRepository) {
    instance.progressRepository = progressRepository;
  }

  public static void injectBleRepository(CameraBluetoothFragment instance,
      BleRepository bleRepository) {
    instance.bleRepository = bleRepository;
  }

  public static void injectLocationRepository(CameraBluetoothFragment instance,
      LocationRepository locationRepository) {
    instance.locationRepository = locationRepository;
  }

  public static void injectUrlRepository(CameraBluetoothFragment instance,
      UrlRepository urlRepository) {
    instance.urlRepository = urlRepository;
  }
}
