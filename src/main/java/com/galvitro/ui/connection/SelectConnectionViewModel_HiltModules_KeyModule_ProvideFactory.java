/*
 * Exposes KeyModule.provide as a Dagger Factory of String. create() hands back a single shared
 * instance, and every get() yields the same class-name constant.
 */
package com.galvitro.ui.connection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SelectConnectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static SelectConnectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the module method ever returns null instead of passing
    // null on.
    return Preconditions.checkNotNullFromProvides(SelectConnectionViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Holder idiom: the JVM initialises INSTANCE once, on first access through create(), with
   * thread-safe class initialisation.
   */
  private static final class InstanceHolder {
    private static final SelectConnectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SelectConnectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
