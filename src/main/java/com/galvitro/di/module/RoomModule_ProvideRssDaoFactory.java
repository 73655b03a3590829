/*
 * Obtains the RssDao from a ThetaDatabase: get resolves the database through its provider, the
 * module method derives the DAO from it, and the result is checked for null. So each request for
 * this DAO also asks for the database.
 */
package com.galvitro.di.module;

import com.galvitro.db.ThetaDatabase;
import com.galvitro.db.dao.RssDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for RoomModule.provideRssDao: the module instance and one provider per parameter.
 */
public final class RoomModule_ProvideRssDaoFactory implements Factory<RssDao> {
  private final RoomModule module;

  /**
   * Stored unresolved; the database is requested only when get runs.
   */
  private final Provider<ThetaDatabase> thetaDatabaseProvider;

  public RoomModule_ProvideRssDaoFactory(RoomModule module, Provider<ThetaDatabase> thetaDatabaseProvider) {
    this.module = module;
    this.thetaDatabaseProvider = thetaDatabaseProvider;
  }

  @Override
  public RssDao get() {
    return provideRssDao(module, thetaDatabaseProvider.get());
  }

  public static RoomModule_ProvideRssDaoFactory create(RoomModule module, Provider<ThetaDatabase> thetaDatabaseProvider) {
    return new RoomModule_ProvideRssDaoFactory(module, thetaDatabaseProvider);
  }

  public static RssDao provideRssDao(RoomModule instance, ThetaDatabase thetaDatabase) {
    // Throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideRssDao(thetaDatabase));
  }
}
