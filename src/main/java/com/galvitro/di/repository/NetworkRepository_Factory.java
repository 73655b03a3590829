/*
 * Supplies NetworkRepository objects from a Context plus MoshiRepository, SharedRepository,
 * UrlRepository and WifiRepository. RssRepository_Factory and ShareRepository_Factory in this
 * package take a NetworkRepository provider, so this factory can sit in the middle of their
 * chains. The component obtains it through create and calls get for each repository it needs.
 */
package com.galvitro.di.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkRepository_Factory implements Factory<NetworkRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<MoshiRepository> moshiRepositoryProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<UrlRepository> urlRepositoryProvider;

  private final Provider<WifiRepository> wifiRepositoryProvider;

  /**
   * Storing providers rather than values keeps every dependency unresolved until get runs.
   */
  public NetworkRepository_Factory(Provider<Context> contextProvider,
      Provider<MoshiRepository> moshiRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.moshiRepositoryProvider = moshiRepositoryProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.urlRepositoryProvider = urlRepositoryProvider;
    this.wifiRepositoryProvider = wifiRepositoryProvider;
  }

  @Override
  public NetworkRepository get() {
    // Five lookups run in the order Context, MoshiRepository, SharedRepository, UrlRepository,
    // WifiRepository. The first one to throw ends the call without a NetworkRepository; otherwise
    // each call returns a new one.
    return newInstance(contextProvider.get(), moshiRepositoryProvider.get(), sharedRepositoryProvider.get(), urlRepositoryProvider.get(), wifiRepositoryProvider.get());
  }

  public static NetworkRepository_Factory create(Provider<Context> contextProvider,
      Provider<MoshiRepository> moshiRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider) {
    return new NetworkRepository_Factory(contextProvider, moshiRepositoryProvider, sharedRepositoryProvider, urlRepositoryProvider, wifiRepositoryProvider);
  }

  public static NetworkRepository newInstance(Context context, MoshiRepository moshiRepository,
      SharedRepository sharedRepository, UrlRepository urlRepository,
      WifiRepository wifiRepository) {
    return new NetworkRepository(context, moshiRepository, sharedRepository, urlRepository, wifiRepository);
  }
}
