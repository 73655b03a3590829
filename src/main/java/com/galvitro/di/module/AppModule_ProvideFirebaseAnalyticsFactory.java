/*
 * Supplies FirebaseAnalytics by calling the module's method directly, since it needs no other
 * dependency, and checking the result for null.
 */
package com.galvitro.di.module;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for AppModule.provideFirebaseAnalytics, which takes no parameters.
 */
public final class AppModule_ProvideFirebaseAnalyticsFactory implements Factory<FirebaseAnalytics> {
  private final AppModule module;

  public AppModule_ProvideFirebaseAnalyticsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public FirebaseAnalytics get() {
    // No provider is consulted, so the only work per call is the module method.
    return provideFirebaseAnalytics(module);
  }

  public static AppModule_ProvideFirebaseAnalyticsFactory create(AppModule module) {
    return new AppModule_ProvideFirebaseAnalyticsFactory(module);
  }

  public static FirebaseAnalytics provideFirebaseAnalytics(AppModule instance) {
    // A null return raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideFirebaseAnalytics());
  }
}
