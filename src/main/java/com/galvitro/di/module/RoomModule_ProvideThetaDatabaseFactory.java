/*
 * Supplies the ThetaDatabase by handing a provided Context to the module's database method and
 * rejecting a null result. The ThetaDao and RssDao factories take their database from a provider
 * of this type.
 */
package com.galvitro.di.module;

import android.content.Context;

import com.galvitro.db.ThetaDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for RoomModule.provideThetaDatabase: the module instance and one provider per parameter.
 */
public final class RoomModule_ProvideThetaDatabaseFactory implements Factory<ThetaDatabase> {
  private final RoomModule module;

  private final Provider<Context> contextProvider;

  public RoomModule_ProvideThetaDatabaseFactory(RoomModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ThetaDatabase get() {
    // This class keeps no database, so whether repeated calls share one is decided outside it.
    return provideThetaDatabase(module, contextProvider.get());
  }

  public static RoomModule_ProvideThetaDatabaseFactory create(RoomModule module, Provider<Context> contextProvider) {
    return new RoomModule_ProvideThetaDatabaseFactory(module, contextProvider);
  }

  public static ThetaDatabase provideThetaDatabase(RoomModule instance, Context context) {
    // A null result raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideThetaDatabase(context));
  }
}
