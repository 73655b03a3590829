/*
 * Produces a BluetoothManager for injection by feeding a Context from the provider into the
 * module's method. The static provideBluetoothManager makes the call and does the null check, and
 * get only gathers the argument.
 */
package com.galvitro.di.module;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for AppModule.provideBluetoothManager: the module instance and one provider per parameter.
 */
public final class AppModule_ProvideBluetoothManagerFactory implements Factory<BluetoothManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideBluetoothManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public BluetoothManager get() {
    // The Context provider is queried on every call; this class keeps no result between calls.
    return provideBluetoothManager(module, contextProvider.get());
  }

  public static AppModule_ProvideBluetoothManagerFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideBluetoothManagerFactory(module, contextProvider);
  }

  /**
   * Static, so callers holding the module and a Context can skip the factory; a null result raises
   * a NullPointerException.
   */
  public static BluetoothManager provideBluetoothManager(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideBluetoothManager(context));
  }
}
