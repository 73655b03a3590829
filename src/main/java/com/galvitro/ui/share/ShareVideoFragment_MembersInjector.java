/*
 * Supplies a ShareVideoFragment with a ContentResolver and with the photo, shared, Firebase and
 * toast repositories. Five providers are held from construction. Each injectMembers call asks them
 * for values in declaration order and routes each value through a static setter that assigns the
 * fragment's package-visible field. The setters are public and static, so one field can be
 * replaced without building the injector.
 */
package com.galvitro.ui.share;

import android.content.ContentResolver;

import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.PhotoRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShareVideoFragment_MembersInjector implements MembersInjector<ShareVideoFragment> {
    /**
     * Held unchanged for the injector's lifetime, and whether repeated get calls return the same
     * object depends on how each provider is bound, not on this class.
     */
    private final Provider<ContentResolver> contentResolverProvider;

    private final Provider<PhotoRepository> photoRepositoryProvider;

    private final Provider<SharedRepository> sharedRepositoryProvider;

    private final Provider<FirebaseRepository> firebaseRepositoryProvider;

    private final Provider<ToastRepository> toastRepositoryProvider;

    public ShareVideoFragment_MembersInjector(Provider<ContentResolver> contentResolverProvider,
            Provider<PhotoRepository> photoRepositoryProvider,
            Provider<SharedRepository> sharedRepositoryProvider,
            Provider<FirebaseRepository> firebaseRepositoryProvider,
            Provider<ToastRepository> toastRepositoryProvider) {
        this.contentResolverProvider = contentResolverProvider;
        this.photoRepositoryProvider = photoRepositoryProvider;
        this.sharedRepositoryProvider = sharedRepositoryProvider;
        this.firebaseRepositoryProvider = firebaseRepositoryProvider;
        this.toastRepositoryProvider = toastRepositoryProvider;
    }

    public static MembersInjector<ShareVideoFragment> create(
            Provider<ContentResolver> contentResolverProvider,
            Provider<PhotoRepository> photoRepositoryProvider,
            Provider<SharedRepository> sharedRepositoryProvider,
            Provider<FirebaseRepository> firebaseRepositoryProvider,
            Provider<ToastRepository> toastRepositoryProvider) {
        // The argument order mirrors the constructor, and the result is the same object the
        // constructor would build.
        return new ShareVideoFragment_MembersInjector(contentResolverProvider, photoRepositoryProvider, sharedRepositoryProvider, firebaseRepositoryProvider, toastRepositoryProvider);
    }

    @Override
    public void injectMembers(ShareVideoFragment instance) {
        // Each get happens just before its assignment, so an exception from, say, the Firebase
        // provider leaves the content resolver, photo and shared fields set but the toast field
        // unset.
        injectContentResolver(instance, contentResolverProvider.get());
        injectPhotoRepository(instance, photoRepositoryProvider.get());
        injectSharedRepository(instance, sharedRepositoryProvider.get());
        injectFirebaseRepository(instance, firebaseRepositoryProvider.get());
        injectToastRepository(instance, toastRepositoryProvider.get());
    }

    public static void injectContentResolver(ShareVideoFragment instance,
            ContentResolver contentResolver) {
        instance.contentResolver = contentResolver;
    }

    public static void injectPhotoRepository(ShareVideoFragment instance,
            PhotoRepository photoRepository) {
        instance.photoRepository = photoRepository;
    }

    public static void injectSharedRepository(ShareVideoFragment instance,
            SharedRepository sharedRepository) {
        instance.sharedRepository = sharedRepository;
    }

    public static void injectFirebaseRepository(ShareVideoFragment instance,
            FirebaseRepository firebaseRepository) {
        // Assigns the argument without a null check, so a null value is stored as is.
        instance.firebaseRepository = firebaseRepository;
    }

    public static void injectToastRepository(ShareVideoFragment instance,
            ToastRepository toastRepository) {
        instance.toastRepository = toastRepository;
    }
}
