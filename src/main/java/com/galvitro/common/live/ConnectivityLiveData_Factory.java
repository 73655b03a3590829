/*
 * Builds ConnectivityLiveData from five dependencies: the Wi-Fi manager, the connectivity manager,
 * and the disconnect, Wi-Fi and location repositories. get() resolves each provider and hands the
 * results to newInstance in constructor order. As a result, every get() call constructs a new
 * ConnectivityLiveData, and any sharing of one instance is left to whatever wraps this factory.
 * create and newInstance are static entry points that skip the need for an existing factory.
 */
package com.galvitro.common.live;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.galvitro.di.repository.DisconnectRepository;
import com.galvitro.di.repository.LocationRepository;
import com.galvitro.di.repository.WifiRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectivityLiveData_Factory implements Factory<ConnectivityLiveData> {
  /**
   * The five providers are stored without checks and are only resolved when get() runs, so a
   * broken binding fails at that point, not at construction.
   */
  private final Provider<WifiManager> wifiManagerProvider;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<DisconnectRepository> disconnectRepositoryProvider;

  private final Provider<WifiRepository> wifiRepositoryProvider;

  private final Provider<LocationRepository> locationRepositoryProvider;

  public ConnectivityLiveData_Factory(Provider<WifiManager> wifiManagerProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<DisconnectRepository> disconnectRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider) {
    this.wifiManagerProvider = wifiManagerProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.disconnectRepositoryProvider = disconnectRepositoryProvider;
    this.wifiRepositoryProvider = wifiRepositoryProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
  }

  @Override
  public ConnectivityLiveData get() {
    // The arguments follow the constructor's parameter order. All five types differ, so a
    // reordering would fail to compile rather than mix up values.
    return newInstance(wifiManagerProvider.get(), connectivityManagerProvider.get(), disconnectRepositoryProvider.get(), wifiRepositoryProvider.get(), locationRepositoryProvider.get());
  }

  public static ConnectivityLiveData_Factory create(Provider<WifiManager> wifiManagerProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<DisconnectRepository> disconnectRepositoryProvider,
      Provider<WifiRepository> wifiRepositoryProvider,
      Provider<LocationRepository> locationRepositoryProvider) {
    return new ConnectivityLiveData_Factory(wifiManagerProvider, connectivityManagerProvider, disconnectRepositoryProvider, wifiRepositoryProvider, locationRepositoryProvider);
  }

  /**
   * Constructs directly from ready values without touching any provider. Nothing is validated
   * here; whatever is passed goes straight to the constructor.
   */
  public static ConnectivityLiveData newInstance(WifiManager wifiManager,
      ConnectivityManager connectivityManager, DisconnectRepository disconnectRepository,
      WifiRepository wifiRepository, LocationRepository locationRepository) {
    return new ConnectivityLiveData(wifiManager, connectivityManager, disconnectRepository, wifiRepository, locationRepository);
  }
}
