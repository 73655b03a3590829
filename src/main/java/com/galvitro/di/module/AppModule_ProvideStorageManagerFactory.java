/*
 * Makes a StorageManager available to injection by resolving a Context on each request and passing
 * it to the module's method, whose result is null-checked.
 */
package com.galvitro.di.module;

import android.content.Context;
import android.os.storage.StorageManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for AppModule.provideStorageManager: the module instance and one provider per parameter.
 */
public final class AppModule_ProvideStorageManagerFactory implements Factory<StorageManager> {
  private final AppModule module;

  /**
   * Stored unresolved until get needs a Context.
   */
  private final Provider<Context> contextProvider;

  public AppModule_ProvideStorageManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public StorageManager get() {
    // No caching happens here, so repeated get calls repeat the module call.
    return provideStorageManager(module, contextProvider.get());
  }

  public static AppModule_ProvideStorageManagerFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideStorageManagerFactory(module, contextProvider);
  }

  public static StorageManager provideStorageManager(AppModule instance, Context context) {
    // The check throws a NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideStorageManager(context));
  }
}
