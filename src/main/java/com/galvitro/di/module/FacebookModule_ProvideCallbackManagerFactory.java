/*
 * Supplies the Facebook SDK CallbackManager by calling the module's parameterless method and
 * checking its result for null.
 */
package com.galvitro.di.module;

import com.facebook.CallbackManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for FacebookModule.provideCallbackManager, which takes no parameters.
 */
public final class FacebookModule_ProvideCallbackManagerFactory implements Factory<CallbackManager> {
  private final FacebookModule module;

  public FacebookModule_ProvideCallbackManagerFactory(FacebookModule module) {
    this.module = module;
  }

  @Override
  public CallbackManager get() {
    // The module is called on every get; this class stores no CallbackManager.
    return provideCallbackManager(module);
  }

  public static FacebookModule_ProvideCallbackManagerFactory create(FacebookModule module) {
    return new FacebookModule_ProvideCallbackManagerFactory(module);
  }

  public static CallbackManager provideCallbackManager(FacebookModule instance) {
    // A null from the module raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideCallbackManager());
  }
}
