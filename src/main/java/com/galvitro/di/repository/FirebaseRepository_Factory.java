/*
 * Supplies FirebaseRepository objects from a FirebaseAnalytics provider and a SharedRepository
 * provider. The component holds the result of create and calls get; code that already holds both
 * values can call newInstance directly.
 */
package com.galvitro.di.repository;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirebaseRepository_Factory implements Factory<FirebaseRepository> {
  private final Provider<FirebaseAnalytics> firebaseAnalyticsProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  public FirebaseRepository_Factory(Provider<FirebaseAnalytics> firebaseAnalyticsProvider,
      Provider<SharedRepository> sharedRepositoryProvider) {
    this.firebaseAnalyticsProvider = firebaseAnalyticsProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
  }

  @Override
  public FirebaseRepository get() {
    // Resolves analytics before the SharedRepository and builds a new FirebaseRepository each
    // time; any reuse of the analytics object is up to its provider.
    return newInstance(firebaseAnalyticsProvider.get(), sharedRepositoryProvider.get());
  }

  public static FirebaseRepository_Factory create(
      Provider<FirebaseAnalytics> firebaseAnalyticsProvider,
      Provider<SharedRepository> sharedRepositoryProvider) {
    return new FirebaseRepository_Factory(firebaseAnalyticsProvider, sharedRepositoryProvider);
  }

  public static FirebaseRepository newInstance(FirebaseAnalytics firebaseAnalytics,
      SharedRepository sharedRepository) {
    return new FirebaseRepository(firebaseAnalytics, sharedRepository);
  }
}
