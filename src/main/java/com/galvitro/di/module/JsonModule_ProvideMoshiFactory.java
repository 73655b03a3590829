/*
 * Supplies the Moshi JSON instance from the module's parameterless method and rejects a null
 * result.
 */
package com.galvitro.di.module;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for JsonModule.provideMoshi, which takes no parameters.
 */
public final class JsonModule_ProvideMoshiFactory implements Factory<Moshi> {
  private final JsonModule module;

  public JsonModule_ProvideMoshiFactory(JsonModule module) {
    this.module = module;
  }

  @Override
  public Moshi get() {
    // Each call invokes the module again; no Moshi instance is held here.
    return provideMoshi(module);
  }

  public static JsonModule_ProvideMoshiFactory create(JsonModule module) {
    return new JsonModule_ProvideMoshiFactory(module);
  }

  public static Moshi provideMoshi(JsonModule instance) {
    // A null result raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideMoshi());
  }
}
