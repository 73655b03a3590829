/*
 * Supplies KeyModule's FirmwareViewModel key string to Dagger through one shared factory object.
 * Its get() and static provide() both return the checked result of KeyModule.provide().
 */
package com.galvitro.ui.firmware;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class FirmwareViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static FirmwareViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Uses a lazy holder, so the instance is created on the first call and reused afterwards.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws NullPointerException if KeyModule.provide() ever returns null.
    return Preconditions.checkNotNullFromProvides(FirmwareViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final FirmwareViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FirmwareViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
