/*
 * Supplies ShareRepository objects from a Context, a SharedRepository, a NetworkRepository and a
 * FirebaseRepository. NetworkRepository and FirebaseRepository each take a SharedRepository too,
 * so when they are built through their factories here, one get can ask for a SharedRepository
 * several times. Whether those requests return one object depends on that provider's scope.
 */
package com.galvitro.di.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ShareRepository_Factory implements Factory<ShareRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<NetworkRepository> networkRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  /**
   * Holds the four providers without resolving them, leaving every lookup to get.
   */
  public ShareRepository_Factory(Provider<Context> contextProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.networkRepositoryProvider = networkRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
  }

  @Override
  public ShareRepository get() {
    // Arguments resolve in declared order, from the Context through the FirebaseRepository, and
    // each call returns a new ShareRepository. A throwing provider aborts the whole call.
    return newInstance(contextProvider.get(), sharedRepositoryProvider.get(), networkRepositoryProvider.get(), firebaseRepositoryProvider.get());
  }

  public static ShareRepository_Factory create(Provider<Context> contextProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    return new ShareRepository_Factory(contextProvider, sharedRepositoryProvider, networkRepositoryProvider, firebaseRepositoryProvider);
  }

  public static ShareRepository newInstance(Context context, SharedRepository sharedRepository,
      NetworkRepository networkRepository, FirebaseRepository firebaseRepository) {
    return new ShareRepository(context, sharedRepository, networkRepository, firebaseRepository);
  }
}
