/*
 * Creates FullScreenViewModel instances for Dagger from five repositories and an Android
 * ContentResolver, each reached through its own provider. The providers are stored at
 * construction. get() queries all six and hands the values to newInstance, which calls the
 * constructor, so each get() returns a new ViewModel. create and newInstance are static
 * alternatives for callers that want to skip building the factory or that already hold the values.
 */
package com.galvitro.ui.fullscreen;

import android.content.ContentResolver;

import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.NetworkRepository;
import com.galvitro.di.repository.PhotoRepository;
import com.galvitro.di.repository.ThetaRepository;
import com.galvitro.di.repository.WifiRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class FullScreenViewModel_Factory implements Factory<FullScreenViewModel> {
  private final Provider<PhotoRepository> photoRepositoryProvider;

  private final Provider<ThetaRepository> thetaRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  private final Provider<NetworkRepository> networkRepositoryProvider;

  // The ContentResolver is the only dependency that is not a repository; it arrives through a
  // provider just like the others.
  private final Provider<ContentResolver> contentResolverProvider;

  private final Provider<WifiRepository> wifiRepositoryProvider;

  public FullScreenViewModel_Factory(Provider<PhotoRepository> photoRepositoryProvider,
      Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<ContentResolver> contentResolverProvider,
      Provider<WifiRepository> wifiRepositoryProvider) {
    this.photoRepositoryProvider = photoRepositoryProvider;
    this.thetaRepositoryProvider = thetaRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
    this.networkRepositoryProvider = networkRepositoryProvider;
    this.contentResolverProvider = contentResolverProvider;
    this.wifiRepositoryProvider = wifiRepositoryProvider;
  }

  @Override
  public FullScreenViewModel get() {
    // All six providers are queried on each call, in the constructor's parameter order, so a new
    // ViewModel results every time. Whether the dependencies inside it are shared depends on each
    // provider's binding.
    return newInstance(photoRepositoryProvider.get(), thetaRepositoryProvider.get(), firebaseRepositoryProvider.get(), networkRepositoryProvider.get(), contentResolverProvider.get(), wifiRepositoryProvider.get());
  }

  // Same as the constructor; no provider is queried until get() runs.
  public static FullScreenViewModel_Factory create(
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<ThetaRepository> thetaRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<ContentResolver> contentResolverProvider,
      Provider<WifiRepository> wifiRepositoryProvider) {
    return new FullScreenViewModel_Factory(photoRepositoryProvider, thetaRepositoryProvider, firebaseRepositoryProvider, networkRepositoryProvider, contentResolverProvider, wifiRepositoryProvider);
  }

  // Direct constructor call without caching or null checks. WifiRepository comes last, after the
  // ContentResolver, to match FullScreenViewModel's parameter order.
  public static FullScreenViewModel newInstance(PhotoRepository photoRepository,
      ThetaRepository thetaRepository, FirebaseRepository firebaseRepository,
      NetworkRepository networkRepository, ContentResolver contentResolver,
      WifiRepository wifiRepository) {
    return new FullScreenViewModel(photoRepository, thetaRepository, firebaseRepository, networkRepository, contentResolver, wifiRepository);
  }
}
