/*
 * Registers FirmwareViewModel with Hilt. BindsModule puts it into a ViewModel map under its
 * class-name key, and KeyModule adds that same name to a string set.
 */
package com.galvitro.ui.firmware;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class FirmwareViewModel_HiltModules {
  private FirmwareViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Both modules use this exact text, so a change to the key here must be matched in
     * KeyModule.provide.
     */
    @Binds
    @IntoMap
    @StringKey("com.galvitro.ui.firmware.FirmwareViewModel")
    public abstract ViewModel binds(FirmwareViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.galvitro.ui.firmware.FirmwareViewModel";
    }
  }
}
