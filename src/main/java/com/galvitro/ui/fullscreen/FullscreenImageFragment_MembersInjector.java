/*
 * Injects seven dependencies into a FullscreenImageFragment: six repositories and an Android
 * ContentResolver, each from its own Dagger provider. The providers are held from construction.
 * injectMembers queries them only when a fragment is injected and passes each value to a static
 * setter that assigns the matching fragment field directly. The setters can be called alone to set
 * one field without building this object.
 */
package com.galvitro.ui.fullscreen;

import android.content.ContentResolver;

import com.galvitro.di.repository.ExternalRepository;
import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.PhotoRepository;
import com.galvitro.di.repository.ShareRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FullscreenImageFragment_MembersInjector implements MembersInjector<FullscreenImageFragment> {
  // SharedRepository and ShareRepository are different types whose providers and setters differ by
  // one letter, so edits must keep each pairing straight.
  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<ShareRepository> shareRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<ExternalRepository> externalRepositoryProvider;

  // Supplies the Android ContentResolver, which is handled like the repositories and stored as a
  // plain field.
  private final Provider<ContentResolver> contentResolverProvider;

  private final Provider<PhotoRepository> photoRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  // Stores the seven providers only; no dependency is fetched during construction.
  public FullscreenImageFragment_MembersInjector(Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ShareRepository> shareRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<ExternalRepository> externalRepositoryProvider,
      Provider<ContentResolver> contentResolverProvider,
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.shareRepositoryProvider = shareRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.externalRepositoryProvider = externalRepositoryProvider;
    this.contentResolverProvider = contentResolverProvider;
    this.photoRepositoryProvider = photoRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
  }

  // Static equivalent of the constructor, typed as MembersInjector so callers need not name this
  // class.
  public static MembersInjector<FullscreenImageFragment> create(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ShareRepository> shareRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<ExternalRepository> externalRepositoryProvider,
      Provider<ContentResolver> contentResolverProvider,
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    return new FullscreenImageFragment_MembersInjector(sharedRepositoryProvider, shareRepositoryProvider, toastRepositoryProvider, externalRepositoryProvider, contentResolverProvider, photoRepositoryProvider, firebaseRepositoryProvider);
  }

  @Override
  public void injectMembers(FullscreenImageFragment instance) {
    // Fields are set in this fixed order, with the shared repository first and Firebase last. Each
    // call asks every provider again, so injecting the same fragment twice overwrites all seven
    // fields with the values the providers give at that time.
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectShareRepository(instance, shareRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectExternalRepository(instance, externalRepositoryProvider.get());
    injectContentResolver(instance, contentResolverProvider.get());
    injectPhotoRepository(instance, photoRepositoryProvider.get());
    injectFirebaseRepository(instance, firebaseRepositoryProvider.get());
  }

  // Assigns the field with no check, so the fragment field cannot be private and a null value is
  // stored as given.
  public static void injectSharedRepository(FullscreenImageFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectShareRepository(FullscreenImageFragment instance,
      ShareRepository shareRepository) {
    instance.shareRepository = shareRepository;
  }

  public static void injectToastRepository(FullscreenImageFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  public static void injectExternalRepository(FullscreenImageFragment instance,
      ExternalRepository externalRepository) {
    instance.externalRepository = externalRepository;
  }

  // Sets the fragment's ContentResolver field exactly like the repository setters, with no check
  // on the value.
  public static void injectContentResolver(FullscreenImageFragment instance,
      ContentResolver contentResolver) {
    instance.contentResolver = contentResolver;
  }

  public static void injectPhotoRepository(FullscreenImageFragment instance,
      PhotoRepository photoRepository) {
    instance.photoRepository = photoRepository;
  }

  public static void injectFirebaseRepository(FullscreenImageFragment instance,
      FirebaseRepository firebaseRepository) {
    instance.firebaseRepository = firebaseRepository;
  }
}
