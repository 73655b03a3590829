/*
 * Supplies FirmwareRepository objects from a Context, a MoshiRepository and an UrlRepository.
 * MoshiRepository_Factory in this package can build the second of these from a Moshi instance, so
 * resolving the providers may pull in that chain as well.
 */
package com.galvitro.di.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirmwareRepository_Factory implements Factory<FirmwareRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<MoshiRepository> moshiRepositoryProvider;

  private final Provider<UrlRepository> urlRepositoryProvider;

  public FirmwareRepository_Factory(Provider<Context> contextProvider,
      Provider<MoshiRepository> moshiRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.moshiRepositoryProvider = moshiRepositoryProvider;
    this.urlRepositoryProvider = urlRepositoryProvider;
  }

  @Override
  public FirmwareRepository get() {
    // The three provider lookups run in parameter order on each call. A failure in any of them
    // stops construction before the FirmwareRepository constructor runs.
    return newInstance(contextProvider.get(), moshiRepositoryProvider.get(), urlRepositoryProvider.get());
  }

  public static FirmwareRepository_Factory create(Provider<Context> contextProvider,
      Provider<MoshiRepository> moshiRepositoryProvider,
      Provider<UrlRepository> urlRepositoryProvider) {
    return new FirmwareRepository_Factory(contextProvider, moshiRepositoryProvider, urlRepositoryProvider);
  }

  public static FirmwareRepository newInstance(Context context, MoshiRepository moshiRepository,
      UrlRepository urlRepository) {
    return new FirmwareRepository(context, moshiRepository, urlRepository);
  }
}
