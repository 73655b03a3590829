/*
 * Registers SelectConnectionViewModel with Hilt in two parts: its fully qualified class name is
 * added to a set of strings, and the view model itself is bound into a string-keyed ViewModel map.
 */
package com.galvitro.ui.connection;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SelectConnectionViewModel_HiltModules {
  private SelectConnectionViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.galvitro.ui.connection.SelectConnectionViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The StringKey must equal the string KeyModule.provide returns, or the key set and the map
     * would no longer line up.
     */
    @Binds
    @IntoMap
    @StringKey("com.galvitro.ui.connection.SelectConnectionViewModel")
    public abstract ViewModel binds(SelectConnectionViewModel vm);
  }
}
