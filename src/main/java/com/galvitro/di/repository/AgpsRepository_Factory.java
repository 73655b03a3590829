/*
 * Builds AgpsRepository objects from three providers, for a Dagger component that holds this
 * factory as a Provider of that type. The component obtains the factory through create and calls
 * get whenever it needs a repository. newInstance does the same construction from values that are
 * already resolved.
 */
package com.galvitro.di.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AgpsRepository_Factory implements Factory<AgpsRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<WifiRepository> wifiRepositoryProvider;

  public AgpsRepository_Factory(Provider<Context> contextProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.wifiRepositoryProvider = wifiRepositoryProvider;
  }

  @Override
  public AgpsRepository get() {
    // Each call asks every provider once, left to right as Java evaluates arguments, and returns a
    // new AgpsRepository. If any provider throws, nothing is built.
    return newInstance(contextProvider.get(), sharedRepositoryProvider.get(), wifiRepositoryProvider.get());
  }

  public static AgpsRepository_Factory create(Provider<Context> contextProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider) {
    return new AgpsRepository_Factory(contextProvider, sharedRepositoryProvider, wifiRepositoryProvider);
  }

  public static AgpsRepository newInstance(Context context, SharedRepository sharedRepository,
      WifiRepository wifiRepository) {
    return new AgpsRepository(context, sharedRepository, wifiRepository);
  }
}
