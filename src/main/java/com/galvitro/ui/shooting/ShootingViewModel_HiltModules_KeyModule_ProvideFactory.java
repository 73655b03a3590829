/*
 * Exposes KeyModule's string to Dagger as a Factory. One shared instance is created lazily, when
 * the JVM first initializes the holder class on the first create call. Both get and provide return
 * the module's value after a null check that throws if it is null.
 */
package com.galvitro.ui.shooting;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ShootingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ShootingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(ShootingViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final ShootingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ShootingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
