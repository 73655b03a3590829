/*
 * Supplies MigrateRepository objects from five dependencies: a Context, a SharedRepository, a
 * PhotoRepository, a MoshiRepository and a V2Dao. PhotoRepository_Factory builds its type from
 * five more dependencies. When that factory backs the PhotoRepository provider, one get here can
 * set off a deep chain of provider lookups. create, get and newInstance split the work the same
 * way as the other factories in this package.
 */
package com.galvitro.di.repository;

import android.content.Context;

import com.galvitro.db.dao.V2Dao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MigrateRepository_Factory implements Factory<MigrateRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<PhotoRepository> photoRepositoryProvider;

  private final Provider<MoshiRepository> moshiRepositoryProvider;

  private final Provider<V2Dao> v2DaoProvider;

  /**
   * Only stores the five providers. Nothing is resolved until get, and a null provider would
   * surface there as a NullPointerException rather than here.
   */
  public MigrateRepository_Factory(Provider<Context> contextProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<MoshiRepository> moshiRepositoryProvider, Provider<V2Dao> v2DaoProvider) {
    this.contextProvider = contextProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.photoRepositoryProvider = photoRepositoryProvider;
    this.moshiRepositoryProvider = moshiRepositoryProvider;
    this.v2DaoProvider = v2DaoProvider;
  }

  @Override
  public MigrateRepository get() {
    // Arguments are evaluated left to right, so the V2Dao is fetched last; each call returns a new
    // MigrateRepository.
    return newInstance(contextProvider.get(), sharedRepositoryProvider.get(), photoRepositoryProvider.get(), moshiRepositoryProvider.get(), v2DaoProvider.get());
  }

  public static MigrateRepository_Factory create(Provider<Context> contextProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<MoshiRepository> moshiRepositoryProvider, Provider<V2Dao> v2DaoProvider) {
    return new MigrateRepository_Factory(contextProvider, sharedRepositoryProvider, photoRepositoryProvider, moshiRepositoryProvider, v2DaoProvider);
  }

  public static MigrateRepository newInstance(Context context, SharedRepository sharedRepository,
      PhotoRepository photoRepository, MoshiRepository moshiRepository, V2Dao v2Dao) {
    return new MigrateRepository(context, sharedRepository, photoRepository, moshiRepository, v2Dao);
  }
}
