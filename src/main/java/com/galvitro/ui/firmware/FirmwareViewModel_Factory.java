/*
 * Builds a FirmwareViewModel for Dagger by taking a connectivity LiveData and three repositories
 * from providers and passing them to the ViewModel's constructor. The providers are stored once,
 * and each get() fetches all four values again and builds a new ViewModel. newInstance lets
 * callers that already hold the values skip the providers.
 */
package com.galvitro.ui.firmware;

import com.galvitro.common.live.ConnectivityLiveData;
import com.galvitro.di.repository.FirebaseRepository;
import com.galvitro.di.repository.FirmwareRepository;
import com.galvitro.di.repository.NetworkRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class FirmwareViewModel_Factory implements Factory<FirmwareViewModel> {
  private final Provider<ConnectivityLiveData> connectivityLiveDataProvider;

  private final Provider<FirmwareRepository> firmwareRepositoryProvider;

  private final Provider<NetworkRepository> networkRepositoryProvider;

  private final Provider<FirebaseRepository> firebaseRepositoryProvider;

  public FirmwareViewModel_Factory(Provider<ConnectivityLiveData> connectivityLiveDataProvider,
      Provider<FirmwareRepository> firmwareRepositoryProvider,
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    this.connectivityLiveDataProvider = connectivityLiveDataProvider;
    this.firmwareRepositoryProvider = firmwareRepositoryProvider;
    this.networkRepositoryProvider = networkRepositoryProvider;
    this.firebaseRepositoryProvider = firebaseRepositoryProvider;
  }

  // Every call creates a separate FirmwareViewModel. The provider values must follow newInstance's
  // parameter order, with connectivity first and Firebase last.
  @Override
  public FirmwareViewModel get() {
    return newInstance(connectivityLiveDataProvider.get(), firmwareRepositoryProvider.get(), networkRepositoryProvider.get(), firebaseRepositoryProvider.get());
  }

  // Static factory with the same effect as the constructor; no provider is queried yet.
  public static FirmwareViewModel_Factory create(
      Provider<ConnectivityLiveData> connectivityLiveDataProvider,
      Provider<FirmwareRepository> firmwareRepositoryProvider,
      Provider<NetworkRepository> networkRepositoryProvider,
      Provider<FirebaseRepository> firebaseRepositoryProvider) {
    return new FirmwareViewModel_Factory(connectivityLiveDataProvider, firmwareRepositoryProvider, networkRepositoryProvider, firebaseRepositoryProvider);
  }

  // Plain constructor call with no caching or null checks; the arguments reach FirmwareViewModel
  // in the order received.
  public static FirmwareViewModel newInstance(ConnectivityLiveData connectivityLiveData,
      FirmwareRepository firmwareRepository, NetworkRepository networkRepository,
      FirebaseRepository firebaseRepository) {
    return new FirmwareViewModel(connectivityLiveData, firmwareRepository, networkRepository, firebaseRepository);
  }
}
