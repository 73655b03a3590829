/*
 * Exposes the PluginViewModel key string as a Factory. get and the static provide both return
 * KeyModule.provide's value after a null check, and create always returns the one shared instance.
 */
package com.galvitro.ui.plugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PluginViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static PluginViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder class is initialised only on first access, so the instance is created lazily, and
    // class loading makes that thread-safe.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the result is null; KeyModule.provide returns a constant,
    // so the check passes.
    return Preconditions.checkNotNullFromProvides(PluginViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final PluginViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PluginViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
