/*
 * Builds LicenseViewModel instances. The constructor and create only store a NetworkRepository
 * provider and fetch nothing. Each get call asks that provider for a repository and hands it to
 * newInstance. newInstance calls the constructor, so a caller that already holds a repository can
 * skip the provider.
 */
package com.galvitro.ui.license;

import com.galvitro.di.repository.NetworkRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LicenseViewModel_Factory implements Factory<LicenseViewModel> {
  private final Provider<NetworkRepository> networkRepositoryProvider;

  public LicenseViewModel_Factory(Provider<NetworkRepository> networkRepositoryProvider) {
    this.networkRepositoryProvider = networkRepositoryProvider;
  }

  @Override
  public LicenseViewModel get() {
    // Whether successive view models share one NetworkRepository depends on how the provider's
    // binding is scoped, not on this factory.
    return newInstance(networkRepositoryProvider.get());
  }

  public static LicenseViewModel_Factory create(
      Provider<NetworkRepository> networkRepositoryProvider) {
    return new LicenseViewModel_Factory(networkRepositoryProvider);
  }

  public static LicenseViewModel newInstance(NetworkRepository networkRepository) {
    return new LicenseViewModel(networkRepository);
  }
}
