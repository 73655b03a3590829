/*
 * Turns the module's asset-manager method into a Factory. Each request fetches a Context from the
 * provider, passes it to the module and checks the result for null before returning it.
 */
package com.galvitro.di.module;

import android.content.Context;
import android.content.res.AssetManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for AppModule.provideAssetManager: the module instance and one provider per parameter.
 */
public final class AppModule_ProvideAssetManagerFactory implements Factory<AssetManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideAssetManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AssetManager get() {
    // Nothing is cached here, so each get calls the provider and the module again.
    return provideAssetManager(module, contextProvider.get());
  }

  public static AppModule_ProvideAssetManagerFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideAssetManagerFactory(module, contextProvider);
  }

  public static AssetManager provideAssetManager(AppModule instance, Context context) {
    // A null from the module method makes Dagger throw a NullPointerException here instead of
    // returning null.
    return Preconditions.checkNotNullFromProvides(instance.provideAssetManager(context));
  }
}
