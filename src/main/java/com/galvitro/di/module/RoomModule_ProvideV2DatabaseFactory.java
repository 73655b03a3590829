/*
 * Supplies the V2Database by passing a provided Context to the module's method and checking that
 * the result is not null. The V2Dao factory takes its database from a provider of this type.
 */
package com.galvitro.di.module;

import android.content.Context;

import com.galvitro.db.V2Database;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for RoomModule.provideV2Database: the module instance and one provider per parameter.
 */
public final class RoomModule_ProvideV2DatabaseFactory implements Factory<V2Database> {
  private final RoomModule module;

  private final Provider<Context> contextProvider;

  public RoomModule_ProvideV2DatabaseFactory(RoomModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public V2Database get() {
    // Each call asks for a Context and calls the module again; nothing is stored here.
    return provideV2Database(module, contextProvider.get());
  }

  public static RoomModule_ProvideV2DatabaseFactory create(RoomModule module, Provider<Context> contextProvider) {
    return new RoomModule_ProvideV2DatabaseFactory(module, contextProvider);
  }

  public static V2Database provideV2Database(RoomModule instance, Context context) {
    // A null result raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideV2Database(context));
  }
}
