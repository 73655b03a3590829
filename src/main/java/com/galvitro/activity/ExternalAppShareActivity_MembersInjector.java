/*
 * Fills the four repository fields of ExternalAppShareActivity (shared, Firebase, photo and toast)
 * from Dagger providers. The constructor and create both store the four providers. injectMembers
 * then resolves each provider and writes the result through a matching static setter, one field
 * per setter. The setters can also be called on their own when the values are already at hand.
 * They assign the fields directly, so the activity's fields must be visible from this package.
 */
package com.galvitro.activity;

import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.PhotoRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ToastRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExternalAppShareActivity_MembersInjector implements MembersInjector<ExternalAppShareActivity> {
  /**
   * These providers are kept for the injector's lifetime and are resolved again on every
   * injectMembers call, not once at construction.
   */
  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  private final Provider<PhotoRepository> photoRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  public ExternalAppShareActivity_MembersInjector(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider) {
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
    this.photoRepositoryProvider = photoRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
  }

  public static MembersInjector<ExternalAppShareActivity> create(
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider) {
    return new ExternalAppShareActivity_MembersInjector(sharedRepositoryProvider, firebaseRepositoryProvider, photoRepositoryProvider, toastRepositoryProvider);
  }

  @Override
  public void injectMembers(ExternalAppShareActivity instance) {
    // The four fields are filled in a fixed order. An exception from a later provider leaves the
    // earlier fields already assigned.
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectFirebaseRepository(instance, firebaseRepositoryProvider.get());
    injectPhotoRepository(instance, photoRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
  }

  /**
   * Each setter only assigns a field. It does not check for null or replace an existing value in
   * any special way, so calling it twice simply overwrites the field.
   */
  public static void injectSharedRepository(ExternalAppShareActivity instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectFirebaseRepository(ExternalAppShareActivity instance,
      FirebaseRepository firebaseRepository) {
    instance.firebaseRepository = firebaseRepository;
  }

  public static void injectPhotoRepository(ExternalAppShareActivity instance,
      PhotoRepository photoRepository) {
    instance.photoRepository = photoRepository;
  }

  public static void injectToastRepository(ExternalAppShareActivity instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }
}
