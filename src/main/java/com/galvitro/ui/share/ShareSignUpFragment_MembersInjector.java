/*
 * Supplies a ShareSignUpFragment with six dependencies: the platform WifiManager, ContentResolver
 * and InputMethodManager services, plus the shared, toast and progress repositories. The injector
 * holds one provider per dependency, and injectMembers pulls a value from each and passes it to
 * the matching static setter, which assigns the fragment's field. Nothing here constructs the
 * fragment, so it must already exist, and injection happens only when injectMembers is called.
 */
package com.galvitro.ui.share;

import android.content.ContentResolver;
import android.net.wifi.WifiManager;
import android.view.inputmethod.InputMethodManager;

import com.galvitro.di.repository.ProgressRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShareSignUpFragment_MembersInjector implements MembersInjector<ShareSignUpFragment> {
    /**
     * Each provider is stored as given, and a null one is not checked here, so it only fails when
     * injectMembers calls get on it.
     */
    private final Provider<WifiManager> wifiManagerProvider;

    private final Provider<SharedRepository> sharedRepositoryProvider;

    private final Provider<ToastRepository> toastRepositoryProvider;

    private final Provider<ContentResolver> contentResolverProvider;

    private final Provider<ProgressRepository> progressRepositoryProvider;

    private final Provider<InputMethodManager> inputMethodManagerProvider;

    public ShareSignUpFragment_MembersInjector(Provider<WifiManager> wifiManagerProvider,
            Provider<SharedRepository> sharedRepositoryProvider,
            Provider<ToastRepository> toastRepositoryProvider,
            Provider<ContentResolver> contentResolverProvider,
            Provider<ProgressRepository> progressRepositoryProvider,
            Provider<InputMethodManager> inputMethodManagerProvider) {
        this.wifiManagerProvider = wifiManagerProvider;
        this.sharedRepositoryProvider = sharedRepositoryProvider;
        this.toastRepositoryProvider = toastRepositoryProvider;
        this.contentResolverProvider = contentResolverProvider;
        this.progressRepositoryProvider = progressRepositoryProvider;
        this.inputMethodManagerProvider = inputMethodManagerProvider;
    }

    public static MembersInjector<ShareSignUpFragment> create(
            Provider<WifiManager> wifiManagerProvider,
            Provider<SharedRepository> sharedRepositoryProvider,
            Provider<ToastRepository> toastRepositoryProvider,
            Provider<ContentResolver> contentResolverProvider,
            Provider<ProgressRepository> progressRepositoryProvider,
            Provider<InputMethodManager> inputMethodManagerProvider) {
        // A static entry point equivalent to the constructor, which returns the injector under its
        // MembersInjector interface.
        return new ShareSignUpFragment_MembersInjector(wifiManagerProvider, sharedRepositoryProvider, toastRepositoryProvider, contentResolverProvider, progressRepositoryProvider, inputMethodManagerProvider);
    }

    @Override
    public void injectMembers(ShareSignUpFragment instance) {
        // There is one get call per dependency for each injected fragment, and a failure in any
        // get leaves the later fields, such as inputMethodManager, unset.
        injectWifiManager(instance, wifiManagerProvider.get());
        injectSharedRepository(instance, sharedRepositoryProvider.get());
        injectToastRepository(instance, toastRepositoryProvider.get());
        injectContentResolver(instance, contentResolverProvider.get());
        injectProgressRepository(instance, progressRepositoryProvider.get());
        injectInputMethodManager(instance, inputMethodManagerProvider.get());
    }

    public static void injectWifiManager(ShareSignUpFragment instance, WifiManager wifiManager) {
        // Writes straight into the fragment's field, so that field must not be private, and these
        // setters can set one field without touching the other providers.
        instance.wifiManager = wifiManager;
    }

    public static void injectSharedRepository(ShareSignUpFragment instance,
            SharedRepository sharedRepository) {
        instance.sharedRepository = sharedRepository;
    }

    public static void injectToastRepository(ShareSignUpFragment instance,
            ToastRepository toastRepository) {
        instance.toastRepository = toastRepository;
    }

    public static void injectContentResolver(ShareSignUpFragment instance,
            ContentResolver contentResolver) {
        instance.contentResolver = contentResolver;
    }

    public static void injectProgressRepository(ShareSignUpFragment instance,
            ProgressRepository progressRepository) {
        instance.progressRepository = progressRepository;
    }

    public static void injectInputMethodManager(ShareSignUpFragment instance,
            InputMethodManager inputMethodManager) {
        // Like the other setters, it overwrites any value the field already holds, so calling
        // injectMembers twice on one fragment replaces all six fields.
        instance.inputMethodManager = inputMethodManager;
    }
}
