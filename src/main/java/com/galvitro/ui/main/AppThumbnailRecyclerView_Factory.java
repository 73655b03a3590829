/*
 * Builds AppThumbnailRecyclerView instances from a Context and an AttributeSet. The constructor
 * and create keep one provider for each. Each get call fetches both values, context first, and
 * passes them to newInstance. newInstance calls the view's two-argument constructor. A caller
 * holding both values can call newInstance directly and skip the providers.
 */
package com.galvitro.ui.main;

import android.content.Context;
import android.util.AttributeSet;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppThumbnailRecyclerView_Factory implements Factory<AppThumbnailRecyclerView> {
  private final Provider<Context> contextProvider;

  private final Provider<AttributeSet> attributeSetProvider;

  public AppThumbnailRecyclerView_Factory(Provider<Context> contextProvider,
      Provider<AttributeSet> attributeSetProvider) {
    this.contextProvider = contextProvider;
    this.attributeSetProvider = attributeSetProvider;
  }

  @Override
  public AppThumbnailRecyclerView get() {
    // The AttributeSet is whatever its provider returns at that moment, so two get calls can build
    // views with different attributes if the binding is unscoped.
    return newInstance(contextProvider.get(), attributeSetProvider.get());
  }

  public static AppThumbnailRecyclerView_Factory create(Provider<Context> contextProvider,
      Provider<AttributeSet> attributeSetProvider) {
    return new AppThumbnailRecyclerView_Factory(contextProvider, attributeSetProvider);
  }

  public static AppThumbnailRecyclerView newInstance(Context context, AttributeSet attributeSet) {
    return new AppThumbnailRecyclerView(context, attributeSet);
  }
}
