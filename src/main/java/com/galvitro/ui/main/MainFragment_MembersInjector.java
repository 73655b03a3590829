/*
 * Fills six repository fields on a MainFragment. The constructor keeps one provider per repository
 * type. injectMembers asks each provider for an instance and passes it to the matching static
 * setter, in the fixed order photo, share, shared, toast, progress, firebase. The static setters
 * assign their field directly and can be called alone to set a single dependency without touching
 * the others.
 */
package com.galvitro.ui.main;

import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.PhotoRepository;
import com.galvitro.di.repository.ProgressRepository;
import com.galvitro.di.repository.ShareRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainFragment_MembersInjector implements MembersInjector<MainFragment> {
  private final Provider<PhotoRepository> photoRepositoryProvider;

  private final Provider<ShareRepository> shareRepositoryProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<ProgressRepository> progressRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  /**
   * Only stores the six providers, so any failure in a binding surfaces during injectMembers
   * rather than when this injector is built.
   */
  public MainFragment_MembersInjector(Provider<PhotoRepository> photoRepositoryProvider,
      Provider<ShareRepository> shareRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    this.photoRepositoryProvider = photoRepositoryProvider;
    this.shareRepositoryProvider = shareRepositoryProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.progressRepositoryProvider = progressRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
  }

  /**
   * Passes the six providers straight to the constructor in the same order as its parameters.
   */
  public static MembersInjector<MainFragment> create(
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<ShareRepository> shareRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    return new MainFragment_MembersInjector(photoRepositoryProvider, shareRepositoryProvider, sharedRepositoryProvider, toastRepositoryProvider, progressRepositoryProvider, firebaseRepositoryProvider);
  }

  /**
   * Each provider is queried once per call, so injecting the same fragment twice reassigns every
   * field with whatever the providers return then. If one get throws, the fields set before it
   * stay assigned and the later ones are left as they were.
   */
  @Override
  public void injectMembers(MainFragment instance) {
    injectPhotoRepository(instance, photoRepositoryProvider.get());
    injectShareRepository(instance, shareRepositoryProvider.get());
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectProgressRepository(instance, progressRepositoryProvider.get());
    injectFirebaseRepository(instance, firebaseRepositoryProvider.get());
  }

  /**
   * Each static setter writes one field with no null check, so a null argument leaves that field
   * null.
   */
  public static void injectPhotoRepository(MainFragment instance,
      PhotoRepository photoRepository) {
    instance.photoRepository = photoRepository;
  }

  public static void injectShareRepository(MainFragment instance,
      ShareRepository shareRepository) {
    instance.shareRepository = shareRepository;
  }

  public static void injectSharedRepository(MainFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectToastRepository(MainFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  public static void injectProgressRepository(MainFragment instance,
      ProgressRepository progressRepository) {
    instance.progressRepository = progressRepository;
  }

  /**
   * Last in the injectMembers sequence, so during injection it runs only after the five earlier
   * setters have finished.
   */
  public static void injectFirebaseRepository(MainFragment instance,
      FirebaseRepository firebaseRepository) {
    instance.firebaseRepository = firebaseRepository;
  }
}
