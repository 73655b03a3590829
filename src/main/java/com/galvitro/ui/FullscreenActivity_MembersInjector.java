/*
 * Fills seven repository fields of a FullscreenActivity that already exists, implementing Dagger's
 * MembersInjector. Construction stores one Provider per field and reads none of them.
 * injectMembers asks each provider in turn and hands each value to a static setter that assigns
 * the matching field. The same setters can also be called one at a time to set a single field.
 */
package com.galvitro.ui;

import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.PhotoRepository;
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
public final class FullscreenActivity_MembersInjector implements MembersInjector<FullscreenActivity> {
  // The final provider fields fix where each repository comes from for the whole life of this
  // injector.
  private final Provider<ShareRepository> shareRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<PhotoRepository> photoRepositoryProvider;

  private final Provider<ThetaRepository> thetaRepositoryProvider;

  private final Provider<WifiRepository> wifiRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  // Only assigns the seven providers, so building the injector starts no repository.
  public FullscreenActivity_MembersInjector(
      Provider<ShareRepository> shareRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    this.shareRepositoryProvider = shareRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.photoRepositoryProvider = photoRepositoryProvider;
    this.thetaRepositoryProvider = thetaRepositoryProvider;
    this.wifiRepositoryProvider = wifiRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
  }

  // Equivalent to the constructor. The seven provider types all differ, so arguments in the wrong
  // order fail to compile instead of landing in the wrong field.
  public static MembersInjector<FullscreenActivity> create(
      Provider<ShareRepository> shareRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    return new FullscreenActivity_MembersInjector(shareRepositoryProvider, toastRepositoryProvider, sharedRepositoryProvider, photoRepositoryProvider, thetaRepositoryProvider, wifiRepositoryProvider, firebaseRepositoryProvider);
  }

  @Override
  public void injectMembers(FullscreenActivity instance) {
    // Injection runs from shareRepository to firebaseRepository. If a provider throws partway
    // through, the fields before it are already set and the rest keep their old values.
    injectShareRepository(instance, shareRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectPhotoRepository(instance, photoRepositoryProvider.get());
    injectThetaRepository(instance, thetaRepositoryProvider.get());
    injectWifiRepository(instance, wifiRepositoryProvider.get());
    injectFirebaseRepository(instance, firebaseRepositoryProvider.get());
  }

  // Each setter below is a bare assignment with no null check.
  public static void injectShareRepository(FullscreenActivity instance,
      ShareRepository shareRepository) {
    instance.shareRepository = shareRepository;
  }

  public static void injectToastRepository(FullscreenActivity instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  // Separate from injectShareRepository above: SharedRepository is a different type and goes into
  // its own field.
  public static void injectSharedRepository(FullscreenActivity instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectPhotoRepository(FullscreenActivity instance,
      PhotoRepository photoRepository) {
    instance.photoRepository = photoRepository;
  }

  public static void injectThetaRepository(FullscreenActivity instance,
      ThetaRepository thetaRepository) {
    instance.thetaRepository = thetaRepository;
  }

  // The activity's field must be visible from this package, because the setter assigns it
  // directly.
  public static void injectWifiRepository(FullscreenActivity instance,
      WifiRepository wifiRepository) {
    instance.wifiRepository = wifiRepository;
  }

  public static void injectFirebaseRepository(FullscreenActivity instance,
      FirebaseRepository firebaseRepository) {
    // Last in the injectMembers sequence, so it is set only if all six earlier providers returned
    // normally.
    instance.firebaseRepository = firebaseRepository;
  }
}
