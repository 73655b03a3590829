/*
 * Produces the ThetaDao by getting a ThetaDatabase from its provider and passing it to the
 * module's method, with a null check on the DAO that comes back.
 */
package com.galvitro.di.module;

import com.galvitro.db.ThetaDatabase;
import com.galvitro.db.dao.ThetaDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for RoomModule.provideThetaDao: the module instance and one provider per parameter.
 */
public final class RoomModule_ProvideThetaDaoFactory implements Factory<ThetaDao> {
  private final RoomModule module;

  private final Provider<ThetaDatabase> thetaDatabaseProvider;

  public RoomModule_ProvideThetaDaoFactory(RoomModule module, Provider<ThetaDatabase> thetaDatabaseProvider) {
    this.module = module;
    this.thetaDatabaseProvider = thetaDatabaseProvider;
  }

  @Override
  public ThetaDao get() {
    // The database provider runs before the module method on each call, so a failure to build the
    // database shows up here.
    return provideThetaDao(module, thetaDatabaseProvider.get());
  }

  public static RoomModule_ProvideThetaDaoFactory create(RoomModule module, Provider<ThetaDatabase> thetaDatabaseProvider) {
    return new RoomModule_ProvideThetaDaoFactory(module, thetaDatabaseProvider);
  }

  public static ThetaDao provideThetaDao(RoomModule instance, ThetaDatabase thetaDatabase) {
    // A null DAO raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideThetaDao(thetaDatabase));
  }
}
