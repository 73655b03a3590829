/*
 * Holds two Dagger modules for LicenseViewModel. BindsModule adds the view model to a String-keyed
 * map of ViewModel. KeyModule adds the same class-name string to a set of strings.
 */
package com.galvitro.ui.license;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class LicenseViewModel_HiltModules {
  private LicenseViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map key and the string returned below are the same literal, so change both together so
     * that a key in the set still finds its map entry.
     */
    @Binds
    @IntoMap
    @StringKey("com.galvitro.ui.license.LicenseViewModel")
    public abstract ViewModel binds(LicenseViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.galvitro.ui.license.LicenseViewModel";
    }
  }
}
