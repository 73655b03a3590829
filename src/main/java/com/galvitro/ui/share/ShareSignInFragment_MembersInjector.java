/*
 * Fills the four dependency fields of a ShareSignInFragment from stored providers: the Facebook
 * callback manager and the toast, shared and URL repositories. A caller builds the injector once,
 * through create or the constructor, and then calls injectMembers on each fragment instance. That
 * method asks each provider for a value and hands it to a static setter that writes the field
 * directly. The static setters can also be called on their own to set a single field.
 */
package com.galvitro.ui.share;

import com.facebook.CallbackManager;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ToastRepository;
import com.galvitro.di.repository.UrlRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShareSignInFragment_MembersInjector implements MembersInjector<ShareSignInFragment> {
    /**
     * Providers are kept rather than values, so each injectMembers call fetches its values at the
     * moment of injection.
     */
    private final Provider<CallbackManager> callbackManagerProvider;

    private final Provider<ToastRepository> toastRepositoryProvider;

    private final Provider<SharedRepository> sharedRepositoryProvider;

    private final Provider<UrlRepository> urlRepositoryProvider;

    public ShareSignInFragment_MembersInjector(Provider<CallbackManager> callbackManagerProvider,
            Provider<ToastRepository> toastRepositoryProvider,
            Provider<SharedRepository> sharedRepositoryProvider,
            Provider<UrlRepository> urlRepositoryProvider) {
        this.callbackManagerProvider = callbackManagerProvider;
        this.toastRepositoryProvider = toastRepositoryProvider;
        this.sharedRepositoryProvider = sharedRepositoryProvider;
        this.urlRepositoryProvider = urlRepositoryProvider;
    }

    public static MembersInjector<ShareSignInFragment> create(
            Provider<CallbackManager> callbackManagerProvider,
            Provider<ToastRepository> toastRepositoryProvider,
            Provider<SharedRepository> sharedRepositoryProvider,
            Provider<UrlRepository> urlRepositoryProvider) {
        return new ShareSignInFragment_MembersInjector(callbackManagerProvider, toastRepositoryProvider, sharedRepositoryProvider, urlRepositoryProvider);
    }

    @Override
    public void injectMembers(ShareSignInFragment instance) {
        // Fields are written in this fixed order, so if a provider's get throws, the fields after
        // it stay unassigned on that fragment.
        injectCallbackManager(instance, callbackManagerProvider.get());
        injectToastRepository(instance, toastRepositoryProvider.get());
        injectSharedRepository(instance, sharedRepositoryProvider.get());
        injectUrlRepository(instance, urlRepositoryProvider.get());
    }

    public static void injectCallbackManager(ShareSignInFragment instance,
            CallbackManager callbackManager) {
        // This is a direct field write, so the fragment's field must be visible to this package,
        // and a null instance throws NullPointerException here.
        instance.callbackManager = callbackManager;
    }

    public static void injectToastRepository(ShareSignInFragment instance,
            ToastRepository toastRepository) {
        instance.toastRepository = toastRepository;
    }

    public static void injectSharedRepository(ShareSignInFragment instance,
            SharedRepository sharedRepository) {
        instance.sharedRepository = sharedRepository;
    }

    public static void injectUrlRepository(ShareSignInFragment instance,
            UrlRepository urlRepository) {
        instance.urlRepository = urlRepository;
    }
}
