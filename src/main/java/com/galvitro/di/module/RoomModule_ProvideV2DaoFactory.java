/*
 * Produces the V2Dao from a V2Database: the database comes from its provider on each get and goes
 * to the module's method, and the DAO returned must not be null.
 */
package com.galvitro.di.module;

import com.galvitro.db.V2Database;
import com.galvitro.db.dao.V2Dao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for RoomModule.provideV2Dao: the module instance and one provider per parameter.
 */
public final class RoomModule_ProvideV2DaoFactory implements Factory<V2Dao> {
  private final RoomModule module;

  /**
   * Kept as a provider so the database is requested only when a DAO is.
   */
  private final Provider<V2Database> v2DatabaseProvider;

  public RoomModule_ProvideV2DaoFactory(RoomModule module, Provider<V2Database> v2DatabaseProvider) {
    this.module = module;
    this.v2DatabaseProvider = v2DatabaseProvider;
  }

  @Override
  public V2Dao get() {
    return provideV2Dao(module, v2DatabaseProvider.get());
  }

  public static RoomModule_ProvideV2DaoFactory create(RoomModule module, Provider<V2Database> v2DatabaseProvider) {
    return new RoomModule_ProvideV2DaoFactory(module, v2DatabaseProvider);
  }

  public static V2Dao provideV2Dao(RoomModule instance, V2Database v2Database) {
    // A null DAO raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideV2Dao(v2Database));
  }
}
