/*
 * Injects the two LivePreviewViewModel fields, the network and shared repositories, into an
 * already constructed ShootingViewModel. It holds one provider for each. On every injectMembers
 * call it takes one value from each provider and delegates the write to
 * LivePreviewViewModel_MembersInjector's static setters, so the actual field access stays with the
 * parent class's injector. ShootingViewModel_Factory.get performs these same two assignments
 * itself, in the same order, right after construction.
 */
package com.galvitro.ui.shooting;

import com.galvitro.di.repository.NetworkRepository;
import com.galvitro.di.repository.SharedRepository;
import com.galvitro.ui.base.LivePreviewViewModel_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShootingViewModel_MembersInjector implements MembersInjector<ShootingViewModel> {
  private final Provider<NetworkRepository> networkRepositoryProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  public ShootingViewModel_MembersInjector(Provider<NetworkRepository> networkRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider) {
    this.networkRepositoryProvider = networkRepositoryProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
  }

  public static MembersInjector<ShootingViewModel> create(
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider) {
    return new ShootingViewModel_MembersInjector(networkRepositoryProvider, sharedRepositoryProvider);
  }

  @Override
  public void injectMembers(ShootingViewModel instance) {
    LivePreviewViewModel_MembersInjector.injectNetworkRepository(instance, networkRepositoryProvider.get());
    LivePreviewViewModel_MembersInjector.injectSharedRepository(instance, sharedRepositoryProvider.get());
  }
}
