/*
 * Fills ten fields of a MainActivity that already exists, implementing Dagger's MembersInjector.
 * Two fields hold the system WifiManager and LocationManager, and eight hold repositories.
 * Construction only stores one Provider per field. injectMembers later asks each provider for a
 * value in a fixed order and passes it to the matching static setter, which writes the field
 * directly. Because those setters reach the fields from outside MainActivity, the fields must not
 * be private.
 */
package com.galvitro.ui;

import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.PhotoRepository;
import com.galvitro.di.repository.ProgressRepository;
import com.galvitro.di.repository.ShareRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ThetaRepository;
import com.galvitro.di.repository.ToastRepository;
import com.galvitro.di.repository.WifiRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  // Providers for the two platform services; the fields that follow hold repository providers.
  private final Provider<WifiManager> wifiManagerProvider;

  private final Provider<LocationManager> locationManagerProvider;

  // The ThetaRepository provider serves only the thetaRepository field; each dependency has its
  // own provider.
  private final Provider<ThetaRepository> thetaRepositoryProvider;

  private final Provider<ProgressRepository> progressRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<ShareRepository> shareRepositoryProvider;

  private final Provider<PhotoRepository> photoRepositoryProvider;

  private final Provider<WifiRepository> wifiRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  // Stores the ten providers without calling any, so a service or repository that is not yet ready
  // is not touched until injection.
  public MainActivity_MembersInjector(Provider<WifiManager> wifiManagerProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ShareRepository> shareRepositoryProvider,
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    this.wifiManagerProvider = wifiManagerProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.thetaRepositoryProvider = thetaRepositoryProvider;
    this.progressRepositoryProvider = progressRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.shareRepositoryProvider = shareRepositoryProvider;
    this.photoRepositoryProvider = photoRepositoryProvider;
    this.wifiRepositoryProvider = wifiRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
  }

  // Same result as the constructor, with the same ten arguments in the same order. All ten
  // provider types are distinct, so swapping any two arguments fails to compile.
  public static MembersInjector<MainActivity> create(Provider<WifiManager> wifiManagerProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ShareRepository> shareRepositoryProvider,
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    return new MainActivity_MembersInjector(wifiManagerProvider, locationManagerProvider, thetaRepositoryProvider, progressRepositoryProvider, toastRepositoryProvider, sharedRepositoryProvider, shareRepositoryProvider, photoRepositoryProvider, wifiRepositoryProvider, firebaseRepositoryProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The platform services are set first and firebaseRepository last. If a provider throws, the
    // sequence stops there, the fields already set keep their new values and the later ones stay
    // unassigned.
    injectWifiManager(instance, wifiManagerProvider.get());
    injectLocationManager(instance, locationManagerProvider.get());
    injectThetaRepository(instance, thetaRepositoryProvider.get());
    injectProgressRepository(instance, progressRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
    // Every call asks each provider again, so injecting the same activity twice may swap in new
    // objects if a provider does not return a shared one.
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectShareRepository(instance, shareRepositoryProvider.get());
    injectPhotoRepository(instance, photoRepositoryProvider.get());
    injectWifiRepository(instance, wifiRepositoryProvider.get());
    injectFirebaseRepository(instance, firebaseRepositoryProvider.get());
  }

  // Like every setter here, it only assigns and does no null check, so a null from the caller is
  // stored as is.
  public static void injectWifiManager(MainActivity instance, WifiManager wifiManager) {
    instance.wifiManager = wifiManager;
  }

  public static void injectLocationManager(MainActivity instance,
      LocationManager locationManager) {
    instance.locationManager = locationManager;
  }

  // Can be called alone to replace one dependency, for example in a test, without running the
  // other nine providers.
  public static void injectThetaRepository(MainActivity instance,
      ThetaRepository thetaRepository) {
    instance.thetaRepository = thetaRepository;
  }

  public static void injectProgressRepository(MainActivity instance,
      ProgressRepository progressRepository) {
    instance.progressRepository = progressRepository;
  }

  public static void injectToastRepository(MainActivity instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  public static void injectSharedRepository(MainActivity instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  // Not the same as injectSharedRepository above: ShareRepository is a separate type with its own
  // field.
  public static void injectShareRepository(MainActivity instance,
      ShareRepository shareRepository) {
    instance.shareRepository = shareRepository;
  }

  public static void injectPhotoRepository(MainActivity instance,
      PhotoRepository photoRepository) {
    instance.photoRepository = photoRepository;
  }

  public static void injectWifiRepository(MainActivity instance,
      WifiRepository wifiRepository) {
    instance.wifiRepository = wifiRepository;
  }

  public static void injectFirebaseRepository(MainActivity instance,
      FirebaseRepository firebaseRepository) {
    // Set last by injectMembers, so it holds a new value only when all nine earlier providers
    // succeeded.
    instance.firebaseRepository = firebaseRepository;
  }
}
