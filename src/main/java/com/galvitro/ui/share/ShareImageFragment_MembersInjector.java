/*
 * Fills nine fields of a ShareImageFragment from Dagger providers: three Android platform objects
 * (WifiManager, ContentResolver, InputMethodManager) and six repositories. The constructor or
 * create keeps one provider per field. injectMembers fetches a value from each provider and passes
 * it to a matching public static setter, which writes the fragment's field directly. Those setters
 * can also be called alone with a value obtained elsewhere.
 */
package com.galvitro.ui.share;

import android.content.ContentResolver;
import android.net.wifi.WifiManager;
import android.view.inputmethod.InputMethodManager;

import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.PhotoRepository;
import com.galvitro.di.repository.ShareRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ToastRepository;
import com.galvitro.di.repository.UrlRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShareImageFragment_MembersInjector implements MembersInjector<ShareImageFragment> {
  /**
   * ShareRepository and SharedRepository are separate types with separate providers and fields.
   * Mixing them up in the argument list fails to compile.
   */
  private final Provider<WifiManager> wifiManagerProvider;

  private final Provider<ShareRepository> shareRepositoryProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<ContentResolver> contentResolverProvider;

  private final Provider<PhotoRepository> photoRepositoryProvider;

  private final Provider<UrlRepository> urlRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  private final Provider<InputMethodManager> inputMethodManagerProvider;

  /**
   * Nothing is fetched here. Providers are held until injectMembers runs, so creating the injector
   * builds no dependencies.
   */
  public ShareImageFragment_MembersInjector(Provider<WifiManager> wifiManagerProvider,
      Provider<ShareRepository> shareRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<ContentResolver> contentResolverProvider,
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<InputMethodManager> inputMethodManagerProvider) {
    this.wifiManagerProvider = wifiManagerProvider;
    this.shareRepositoryProvider = shareRepositoryProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.contentResolverProvider = contentResolverProvider;
    this.photoRepositoryProvider = photoRepositoryProvider;
    this.urlRepositoryProvider = urlRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
    this.inputMethodManagerProvider = inputMethodManagerProvider;
  }

  /**
   * Takes the nine providers in the constructor's order and simply forwards them.
   */
  public static MembersInjector<ShareImageFragment> create(
      Provider<WifiManager> wifiManagerProvider, Provider<ShareRepository> shareRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<ContentResolver> contentResolverProvider,
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<InputMethodManager> inputMethodManagerProvider) {
    return new ShareImageFragment_MembersInjector(wifiManagerProvider, shareRepositoryProvider, sharedRepositoryProvider, toastRepositoryProvider, contentResolverProvider, photoRepositoryProvider, urlRepositoryProvider, firebaseRepositoryProvider, inputMethodManagerProvider);
  }

  /**
   * Fetches in declaration order, WifiManager first and InputMethodManager last. If any provider
   * throws, the fields assigned earlier stay set and the later ones are left as before, so the
   * fragment may end up partly injected. Each call fetches anew; whether it gets the same objects
   * depends on each provider's scope.
   */
  @Override
  public void injectMembers(ShareImageFragment instance) {
    injectWifiManager(instance, wifiManagerProvider.get());
    injectShareRepository(instance, shareRepositoryProvider.get());
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectContentResolver(instance, contentResolverProvider.get());
    injectPhotoRepository(instance, photoRepositoryProvider.get());
    injectUrlRepository(instance, urlRepositoryProvider.get());
    injectFirebaseRepository(instance, firebaseRepositoryProvider.get());
    injectInputMethodManager(instance, inputMethodManagerProvider.get());
  }

  /**
   * Every setter here assigns without a null check, so the target fields must be visible in this
   * package and may receive null.
   */
  public static void injectWifiManager(ShareImageFragment instance, WifiManager wifiManager) {
    instance.wifiManager = wifiManager;
  }

  public static void injectShareRepository(ShareImageFragment instance,
      ShareRepository shareRepository) {
    instance.shareRepository = shareRepository;
  }

  public static void injectSharedRepository(ShareImageFragment instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectToastRepository(ShareImageFragment instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  /**
   * ContentResolver comes from its own provider, like the repositories; this class never obtains
   * it from a Context itself.
   */
  public static void injectContentResolver(ShareImageFragment instance,
      ContentResolver contentResolver) {
    instance.contentResolver = contentResolver;
  }

  public static void injectPhotoRepository(ShareImageFragment instance,
      PhotoRepository photoRepository) {
    instance.photoRepository = photoRepository;
  }

  public static void injectUrlRepository(ShareImageFragment instance,
      UrlRepository urlRepository) {
    instance.urlRepository = urlRepository;
  }

  /**
   * The Firebase repository is set second to last, so a failure in its provider also leaves
   * inputMethodManager unassigned.
   */
  public static void injectFirebaseRepository(ShareImageFragment instance,
      FirebaseRepository firebaseRepository) {
    instance.firebaseRepository = firebaseRepository;
  }

  /**
   * Last setter in the sequence; it runs only after all eight earlier fetches succeed.
   */
  public static void injectInputMethodManager(ShareImageFragment instance,
      InputMethodManager inputMethodManager) {
    instance.inputMethodManager = inputMethodManager;
  }
}
