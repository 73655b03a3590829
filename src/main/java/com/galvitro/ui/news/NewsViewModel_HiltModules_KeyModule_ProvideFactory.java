/*
 * Supplies NewsViewModel's key string to Dagger. Both get() and the static provide() call
 * KeyModule.provide() each time and pass the result through a null check. create() always returns
 * the one shared instance, so callers never build their own.
 */
package com.galvitro.ui.news;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Stateless singleton factory for NewsViewModel's key string.
 */
public final class NewsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  /**
   * Holds no state, so every call asks the provides method again and returns its result.
   */
  @Override
  public String get() {
    return provide();
  }

  public static NewsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws immediately if the provides method returns null, rather than letting the null spread.
    return Preconditions.checkNotNullFromProvides(NewsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class defers creating INSTANCE until first access. JVM class initialization makes
   * this thread-safe.
   */
  private static final class InstanceHolder {
    private static final NewsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NewsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
