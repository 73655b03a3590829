/*
 * Fills the two repository fields of a SettingsViewModel from Dagger providers: create wraps the
 * providers, and injectMembers is then called on an already built instance.
 */
package com.galvitro.ui.settings;

import com.galvitro.di.repository.NetworkRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.ui.base.LivePreviewViewModel_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsViewModel_MembersInjector implements MembersInjector<SettingsViewModel> {
  private final Provider<NetworkRepository> networkRepositoryProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  public SettingsViewModel_MembersInjector(
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider) {
    this.networkRepositoryProvider = networkRepositoryProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
  }

  public static MembersInjector<SettingsViewModel> create(
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider) {
    return new SettingsViewModel_MembersInjector(networkRepositoryProvider, sharedRepositoryProvider);
  }

  /**
   * Reads each provider once per call, network first and shared second, and hands the values to
   * LivePreviewViewModel_MembersInjector's static setters, so this class has no setters of its
   * own. If the network provider throws, the shared field is left unset.
   */
  @Override
  public void injectMembers(SettingsViewModel instance) {
    LivePreviewViewModel_MembersInjector.injectNetworkRepository(instance, networkRepositoryProvider.get());
    LivePreviewViewModel_MembersInjector.injectSharedRepository(instance, sharedRepositoryProvider.get());
  }
}
