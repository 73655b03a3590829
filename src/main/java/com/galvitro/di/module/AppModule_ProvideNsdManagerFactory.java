/*
 * Provides the NsdManager for network service discovery by passing a provided Context to the
 * module's method and refusing a null result.
 */
package com.galvitro.di.module;

import android.content.Context;
import android.net.nsd.NsdManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for AppModule.provideNsdManager: the module instance and one provider per parameter.
 */
public final class AppModule_ProvideNsdManagerFactory implements Factory<NsdManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideNsdManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public NsdManager get() {
    // Each get calls the Context provider and the module afresh.
    return provideNsdManager(module, contextProvider.get());
  }

  public static AppModule_ProvideNsdManagerFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideNsdManagerFactory(module, contextProvider);
  }

  public static NsdManager provideNsdManager(AppModule instance, Context context) {
    // Also callable without a factory instance, given the module and a Context; a null result
    // raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideNsdManager(context));
  }
}
