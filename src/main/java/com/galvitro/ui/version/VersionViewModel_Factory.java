/*
 * Creates VersionViewModel objects from an AssetManager provider. get() resolves the provider and
 * passes the result to newInstance, which invokes the constructor. create is the static
 * alternative to the constructor, and newInstance skips the provider entirely.
 */
package com.galvitro.ui.version;

import android.content.res.AssetManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VersionViewModel_Factory implements Factory<VersionViewModel> {
  private final Provider<AssetManager> assetManagerProvider;

  public VersionViewModel_Factory(Provider<AssetManager> assetManagerProvider) {
    this.assetManagerProvider = assetManagerProvider;
  }

  @Override
  public VersionViewModel get() {
    return newInstance(assetManagerProvider.get());
  }

  public static VersionViewModel_Factory create(Provider<AssetManager> assetManagerProvider) {
    return new VersionViewModel_Factory(assetManagerProvider);
  }

  public static VersionViewModel newInstance(AssetManager assetManager) {
    return new VersionViewModel(assetManager);
  }
}
