/*
 * Registers NewsViewModel with Dagger in two ways: BindsModule places it in a ViewModel map under
 * its class-name key, and KeyModule adds that same name to a string set.
 */
package com.galvitro.ui.news;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class NewsViewModel_HiltModules {
  private NewsViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * This map key and the string KeyModule.provide returns are identical; change both together
     * when renaming.
     */
    @Binds
    @IntoMap
    @StringKey("com.galvitro.ui.news.NewsViewModel")
    public abstract ViewModel binds(NewsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.galvitro.ui.news.NewsViewModel";
    }
  }
}
