/*
 * Registers FullScreenViewModel with Hilt. BindsModule places it in a ViewModel map under its
 * fully qualified class name, and KeyModule adds that same name to a string set.
 */
package com.galvitro.ui.fullscreen;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class FullScreenViewModel_HiltModules {
  private FullScreenViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This key and the string returned by KeyModule.provide must stay identical, so edit both
     * together.
     */
    @Binds
    @IntoMap
    @StringKey("com.galvitro.ui.fullscreen.FullScreenViewModel")
    public abstract ViewModel binds(FullScreenViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.galvitro.ui.fullscreen.FullScreenViewModel";
    }
  }
}
