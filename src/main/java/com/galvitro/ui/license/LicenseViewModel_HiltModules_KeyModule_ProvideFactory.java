/*
 * Supplies the LicenseViewModel key string. create always returns the one shared instance held in
 * InstanceHolder. get and provide both delegate to KeyModule.provide, and Dagger's
 * checkNotNullFromProvides throws if that returns null.
 */
package com.galvitro.ui.license;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LicenseViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static LicenseViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(LicenseViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * This nested class is loaded on the first call to create, and the JVM's class initialization
   * builds INSTANCE exactly once even across threads.
   */
  private static final class InstanceHolder {
    private static final LicenseViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LicenseViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
