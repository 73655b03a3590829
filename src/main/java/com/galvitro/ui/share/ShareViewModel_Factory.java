/*
 * Builds ShareViewModel objects from ten dependencies: an Android Context and ContentResolver, the
 * Facebook LoginManager and CallbackManager, and the network, shared, share, photo, Firebase and
 * URL repositories. The factory keeps one provider per dependency, and get resolves all ten and
 * forwards them to newInstance, which calls the ShareViewModel constructor. Nothing is cached
 * here, so every get call returns a new view model. Code that already holds the ten values can
 * call newInstance directly and skip the providers.
 */
package com.galvitro.ui.share;

import android.content.ContentResolver;
import android.content.Context;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.NetworkRepository;
import com.galvitro.di.repository.PhotoRepository;
import com.galvitro.di.repository.ShareRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.UrlRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ShareViewModel_Factory implements Factory<ShareViewModel> {
    /**
     * The provider fields mirror the constructor parameters one for one and are read only in get.
     */
    private final Provider<Context> contextProvider;

    private final Provider<NetworkRepository> networkRepositoryProvider;

    private final Provider<SharedRepository> sharedRepositoryProvider;

    private final Provider<ShareRepository> shareRepositoryProvider;

    private final Provider<LoginManager> loginManagerProvider;

    private final Provider<PhotoRepository> photoRepositoryProvider;

    private final Provider<CallbackManager> callbackManagerProvider;

    private final Provider<ContentResolver> contentResolverProvider;

    private final Provider<FirebaseRepository> firebaseRepositoryProvider;

    private final Provider<UrlRepository> urlRepositoryProvider;

    public ShareViewModel_Factory(Provider<Context> contextProvider,
            Provider<NetworkRepository> networkRepositoryProvider,
            Provider<SharedRepository> sharedRepositoryProvider,
            Provider<ShareRepository> shareRepositoryProvider,
            Provider<LoginManager> loginManagerProvider,
            Provider<PhotoRepository> photoRepositoryProvider,
            Provider<CallbackManager> callbackManagerProvider,
            Provider<ContentResolver> contentResolverProvider,
            Provider<FirebaseRepository> firebaseRepositoryProvider,
            Provider<UrlRepository> urlRepositoryProvider) {
        // Stored without checks, so a null provider surfaces as a NullPointerException only when
        // get runs.
        this.contextProvider = contextProvider;
        this.networkRepositoryProvider = networkRepositoryProvider;
        this.sharedRepositoryProvider = sharedRepositoryProvider;
        this.shareRepositoryProvider = shareRepositoryProvider;
        this.loginManagerProvider = loginManagerProvider;
        this.photoRepositoryProvider = photoRepositoryProvider;
        this.callbackManagerProvider = callbackManagerProvider;
        this.contentResolverProvider = contentResolverProvider;
        this.firebaseRepositoryProvider = firebaseRepositoryProvider;
        this.urlRepositoryProvider = urlRepositoryProvider;
    }

    @Override
    public ShareViewModel get() {
        // Providers are queried left to right in constructor-parameter order, so one get call
        // makes ten provider calls. If the fifth, the LoginManager provider, throws, the later
        // five are never asked and no view model is made.
        return newInstance(contextProvider.get(), networkRepositoryProvider.get(), sharedRepositoryProvider.get(), shareRepositoryProvider.get(), loginManagerProvider.get(), photoRepositoryProvider.get(), callbackManagerProvider.get(), contentResolverProvider.get(), firebaseRepositoryProvider.get(), urlRepositoryProvider.get());
    }

    public static ShareViewModel_Factory create(Provider<Context> contextProvider,
            Provider<NetworkRepository> networkRepositoryProvider,
            Provider<SharedRepository> sharedRepositoryProvider,
            Provider<ShareRepository> shareRepositoryProvider,
            Provider<LoginManager> loginManagerProvider,
            Provider<PhotoRepository> photoRepositoryProvider,
            Provider<CallbackManager> callbackManagerProvider,
            Provider<ContentResolver> contentResolverProvider,
            Provider<FirebaseRepository> firebaseRepositoryProvider,
            Provider<UrlRepository> urlRepositoryProvider) {
        // A static equivalent of the constructor, which declares the concrete factory type as its
        // result rather than the Factory interface.
        return new ShareViewModel_Factory(contextProvider, networkRepositoryProvider, sharedRepositoryProvider, shareRepositoryProvider, loginManagerProvider, photoRepositoryProvider, callbackManagerProvider, contentResolverProvider, firebaseRepositoryProvider, urlRepositoryProvider);
    }

    public static ShareViewModel newInstance(Context context,
            NetworkRepository networkRepository, SharedRepository sharedRepository,
            ShareRepository shareRepository, LoginManager loginManager,
            PhotoRepository photoRepository, CallbackManager callbackManager,
            ContentResolver contentResolver, FirebaseRepository firebaseRepository,
            UrlRepository urlRepository) {
        // Each call constructs a fresh ShareViewModel from the given values, and no provider is
        // involved, so the caller decides where those values come from.
        return new ShareViewModel(context, networkRepository, sharedRepository, shareRepository, loginManager, photoRepository, callbackManager, contentResolver, firebaseRepository, urlRepository);
    }
}
