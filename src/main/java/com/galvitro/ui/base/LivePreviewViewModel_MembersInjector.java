/*
 * Fills a LivePreviewViewModel's network and shared repository fields from two Providers kept
 * since construction. injectMembers fetches the network value first, then the shared one. The view
 * model's factory also calls the static setters directly after it constructs an instance, so the
 * field writes for both paths live in those setters.
 */
package com.galvitro.ui.base;

import com.galvitro.di.repository.NetworkRepository;
import com.galvitro.di.repository.SharedRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LivePreviewViewModel_MembersInjector implements MembersInjector<LivePreviewViewModel> {
  private final Provider<NetworkRepository> networkRepositoryProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  public LivePreviewViewModel_MembersInjector(
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider) {
    this.networkRepositoryProvider = networkRepositoryProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
  }

  public static MembersInjector<LivePreviewViewModel> create(
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider) {
    return new LivePreviewViewModel_MembersInjector(networkRepositoryProvider, sharedRepositoryProvider);
  }

  @Override
  public void injectMembers(LivePreviewViewModel instance) {
    // Each call makes one get() per provider. An exception from the first leaves both fields
    // untouched; an exception from the second leaves only the network field set.
    injectNetworkRepository(instance, networkRepositoryProvider.get());
    injectSharedRepository(instance, sharedRepositoryProvider.get());
  }

  public static void injectNetworkRepository(LivePreviewViewModel instance,
      NetworkRepository networkRepository) {
    instance.networkRepository = networkRepository;
  }

  public static void injectSharedRepository(LivePreviewViewModel instance,
      SharedRepository sharedRepository) {
    instance.sharedRepository = sharedRepository;
  }
}
