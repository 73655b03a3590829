/*
 * Fills six repository fields of a SelectConnectionActivity that already exists, implementing
 * Dagger's MembersInjector. The constructor and create keep one Provider per field and call none
 * of them. injectMembers fetches from each provider in a fixed order and passes the value to a
 * static setter that assigns the field. Those setters also let a caller set any single field with
 * a known value.
 */
package com.galvitro.ui;

import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.ProgressRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.di.repository.ThetaRepository;
import com.galvitro.di.repository.ToastRepository;
import com.galvitro.di.repository.UrlRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SelectConnectionActivity_MembersInjector implements MembersInjector<SelectConnectionActivity> {
  // The six providers are final and read only during injection.
  private final Provider<ProgressRepository> progressRepositoryProvider;

  private final Provider<ToastRepository> toastRepositoryProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  private final Provider<UrlRepository> urlRepositoryProvider;

  private final Provider<ThetaRepository> thetaRepositoryProvider;

  // Assignment only, so constructing the injector has no effect on any repository.
  public SelectConnectionActivity_MembersInjector(
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider,
      Provider<ThetaRepository> thetaRepositoryProvider) {
    this.progressRepositoryProvider = progressRepositoryProvider;
    this.toastRepositoryProvider = toastRepositoryProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
    this.urlRepositoryProvider = urlRepositoryProvider;
    this.thetaRepositoryProvider = thetaRepositoryProvider;
  }

  // Mirrors the constructor's argument order. The six types all differ, so a misordered call is
  // rejected at compile time.
  public static MembersInjector<SelectConnectionActivity> create(
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<ToastRepository> toastRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider,
      Provider<ThetaRepository> thetaRepositoryProvider) {
    return new SelectConnectionActivity_MembersInjector(progressRepositoryProvider, toastRepositoryProvider, sharedRepositoryProvider, firebaseRepositoryProvider, urlRepositoryProvider, thetaRepositoryProvider);
  }

  @Override
  public void injectMembers(SelectConnectionActivity instance) {
    // Order is progress, toast, shared, firebase, url, theta. An exception from, say,
    // urlRepositoryProvider leaves the first four fields set and thetaRepository unassigned.
    injectProgressRepository(instance, progressRepositoryProvider.get());
    injectToastRepository(instance, toastRepositoryProvider.get());
    injectSharedRepository(instance, sharedRepositoryProvider.get());
    injectFirebaseRepository(instance, firebaseRepositoryProvider.get());
    injectUrlRepository(instance, urlRepositoryProvider.get());
    injectThetaRepository(instance, thetaRepositoryProvider.get());
  }

  // The setters assign without checks, so null arguments become null fields.
  public static void injectProgressRepository(SelectConnectionActivity instance,
      ProgressRepository progressRepository) {
    instance.progressRepository = progressRepository;
  }

  public static void injectToastRepository(SelectConnectionActivity instance,
      ToastRepository toastRepository) {
    instance.toastRepository = toastRepository;
  }

  public static void injectSharedRepository(SelectConnectionActivity instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }

  public static void injectFirebaseRepository(SelectConnectionActivity instance,
      FirebaseRepository firebaseRepository) {
    instance.firebaseRepository = firebaseRepository;
  }

  // Writes the field directly, which requires the activity's urlRepository to be visible from this
  // package.
  public static void injectUrlRepository(SelectConnectionActivity instance,
      UrlRepository urlRepository) {
    instance.urlRepository = urlRepository;
  }

  public static void injectThetaRepository(SelectConnectionActivity instance,
      ThetaRepository thetaRepository) {
    // Set last, so it changes only when every earlier provider returned normally.
    instance.thetaRepository = thetaRepository;
  }
}
