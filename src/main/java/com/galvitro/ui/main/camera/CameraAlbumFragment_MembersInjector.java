/*
 * Fills four repository fields of an existing CameraAlbumFragment. injectMembers requests one
 * value from each stored Provider and passes it to the matching static setter, which assigns the
 * fragment field directly. Those fields therefore cannot be private, and their names must match
 * what the setters write.
 */
package com.galvitro.ui.main.camera;

import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.ProgressRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CameraAlbumFragment_MembersInjector implements MembersInjector<CameraAlbumFragment> {
  /**
   * Providers are held instead of values, so every injectMembers call asks each provider again.
   */
  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<ProgressRepository> progressRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  public CameraAlbumFragment_MembersInjector(Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.progressRepositoryProvider = progressRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
  }

  /**
   * Forwards the four providers to the constructor unchanged and returns the result under the
   * MembersInjector interface.
   */
  public static MembersInjector<CameraAlbumFragment> create(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    return new CameraAlbumFragment_MembersInjector(sharedRepositoryProvider, toastRepositoryProvider, progressRepositoryProvider, firebaseRepositoryProvider);
  }

  @Override
  public void injectMembers(CameraAlbumFragment instance) {
    // Fields are set in this order: shared, toast, progress, then Firebase repository. Each
    // assignment stands alone, so if a provider throws, the fields set before it keep their new
    // values.
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectProgressRepository(instance, progressRepositoryProvider.get());
    injectFirebaseRepository(instance, firebaseRepositoryProvider.get());
  }

  /**
   * Static setters assign without checks: a null value clears the field, and a null instance
   * throws NullPointerException.
   */
  public static void injectSharedRepository(CameraAlbumFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectToastRepository(CameraAlbumFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  public static void injectProgressRepository(CameraAlbumFragment instance,
      ProgressRepository progressRepository) {
    instance.progressRepository = progressRepository;
  }

  public static void injectFirebaseRepository(CameraAlbumFragment instance,
      FirebaseRepository firebaseRepository) {
    instance.firebaseRepository = firebaseRepository;
  }
}
