/*
 * Obtains the platform LocationManager through the module, taking a Context from the provider at
 * each request and checking the result for null.
 */
package com.galvitro.di.module;

import android.content.Context;
import android.location.LocationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for AppModule.provideLocationManager: the module instance and one provider per parameter.
 */
public final class AppModule_ProvideLocationManagerFactory implements Factory<LocationManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideLocationManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    // The provider is stored, not called, so building the factory does not build a Context.
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationManager get() {
    return provideLocationManager(module, contextProvider.get());
  }

  public static AppModule_ProvideLocationManagerFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideLocationManagerFactory(module, contextProvider);
  }

  public static LocationManager provideLocationManager(AppModule instance, Context context) {
    // A null return ends in a NullPointerException instead of an injected null.
    return Preconditions.checkNotNullFromProvides(instance.provideLocationManager(context));
  }
}
