/*
 * Yields the Play services FusedLocationProviderClient by passing a provided Context to the
 * module's method and null-checking the return.
 */
package com.galvitro.di.module;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for AppModule.provideFusedLocationProviderClient: the module instance and one provider per parameter.
 */
public final class AppModule_ProvideFusedLocationProviderClientFactory implements Factory<FusedLocationProviderClient> {
  private final AppModule module;

  /**
   * Kept as a provider so the Context is obtained at each get rather than at construction.
   */
  private final Provider<Context> contextProvider;

  public AppModule_ProvideFusedLocationProviderClientFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public FusedLocationProviderClient get() {
    // Every call reaches the module again; reuse, if any, is decided outside this class.
    return provideFusedLocationProviderClient(module, contextProvider.get());
  }

  public static AppModule_ProvideFusedLocationProviderClientFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideFusedLocationProviderClientFactory(module, contextProvider);
  }

  public static FusedLocationProviderClient provideFusedLocationProviderClient(AppModule instance, Context context) {
    // A null result becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideFusedLocationProviderClient(context));
  }
}
