/*
 * Registers VersionViewModel under the string of its class name. KeyModule adds that string to a
 * set of view model keys, and BindsModule places VersionViewModel into a ViewModel map under the
 * same string.
 */
package com.galvitro.ui.version;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class VersionViewModel_HiltModules {
  private VersionViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.galvitro.ui.version.VersionViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.galvitro.ui.version.VersionViewModel")
    public abstract ViewModel binds(VersionViewModel vm);
  }
}
