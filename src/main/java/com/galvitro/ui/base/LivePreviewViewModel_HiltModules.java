/*
 * Registers LivePreviewViewModel in two multibindings. KeyModule adds its class-name string to a
 * set of strings, and BindsModule binds the view model into a ViewModel map under that same string
 * key.
 */
package com.galvitro.ui.base;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class LivePreviewViewModel_HiltModules {
  /**
   * The private constructor blocks instances; the class only groups the two modules.
   */
  private LivePreviewViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.galvitro.ui.base.LivePreviewViewModel";
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.galvitro.ui.base.LivePreviewViewModel")
    public abstract ViewModel binds(LivePreviewViewModel viewModel);
  }
}
