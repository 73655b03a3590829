/*
 * Supplies PhotoRepository objects from a Context, a ContentResolver, a SharedRepository, a
 * StorageRepository and a ThetaDao. DatabaseRepository_Factory also takes a ThetaDao, so both
 * repositories work on one DAO when its provider returns a shared instance. create gathers the
 * providers, get resolves them, and newInstance performs the construction.
 */
package com.galvitro.di.repository;

import android.content.ContentResolver;
import android.content.Context;

import com.galvitro.db.dao.ThetaDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhotoRepository_Factory implements Factory<PhotoRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<ContentResolver> contentResolverProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<StorageRepository> storageRepositoryProvider;

  private final Provider<ThetaDao> thetaDaoProvider;

  /**
   * Only stores the providers and checks none of them, so a null provider shows up as a
   * NullPointerException in get, not here.
   */
  public PhotoRepository_Factory(Provider<Context> contextProvider,
      Provider<ContentResolver> contentResolverProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<StorageRepository> storageRepositoryProvider,
      Provider<ThetaDao> thetaDaoProvider) {
    this.contextProvider = contextProvider;
    this.contentResolverProvider = contentResolverProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.storageRepositoryProvider = storageRepositoryProvider;
    this.thetaDaoProvider = thetaDaoProvider;
  }

  @Override
  public PhotoRepository get() {
    // Lookups run left to right, ending with the ThetaDao. Each call returns a new PhotoRepository
    // built from whatever the five providers return at that moment.
    return newInstance(contextProvider.get(), contentResolverProvider.get(), sharedRepositoryProvider.get(), storageRepositoryProvider.get(), thetaDaoProvider.get());
  }

  public static PhotoRepository_Factory create(Provider<Context> contextProvider,
      Provider<ContentResolver> contentResolverProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<StorageRepository> storageRepositoryProvider,
      Provider<ThetaDao> thetaDaoProvider) {
    return new PhotoRepository_Factory(contextProvider, contentResolverProvider, sharedRepositoryProvider, storageRepositoryProvider, thetaDaoProvider);
  }

  public static PhotoRepository newInstance(Context context, ContentResolver contentResolver,
      SharedRepository sharedRepository, StorageRepository storageRepository, ThetaDao thetaDao) {
    return new PhotoRepository(context, contentResolver, sharedRepository, storageRepository, thetaDao);
  }
}
