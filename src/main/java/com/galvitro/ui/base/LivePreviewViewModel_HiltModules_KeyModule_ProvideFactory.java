/*
 * Exposes the KeyModule's string as a Factory. create returns one shared instance, held in a
 * holder class that loads lazily.
 */
package com.galvitro.ui.base;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LivePreviewViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static LivePreviewViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws if the module method returns null. Here that method returns a constant literal, so
    // the check always passes.
    return Preconditions.checkNotNullFromProvides(LivePreviewViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final LivePreviewViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LivePreviewViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
