/*
 * Holds two Dagger modules for MainViewModel. BindsModule adds the view model to a String-keyed
 * map of ViewModel. KeyModule adds the same class-name string to a set of strings.
 */
package com.galvitro.ui.main;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class MainViewModel_HiltModules {
  private MainViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This key and the literal that KeyModule.provide returns must stay equal, so that each key in
     * the set still maps to this view model.
     */
    @Binds
    @IntoMap
    @StringKey("com.galvitro.ui.main.MainViewModel")
    public abstract ViewModel binds(MainViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.galvitro.ui.main.MainViewModel";
    }
  }
}
