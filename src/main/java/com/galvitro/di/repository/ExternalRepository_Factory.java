/*
 * Supplies ExternalRepository objects from a Context and a FirebaseRepository. The
 * FirebaseRepository factory in this package can build that second dependency from
 * FirebaseAnalytics and a SharedRepository.
 */
package com.galvitro.di.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExternalRepository_Factory implements Factory<ExternalRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  public ExternalRepository_Factory(Provider<Context> contextProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
  }

  @Override
  public ExternalRepository get() {
    // Each call resolves both providers once, context first, and returns a fresh
    // ExternalRepository; a throwing provider stops the call before construction.
    return newInstance(contextProvider.get(), firebaseRepositoryProvider.get());
  }

  public static ExternalRepository_Factory create(Provider<Context> contextProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    return new ExternalRepository_Factory(contextProvider, firebaseRepositoryProvider);
  }

  public static ExternalRepository newInstance(Context context,
      FirebaseRepository firebaseRepository) {
    return new ExternalRepository(context, firebaseRepository);
  }
}
