/*
 * Creates PluginViewModel instances from three repositories. get fetches a NetworkRepository, a
 * SharedRepository and a FirebaseRepository from their providers and passes them to newInstance,
 * which calls the constructor in that order. The constructor and create only store the providers.
 */
package com.galvitro.ui.plugin;

import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.NetworkRepository;
import com.galvitro.di.repository.SharedRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PluginViewModel_Factory implements Factory<PluginViewModel> {
  private final Provider<NetworkRepository> networkRepositoryProvider;

  private final Provider<SharedRepository> sharedRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  /**
   * Storing the providers instead of their values defers building the repositories until a view
   * model is requested.
   */
  public PluginViewModel_Factory(Provider<NetworkRepository> networkRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    this.networkRepositoryProvider = networkRepositoryProvider;
    this.sharedRepositoryProvider = sharedRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
  }

  @Override
  public PluginViewModel get() {
    // The providers are queried in argument order on every call, so each get returns a new view
    // model.
    return newInstance(networkRepositoryProvider.get(), sharedRepositoryProvider.get(), firebaseRepositoryProvider.get());
  }

  public static PluginViewModel_Factory create(
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<SharedRepository> sharedRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    // Static equivalent of the constructor, taking the three providers in the same order.
    return new PluginViewModel_Factory(networkRepositoryProvider, sharedRepositoryProvider, firebaseRepositoryProvider);
  }

  public static PluginViewModel newInstance(NetworkRepository networkRepository,
      SharedRepository sharedRepository, FirebaseRepository firebaseRepository) {
    // Static path for callers that already hold all three repositories and need no providers.
    return new PluginViewModel(networkRepository, sharedRepository, firebaseRepository);
  }
}
