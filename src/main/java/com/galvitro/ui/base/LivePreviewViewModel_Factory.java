/*
 * Builds a LivePreviewViewModel with its no-argument constructor, then fills its network and
 * shared repository fields. It delegates those writes to the members injector's static setters,
 * fetching each value from a Provider held since construction.
 */
package com.galvitro.ui.base;

import com.galvitro.di.repository.NetworkRepository;
import com.galvitro.di.repository.SharedRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LivePreviewViewModel_Factory implements Factory<LivePreviewViewModel> {
  private final Provider<NetworkRepository> networkRepositoryProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  public LivePreviewViewModel_Factory(
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider) {
    this.networkRepositoryProvider = networkRepositoryProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
  }

  @Override
  public LivePreviewViewModel get() {
    // Each get() builds a new view model and makes fresh provider calls, so nothing is cached in
    // this factory.
    LivePreviewViewModel instance = newInstance();
    LivePreviewViewModel_MembersInjector.injectNetworkRepository(instance, networkRepositoryProvider.get());
    LivePreviewViewModel_MembersInjector.injectSharedRepository(instance, sharedRepositoryProvider.get());
    return instance;
  }

  public static LivePreviewViewModel_Factory create(
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider) {
    return new LivePreviewViewModel_Factory(networkRepositoryProvider, sharedRepositoryProvider);
  }

  /**
   * Only runs the constructor; the repository fields are written afterwards by get().
   */
  public static LivePreviewViewModel newInstance() {
    return new LivePreviewViewModel();
  }
}
