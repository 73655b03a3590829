/*
 * Gives the Facebook SDK LoginManager to injection through the module's parameterless method, with
 * a null check on the return.
 */
package com.galvitro.di.module;

import com.facebook.login.LoginManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for FacebookModule.provideLoginManager, which takes no parameters.
 */
public final class FacebookModule_ProvideLoginManagerFactory implements Factory<LoginManager> {
  private final FacebookModule module;

  public FacebookModule_ProvideLoginManagerFactory(FacebookModule module) {
    this.module = module;
  }

  @Override
  public LoginManager get() {
    // Delegates straight to the static method, which makes the call and does the check.
    return provideLoginManager(module);
  }

  public static FacebookModule_ProvideLoginManagerFactory create(FacebookModule module) {
    return new FacebookModule_ProvideLoginManagerFactory(module);
  }

  public static LoginManager provideLoginManager(FacebookModule instance) {
    // Throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideLoginManager());
  }
}
