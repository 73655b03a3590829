/*
 * Holds two Dagger modules for LockViewModel. BindsModule puts the view model into a String-keyed
 * map of ViewModel. KeyModule contributes the same class-name string to a set of strings.
 */
package com.galvitro.ui.lock;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class LockViewModel_HiltModules {
  private LockViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map key must stay identical to the string that KeyModule.provide returns, so that each
     * key in the set has an entry in the map.
     */
    @Binds
    @IntoMap
    @StringKey("com.galvitro.ui.lock.LockViewModel")
    public abstract ViewModel binds(LockViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.galvitro.ui.lock.LockViewModel";
    }
  }
}
