/*
 * Provides the WifiManager through the module: a Context from the provider is passed in and the
 * result is rejected if it is null.
 */
package com.galvitro.di.module;

import android.content.Context;
import android.net.wifi.WifiManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for AppModule.provideWifiManager: the module instance and one provider per parameter.
 */
public final class AppModule_ProvideWifiManagerFactory implements Factory<WifiManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideWifiManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public WifiManager get() {
    // Resolves the Context and then calls the static method, so both routes share the same null
    // check.
    return provideWifiManager(module, contextProvider.get());
  }

  /**
   * Does no more than the constructor.
   */
  public static AppModule_ProvideWifiManagerFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideWifiManagerFactory(module, contextProvider);
  }

  public static WifiManager provideWifiManager(AppModule instance, Context context) {
    // A null return raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideWifiManager(context));
  }
}
