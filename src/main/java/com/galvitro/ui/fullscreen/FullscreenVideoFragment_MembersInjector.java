/*
 * Injects six dependencies into a FullscreenVideoFragment: five repositories and an Android
 * ContentResolver, each from a Dagger provider. The providers are kept from construction.
 * injectMembers fetches from each one only when a fragment is injected and hands every value to a
 * static setter that writes the matching field directly. Any setter can also be called alone to
 * set one field.
 */
package com.galvitro.ui.fullscreen;

import android.content.ContentResolver;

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
public final class FullscreenVideoFragment_MembersInjector implements MembersInjector<FullscreenVideoFragment> {
  // Unlike the repositories, this provider supplies an Android framework object, yet it is
  // injected the same way, as a plain field.
  private final Provider<ContentResolver> contentResolverProvider;

  private final Provider<PhotoRepository> photoRepositoryProvider;

  private final Provider<ShareRepository> shareRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  // Stores the six providers; no dependency is fetched until injectMembers runs.
  public FullscreenVideoFragment_MembersInjector(Provider<ContentResolver> contentResolverProvider,
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<ShareRepository> shareRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    this.contentResolverProvider = contentResolverProvider;
    this.photoRepositoryProvider = photoRepositoryProvider;
    this.shareRepositoryProvider = shareRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
  }

  // Static equivalent of the constructor, returned as MembersInjector so callers need not name
  // this class.
  public static MembersInjector<FullscreenVideoFragment> create(
      Provider<ContentResolver> contentResolverProvider,
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<ShareRepository> shareRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    return new FullscreenVideoFragment_MembersInjector(contentResolverProvider, photoRepositoryProvider, shareRepositoryProvider, toastRepositoryProvider, sharedRepositoryProvider, firebaseRepositoryProvider);
  }

  @Override
  public void injectMembers(FullscreenVideoFragment instance) {
    // The ContentResolver is set first and Firebase last. Each call queries every provider again,
    // so injecting twice replaces all six fields with whatever the providers yield at that time.
    injectContentResolver(instance, contentResolverProvider.get());
    injectPhotoRepository(instance, photoRepositoryProvider.get());
    injectShareRepository(instance, shareRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectFirebaseRepository(instance, firebaseRepositoryProvider.get());
  }

  // Assigns the field without checks; the fragment field therefore cannot be private, and a null
  // argument leaves it null.
  public static void injectContentResolver(FullscreenVideoFragment instance,
      ContentResolver contentResolver) {
    instance.contentResolver = contentResolver;
  }

  public static void injectPhotoRepository(FullscreenVideoFragment instance,
      PhotoRepository photoRepository) {
    instance.photoRepository = photoRepository;
  }

  public static void injectShareRepository(FullscreenVideoFragment instance,
      ShareRepository shareRepository) {
    instance.shareRepository = shareRepository;
  }

  public static void injectToastRepository(FullscreenVideoFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  // Sets SharedRepository, which is a different type from the ShareRepository set above. The names
  // differ by one letter, so keep each provider with its own setter.
  public static void injectSharedRepository(FullscreenVideoFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectFirebaseRepository(FullscreenVideoFragment instance,
      FirebaseRepository firebaseRepository) {
    instance.firebaseRepository = firebaseRepository;
  }
}
