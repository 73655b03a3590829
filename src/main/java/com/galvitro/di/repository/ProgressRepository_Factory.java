/*
 * Supplies ProgressRepository objects that need only a Context from the held provider.
 */
package com.galvitro.di.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProgressRepository_Factory implements Factory<ProgressRepository> {
  private final Provider<Context> contextProvider;

  public ProgressRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ProgressRepository get() {
    // Fetches the context anew on each call and builds a separate ProgressRepository; this factory
    // keeps no instance.
    return newInstance(contextProvider.get());
  }

  public static ProgressRepository_Factory create(Provider<Context> contextProvider) {
    return new ProgressRepository_Factory(contextProvider);
  }

  public static ProgressRepository newInstance(Context context) {
    return new ProgressRepository(context);
  }
}
