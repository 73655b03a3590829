/*
 * Provides an InputMethodManager for injection: a Context from the provider goes into the module's
 * method, and the return value must be non-null.
 */
package com.galvitro.di.module;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for AppModule.provideInputMethodManager: the module instance and one provider per parameter.
 */
public final class AppModule_ProvideInputMethodManagerFactory implements Factory<InputMethodManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideInputMethodManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public InputMethodManager get() {
    // Called anew for each request, with a fresh call to the Context provider.
    return provideInputMethodManager(module, contextProvider.get());
  }

  /**
   * Equivalent to the constructor; it is the static entry point for building the factory.
   */
  public static AppModule_ProvideInputMethodManagerFactory create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideInputMethodManagerFactory(module, contextProvider);
  }

  public static InputMethodManager provideInputMethodManager(AppModule instance, Context context) {
    // A null from the module raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideInputMethodManager(context));
  }
}
