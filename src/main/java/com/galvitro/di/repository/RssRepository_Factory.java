/*
 * Supplies RssRepository objects that pair an RssDao with a NetworkRepository. NetworkRepository
 * needs five dependencies of its own, so when NetworkRepository_Factory backs that provider,
 * resolving this factory reaches well beyond the DAO.
 */
package com.galvitro.di.repository;

import com.galvitro.db.dao.RssDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RssRepository_Factory implements Factory<RssRepository> {
  private final Provider<RssDao> rssDaoProvider;

  private final Provider<NetworkRepository> networkRepositoryProvider;

  public RssRepository_Factory(Provider<RssDao> rssDaoProvider,
      Provider<NetworkRepository> networkRepositoryProvider) {
    this.rssDaoProvider = rssDaoProvider;
    this.networkRepositoryProvider = networkRepositoryProvider;
  }

  @Override
  public RssRepository get() {
    // The DAO is fetched before the NetworkRepository, and each call returns a new RssRepository.
    return newInstance(rssDaoProvider.get(), networkRepositoryProvider.get());
  }

  public static RssRepository_Factory create(Provider<RssDao> rssDaoProvider,
      Provider<NetworkRepository> networkRepositoryProvider) {
    return new RssRepository_Factory(rssDaoProvider, networkRepositoryProvider);
  }

  public static RssRepository newInstance(RssDao dao, NetworkRepository networkRepository) {
    return new RssRepository(dao, networkRepository);
  }
}
