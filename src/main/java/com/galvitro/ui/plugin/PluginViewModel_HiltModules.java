/*
 * Registers PluginViewModel with Dagger in two ways: BindsModule places it in a ViewModel map
 * under its class-name key, and KeyModule adds the same name to a string set.
 */
package com.galvitro.ui.plugin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class PluginViewModel_HiltModules {
  private PluginViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * This map key and the string KeyModule.provide returns are identical; rename both together.
     */
    @Binds
    @IntoMap
    @StringKey("com.galvitro.ui.plugin.PluginViewModel")
    public abstract ViewModel binds(PluginViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.galvitro.ui.plugin.PluginViewModel";
    }
  }
}
