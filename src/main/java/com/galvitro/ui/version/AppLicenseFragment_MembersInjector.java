/*
 * Sets an AppLicenseFragment's assetManager field from a stored AssetManager provider.
 * injectMembers resolves the provider once per call and delegates to the static
 * injectAssetManager.
 */
package com.galvitro.ui.version;

import android.content.res.AssetManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppLicenseFragment_MembersInjector implements MembersInjector<AppLicenseFragment> {
  private final Provider<AssetManager> assetManagerProvider;

  public AppLicenseFragment_MembersInjector(Provider<AssetManager> assetManagerProvider) {
    this.assetManagerProvider = assetManagerProvider;
  }

  public static MembersInjector<AppLicenseFragment> create(
      Provider<AssetManager> assetManagerProvider) {
    return new AppLicenseFragment_MembersInjector(assetManagerProvider);
  }

  @Override
  public void injectMembers(AppLicenseFragment instance) {
    injectAssetManager(instance, assetManagerProvider.get());
  }

  public static void injectAssetManager(AppLicenseFragment instance, AssetManager assetManager) {
    // Plain field write with no null check, so a null from the provider is stored as is.
    instance.assetManager = assetManager;
  }
}
